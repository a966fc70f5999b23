/*
 * Builds, queues and checks framed messages exchanged with an HTTP endpoint, while a ReceiveWorker
 * thread does the network work. buildPacket() frames a payload and appends it to the outgoing
 * queue. The worker takes frames through nextOutgoing(), posts them, and returns reply frames
 * through enqueueIncoming() before calling queueAck(). receivePacket() pulls frames from the
 * incoming queue and validates them. Both vectors are shared with the worker thread, so each
 * access goes through its own lock object. start() must run in poll mode before reset() or
 * restart(), since those call the worker.
 */
package app.http.link;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import app.ui.AppMain;
import app.ui.ByteCodec;

public class PacketChannel {
    public static final int MODE_POLL = 1;
    public static final char START_BYTE = 'S';
    public static final char END_BYTE = 'E';
    public String sessionKey;
    public int state;
    private final int HEADER_LEN = 9;
    private final int FOOTER_LEN = 3;
    private static byte[] ACK_FRAME = {'A'};
    /**
     * Both counters start at 256, outside byte range, so the first sent frame gets sequence 1 and
     * the first received sequence is never taken as a repeat.
     */
    private int sendSeq = 256;
    private int lastSeq = 256;
    private String url;
    private int mode = 0;
    private Vector incoming = new Vector(5);
    private Vector outgoing = new Vector(5);
    private Object incomingLock = new Object();
    private Object outgoingLock = new Object();
    private ReceiveWorker worker;
    private long lastActivity;

    public boolean start(int mode, String url) {
        this.mode = mode;
        this.url = url;
        this.sendSeq = 256;
        this.lastSeq = 256;
        this.state = 0;
        this.sessionKey = "";
        this.lastActivity = System.currentTimeMillis();
        synchronized (this.incomingLock) {
            this.incoming.removeAllElements();
        }
        if (mode == MODE_POLL) {
            this.worker = new ReceiveWorker(this, this.url);
            this.worker.start();
            return true;
        }
        return false;
    }

    public boolean restart() throws Exception {
        reset(true);
        return start(this.mode, this.url);
    }

    /**
     * Returns 1 whether or not a close frame was queued, and 0 only if building it threw.
     */
    public int sendClose() {
        try {
            if (this.state == 2) {
                buildPacket(66, 'c', null, 0, 0, 0);
            }
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    public int sendHandshake() {
        int flags = 1073741824;
        byte[] payload = new byte[100];
        // The payload packs the phone model, a four-byte flags value, then version, language and
        // distributor strings into a fixed 100-byte array; pos ends as the used length.
        int pos = ByteCodec.writeString(AppMain.phoneModel, payload, 0, "UTF-8");
        ByteCodec.writeInt(flags, payload, pos);
        pos += 4;
        pos += ByteCodec.writeString(AppMain.appVersion, payload, pos, "UTF-8");
        pos += ByteCodec.writeString("en", payload, pos, "UTF-8");
        pos += ByteCodec.writeString(AppMain.distributorCode, payload, pos, "UTF-8");
        try {
            buildPacket(66, 'X', payload, 0, pos, 0);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    public void reset(boolean closeLink) {
        this.worker.halt(closeLink);
        this.state = 0;
        this.sessionKey = "";
        synchronized (this.outgoingLock) {
            this.outgoing.removeAllElements();
        }
    }

    /**
     * Frame layout: 'S', 1, id (2 bytes), tag, sequence, length (2 bytes),
     * payload, 'E', checksum (2 bytes).
     */
    public int buildPacket(int id, int tag, byte[] payload, int payloadStart, int payloadCount, int headerLen) throws Exception {
        if (payloadCount > 10000) {
            return -1;
        }
        // Frame length is payloadCount + 11: an 8-byte header plus 'E' and two checksum bytes, so
        // an empty payload gives an 11-byte frame.
        byte[] msg = new byte[payloadCount + HEADER_LEN + FOOTER_LEN - 1];
        int pos = 0;
        msg[pos++] = START_BYTE;
        msg[pos++] = 1;
        msg[pos++] = (byte) ((id >> 8) & 255);
        msg[pos++] = (byte) (id & 255);
        msg[pos++] = (byte) (tag & 255);
        // Because of the byte cast the field holds a signed value, but the masked byte on the wire
        // runs 1, 2, ... 255, 0, 1 and so on.
        this.sendSeq = (byte) ((this.sendSeq + 1) & 255);
        msg[pos++] = (byte) (this.sendSeq & 255);
        msg[pos++] = (byte) ((payloadCount >> 8) & 255);
        msg[pos++] = (byte) (payloadCount & 255);
        if (payload != null) {
            System.arraycopy(payload, payloadStart, msg, pos, payloadCount);
        }
        pos += payloadCount;
        msg[pos++] = END_BYTE;
        // The checksum covers every byte from 'S' through 'E', and the returned pos is the full
        // frame length.
        int hcheck = checksum(msg, 0, pos);
        msg[pos++] = (byte) ((hcheck >> 8) & 255);
        msg[pos++] = (byte) (hcheck & 255);
        synchronized (this.outgoingLock) {
            this.outgoing.addElement(msg);
        }
        return pos;
    }

    /**
     * Returns the payload length after copying the payload into out, or a negative code: -2
     * nothing queued yet, -3 bad start byte, -4 unknown version, -5 repeated sequence, -6 bad
     * marker in a version 2 header, -7 length mismatch, -9 bad terminator, -10 checksum mismatch.
     * outInfo needs three slots: id, tag, and 1 when the frame ends with 'M' instead of 'E'.
     */
    public int receivePacket(int[] outInfo, ByteArrayOutputStream out) throws Exception {
        byte[] bytes = null;
        while (bytes == null) {
            synchronized (this.incomingLock) {
                if (this.incoming.size() > 0) {
                    bytes = (byte[]) this.incoming.elementAt(0);
                    this.incoming.removeElementAt(0);
                }
            }
            long ctime = System.currentTimeMillis();
            // With an empty queue it sleeps a second and returns -2. It throws instead only when
            // no frame has arrived for over 120 seconds, and then restarts the timer.
            if (bytes == null) {
                Thread.sleep(1000);
                if (ctime - this.lastActivity > 120000) {
                    this.lastActivity = ctime;
                    throw new IOException();
                }
                return -2;
            }
            this.lastActivity = ctime;
            // Frames under 11 bytes are the one-byte replies split out by the worker: 'N' aborts
            // with an IOException, and any other is dropped before the queue is checked again.
            if (bytes.length < 11) {
                if (bytes[0] != 'N') {
                    bytes = null;
                } else {
                    throw new IOException();
                }
            }
        }
        int pos = 0;
        if (bytes[pos++] != START_BYTE) {
            return -3;
        }
        int version;
        int headerLen;
        switch (bytes[pos++] & 255) {
            case 1:
                version = 1;
                headerLen = 8;
                break;
            case 2:
                version = 2;
                headerLen = 9;
                break;
            default:
                return -4;
        }
        int msgId = ((bytes[pos] & 255) << 8) | (bytes[pos + 1] & 255);
        pos += 2;
        outInfo[0] = msgId;
        int msgTag = bytes[pos++] & 255;
        outInfo[1] = msgTag;
        int seq = bytes[pos++] & 255;
        if (seq == this.lastSeq) {
            return -5;
        }
        this.lastSeq = seq;
        if (version == 2) {
            if ((bytes[pos++] & 255) != 100) {
                return -6;
            }
        }
        int payloadLen = ((bytes[pos] & 255) << 8) | (bytes[pos + 1] & 255);
        pos += 2;
        // Example: a version 1 frame with a 4-byte payload must be 8 + 4 + 3 = 15 bytes.
        if (headerLen + payloadLen + FOOTER_LEN != bytes.length) {
            return -7;
        }
        pos += payloadLen;
        if (bytes[pos] == END_BYTE) {
            outInfo[2] = 0;
        } else if (bytes[pos] == 'M') {
            outInfo[2] = 1;
        } else {
            return -9;
        }
        pos++;
        int check = ((bytes[pos] & 255) << 8) | (bytes[pos + 1] & 255);
        if (check != checksum(bytes, 0, bytes.length - 2)) {
            return -10;
        }
        out.write(bytes, headerLen, payloadLen);
        return payloadLen;
    }

    public int checksum(byte[] bytes, int start, int count) {
        int result = 0;
        for (int i = start; i < start + count; i++) {
            result += bytes[i] & 255;
        }
        return result & 65535;
    }

    /**
     * Idle when nothing but the ack that keeps the worker polling is queued to send, or the worker
     * has exited.
     */
    public boolean isIdle() {
        synchronized (this.outgoingLock) {
            if (this.outgoing.size() > 0 && this.outgoing.lastElement() != ACK_FRAME && this.worker.isAlive()) {
                return false;
            }
            return true;
        }
    }

    /**
     * Returns null while more than one received frame waits unread. Entries of five bytes or fewer
     * are removed until a longer frame turns up; if none does, the last short entry is returned,
     * so a lone ack becomes the poll request.
     */
    byte[] nextOutgoing() {
        byte[] result = null;
        synchronized (this.incomingLock) {
            if (this.incoming.size() > 1) {
                return null;
            }
        }
        synchronized (this.outgoingLock) {
            while (this.outgoing.size() > 0) {
                result = (byte[]) this.outgoing.elementAt(0);
                this.outgoing.removeElementAt(0);
                if (result != null && result.length > 5) {
                    break;
                }
            }
            return result;
        }
    }

    int enqueueIncoming(byte[] msg) {
        if (msg == null) {
            return 0;
        }
        synchronized (this.incomingLock) {
            this.incoming.addElement(msg);
        }
        return msg.length;
    }

    /**
     * The ack is added only to an empty queue, which keeps the worker sending one poll per cycle
     * while nothing else is pending.
     */
    void queueAck() {
        synchronized (this.outgoingLock) {
            if (this.outgoing.size() == 0) {
                this.outgoing.addElement(ACK_FRAME);
            }
        }
    }
}
