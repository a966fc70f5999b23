package app.chat.net;

import app.ui.ByteCodec;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Management system for EventManagers.
 * Event data is placed on a queue.
 */
public class EventQueues {
    // channel IDs
    public static final short CHANNEL_CHAT = 1;
    /**
     * Channel IDs are 1-based: channel n lives at index n - 1 of the arrays below, so valid IDs
     * are 1 to CHANNEL_NAMES.length.
     */
    public static final short CHANNEL_PRESENCE = 2;
    public static final short CHANNEL_ALERT = 3;

    // message codes
    public static final short CODE_RETRY     = 8101;
    public static final short CODE_WAIT      = 8102;
    public static final short CODE_ERROR     = 8103;
    
    public static final short PORT = 8151;
    public static final short CODE_ALT = 8201;
    public static final short CODE_READY = 8202;
    public static final short CODE_CONNECTED = 8203;

    // the names of the event manager objects
    private static final String[] CHANNEL_NAMES =
    {"EventManager1", "EventManager2", "EventManager3"};

    /**
     * These are static, so each new EventQueues replaces the arrays shared by every instance. All
     * three arrays have CHANNEL_NAMES.length entries.
     */
    private static EventListener[] listeners = null;
    private static Vector[] pendingQueues = null;
    /**
     * locks[i] guards both listeners[i] and pendingQueues[i]; both are only read or changed while
     * holding it.
     */
    private static Object[] locks = null;

    /**
     * Guards dispatchCount, the number of dispatch threads still running.
     */
    private Object stateLock;
    private int dispatchCount;

    /**
     * Creates a new EventQueues.
     */
    public EventQueues() {
        initialize();
    }// method

    /**
     * Performs preparation.
     */
    private void initialize() {
        int count = CHANNEL_NAMES.length;
        listeners = new EventListener[count];
        pendingQueues = new Vector[count];
        locks = new Object[count];
        
        for (int a = 0; a < count; a++) {
            locks[a] = new Object();
            pendingQueues[a] = new Vector(3);
            listeners[a] = null;
        }// for loop

        // initialize synchronization locks
        stateLock = new Object();
        dispatchCount = 0;
    }// method

    /**
     * Disables the given listener.
     */
    public void clearListener(int id, EventListener listener) {
        // No range check here: an id outside 1..3 throws ArrayIndexOutOfBoundsException.
        int index = id - 1;

        synchronized (locks[index]) {
            // Compared by reference, so a caller only clears a listener that is still the current
            // one and cannot remove a newer one.
            if (listeners[index] == listener) {                
                listeners[index] = null;

                // discard pending events
                if (pendingQueues[index].size() > 0) {
                    pendingQueues[index].removeAllElements();
                }// if
            }// if
        }// sync
    }// method

    /**
     * Sets a listener for the given channel.
     * Pending messages are discarded.
     */
    public void setListener(int id, EventListener listener) {
        int index = id - 1;

        synchronized (locks[index]) {
            // Replacing the listener drops events queued for the previous one.
            listeners[index] = listener;
        
            // discard pending events
            if (pendingQueues[index].size() > 0) {
                pendingQueues[index].removeAllElements();
            }// if
        }// sync
    }// method

    /**
     * Puts data on the queue for dispatch.
     */
    public void sendMessage(
                             short  channel,
                             short  kind,
                             short  code,
                             byte[] content) {
        int index;
        int pos;
        byte[] data;

        // assemble the message
        if (content == null) {
            // Layout: kind at bytes 0-1, code at bytes 2-3, payload from byte 4. A null content
            // gives a header-only message; a 10-byte content gives 14 bytes.
            data = new byte[4];
        } else {
            data = new byte[4 + content.length];
        }// if

        // encode header information
        pos = 0;
        ByteCodec.writeShort(kind, data, pos);
        pos += 2;
        ByteCodec.writeShort(code, data, pos);
        pos += 2;

        // encode the payload
        if (content != null) {
            System.arraycopy(content, 0, data, 4, content.length);
        }// if

        // channel IDs start with 1
        index = channel - 1;

        // An out-of-range channel makes locks[index] throw here; the catch drops the message
        // without notice.
        try {
            // With no listener set, the message is discarded rather than queued. Each queued
            // message starts its own dispatch thread.
            synchronized (locks[index]) {
                // send a message if the listener exists
                if (listeners[index] != null) {
                    // put event on the channel queue
                    pendingQueues[index].addElement(data);
                    // start dispatching the events
                    startDispatch(index);
                }// if
            }// sync
        }
        catch (Exception e) {
        }// try catch
    }// method

    /**
     * Retrieves data from the queue and copies it into
     * the given buffers.
     */
    public int receive(short channel, short[] info, byte[] content) {
        // Returns -2 for a bad channel, -1 for an empty queue, otherwise the payload length (0 or
        // more). info needs 2 slots and content at least the payload length, or this throws.
        int  index = channel - 1;
        byte[] data;
        int  length = 0;
        int  pos;

        // validate the channel ID
        if ((index < 0) || (index >= locks.length))
            return(-2);

        // extract data from the queue
        synchronized (locks[index]) {
            // Reading and removing under one lock means each message is handed to exactly one
            // caller. firstElement throws NoSuchElementException on an empty Vector.
            try {
                // retrieve data from the receive queue
                data = (byte[])pendingQueues[index].firstElement();
                // discard the data that we retrieved
                pendingQueues[index].removeElementAt(0);
            }
            catch (NoSuchElementException e) {
                // indicate that no events are available
                return(-1);
            }// try catch
        }// sync

        // remove the data headers
        pos = 0;
        // Payload size is the total minus the 4-byte header, e.g. 14 - 4 = 10.
        length = data.length - 4;
        // read the data parts
        info[0] = ByteCodec.readShort(data, pos);
        pos += 2;
        info[1] = ByteCodec.readShort(data, pos);
        pos += 2;
        // copy the payload
        System.arraycopy(data, 4, content, 0, length);

        // the payload length
        return(length);
    }// method

    /**
     * Currently does nothing.
     */
    public void reset() {
    }// method

    /**
     * Starts the threaded dispatch.
     */
    private void startDispatch(int index) {
        // Busy before the thread starts, so a caller that checks isIdle right after sendMessage
        // holds off until this event has been handled.
        markBusy();
        (new DispatchThread(index)).start();
    }// method

    /**
     * Counts the running dispatch threads, so the engine is idle only once all of them are done.
     */
    private void markBusy() {
        synchronized (stateLock) {
            dispatchCount++;
        }// sync
    }// method

    private void markIdle() {
        synchronized (stateLock) {
            dispatchCount--;
        }// sync
    }// method

    public boolean isIdle() {
        synchronized (stateLock) {
            if (dispatchCount > 0) {
                return(false);
            } else {
                return(true);
            }// if
        }// sync
    }// method

    /********************************************************/

    /**
     * Handles the delivery of a event.
     */
    class DispatchThread extends Thread {
        private EventListener listener;
        private int index;
        
        /**
         * Creates a new DispatchThread.
         */
        public DispatchThread(int index) {
            // The listener is captured here, under the lock sendMessage holds, so a later
            // setListener does not redirect this thread.
            this.listener = listeners[index];
            this.index = index;
        }// method

        /**
         * Performs the dispatch.
         */
        public void run() {
            // markIdle in finally still runs after the catch returns. Exceptions from pollEvent
            // are dropped.
            try {
                if (listener != null) {
                    listener.pollEvent();
                }// if
            }
            catch (Exception e) {
                return;
            }// try catch
            finally {
                // mark as idle
                markIdle();
            }// finally
        }// method

    }// class DispatchThread

}// class
