package app.chat.net;

import app.http.link.PacketChannel;
import app.ui.AppMain;
import java.io.ByteArrayOutputStream;

/**
 * Manages the main client polling interface.
 */
public class PollingThread extends Thread implements EventListener {
    /**
     * Set by onEvent on a dispatch thread. The loop keeps going after it is set, until the network
     * reports idle.
     */
    private boolean stopped = false;

    /**
     * Performs the server polling.
     */
    public void run() {
        byte[] content;
        // info[1] is forwarded as the message code.
        int[]  info = new int[3];
        int    length;
        boolean sessionReady;
        int     sleepInterval = 1000;
        
        // let the engine notify us of network events
        AppMain.engine.setListener(EventQueues.CHANNEL_PRESENCE, this);

        // main phase - polling server
        // create the PacketChannel
        AppMain.network = new PacketChannel();
        // logon
        sessionReady = logon();

        // stop thread once no items are in queue
        while (!stopped || !AppMain.network.isIdle()) {
            try {
                // if session is not up, re-logon
                if (!sessionReady) {
                    // if we have not tried too many times
                    if (sleepInterval < 16000) {
                        // increment the wait interval
                        sleepInterval = sleepInterval << 1;
                        // The interval doubles before each wait: 2000, 4000, 8000, then 16000 ms.
                        // Once it reaches 16000, the next failure sends CODE_ERROR instead of
                        // waiting.
                        Thread.sleep(sleepInterval);
                        
                        // re-logon
                        if (!stopped) {
                            // A retry uses restart plus handshake, not a full logon.
                            sessionReady = isSessionReady();
                            continue;
                        }// if
                    } else {
                        // flag an error and exit
                        AppMain.engine.sendMessage(EventQueues.CHANNEL_CHAT,
                          EventQueues.CHANNEL_PRESENCE, EventQueues.CODE_ERROR,
                          null);
                    }// if
                    // Reached after the error message, or when stopped during the wait. Either
                    // way, polling ends.
                    break;
                }// if

                ByteArrayOutputStream output;

                try {
                    // make sure the engine's poller has stopped
                    if (!AppMain.engine.isIdle()) {
                        // Holds off reading the next packet while the engine is not idle, checking
                        // every 500 ms.
                        Thread.sleep(500);
                        continue;
                    }// if

                    output = new ByteArrayOutputStream(500);

                    // retrieve the packet
                    length = AppMain.network.receivePacket(info, output);
                }
                catch (Exception e) {
                    // indicate that something went wrong
                    sessionReady = false;
                    // Any receive failure marks the session down, so the next pass goes into the
                    // retry backoff.
                    continue;
                }// try catch
                
                // if data received, pass it to the handler and send it on the channel
                if ((length > 0) && !stopped) {                    
                    // A packet arrived, so the session is up: restores the backoff so a
                    // later failure starts again at 2000 ms.
                    sleepInterval = 1000;
                    // convert output to a byte array
                    content = output.toByteArray();
                    // send the packet to the event engine
                    AppMain.engine.sendMessage(EventQueues.CHANNEL_CHAT,
                      EventQueues.CHANNEL_PRESENCE, (short)info[1], content);
                    // remove references to the data
                    content = null;
                }// if
            }
            catch (Exception e) {
                // Other exceptions, such as an interrupted sleep, just restart the loop.
                continue;
            }// try catch
        }// while

        // make sure polling stops
        AppMain.network.reset(false);
    }// method

    /**
     * Asserts whether the session is ready.
     */
    public boolean isSessionReady() {
        try {
            // The handshake is only tried when restart succeeds. Any exception counts as not
            // ready.
            if (!AppMain.network.restart() || !hasPending())
                return(false);
        }// try
        catch (Exception e) {
            return(false);
        }// try catch
            
        return(true);
    }// method

    /**
     * Asks the polling interface whether there should
     * be a send request.
     */
    public boolean hasPending() {
        // if we should be stopped, return immediately
        if (stopped)
            return(false);

        // check if there is pending data
        if (AppMain.network.sendHandshake() > 0)
            return(true);
        else
            return(false);
    }// method

    /**
     * Polls for event messages that we receive.
     */
    public void pollEvent() {
        int length;
        // Payloads over 10000 bytes make receive throw. The exception leaves this method and is
        // dropped by the dispatch thread.
        byte[] data = new byte[10000];
        short[] info = new short[2];
      
        // retrieve the received event message
        length = AppMain.engine.receive(EventQueues.CHANNEL_PRESENCE, info, data);

        // validate the length
        if (length < 0)
            return;

        // info[0] is the header's kind field and info[1] its code.
        onEvent(info[0], info[1], length, data);

        info = null;
        data = null;
    }// method

    /**
     * Handles an event.
     */
    public void onEvent(int channel, int code, int length, byte[] data) {
        if ((channel == EventQueues.CHANNEL_CHAT)
          && (code == EventQueues.CODE_CONNECTED))
        {
            // CODE_CONNECTED only stops polling; CODE_READY also sends a close, whose result is
            // ignored.
            stopped = true;
        } else if ((channel == EventQueues.CHANNEL_CHAT)
          && (code == EventQueues.CODE_READY))
        {
            // stop polling
            stopped = true;
            
            // terminate the server loop
            if (AppMain.network.sendClose() == 0) {
                // ignore for now
            }// if
        }// if
    }// method

    /**
     * Attempts to log onto the server.
     */
    private boolean logon() {
        // prepare the server URL
        String serverUrl = "http://" + AppMain.serverHost + ":" + AppMain.serverPort;
        
        // logon
        boolean isOK = AppMain.network.start(PacketChannel.MODE_POLL, serverUrl);

        // if the logon was successful
        if (isOK) {
            // send packet to complete logon
            if (!hasPending())
                isOK = false;
        }// if

        // True only when both start and the handshake succeeded.
        return(isOK);        
    }// method
    
}// class
