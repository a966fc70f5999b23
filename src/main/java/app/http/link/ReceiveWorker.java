/*
 * Runs the network side of a PacketChannel on its own thread, with one HTTP exchange per outgoing
 * frame. Each cycle takes the next frame and posts it through a new HttpStream carrying the
 * channel's session key. It then reads the whole reply into buffer, cuts that into frames for the
 * incoming queue, closes the link and queues an ack, and every cycle ends with a one-second sleep.
 * buffer and position hold the cutting state shared by receiveResponse() and nextFrame(), and link
 * is the current connection, which halt() can also close from another thread.
 */
package app.http.link;

import java.io.ByteArrayOutputStream;

import javax.microedition.io.Connector;

import app.ui.ByteCodec;

class ReceiveWorker extends Thread {
    private PacketChannel channel;
    private String url;
    private boolean stopped = false;
    private int position;
    private byte[] buffer;
    private Transport link;

    public ReceiveWorker(PacketChannel channel, String url) {
        this.channel = channel;
        this.url = url;
        this.link = null;
    }

    public void run() {
        byte[] msg;
        while (!this.stopped) {
            msg = this.channel.nextOutgoing();
            if (msg != null) {
                if (sendRequest(msg) == 0) {
                    if (receiveResponse() > 0) {
                        // Extraction stops at the first null, so bytes after a truncated frame or
                        // an unknown version are dropped when buffer is cleared below.
                        for (byte[] raw; (raw = nextFrame()) != null; ) {
                            this.channel.enqueueIncoming(raw);
                        }
                    }
                }
                this.buffer = null;
                closeLink();
                this.channel.queueAck();
            }
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }
        closeLink();
    }

    /**
     * Sets the flag that the run loop and the read loop check; with closeLink true, the current
     * link is also closed from the calling thread.
     */
    public void halt(boolean closeLink) {
        this.stopped = true;
        if (closeLink) {
            closeLink();
        }
    }

    private void closeLink() {
        if (this.link != null) {
            try {
                this.link.close();
            } catch (Exception e) {
            }
        }
        this.link = null;
    }

    /**
     * Returns 0 once the body is written, and -1 if stopped or on any failure.
     */
    private int sendRequest(byte[] msg) {
        int size = -1;
        try {
            if (this.stopped) {
                return -1;
            }
            this.link = new HttpStream(this.channel.sessionKey);
            this.link.open(url, Connector.READ_WRITE, false);
            // size becomes 0 before the write, and HttpStream's write also opens the response
            // stream, so a 0 result means the body was written and the response stream opened.
            size = 0;
            this.link.writeBytesRange(msg, 0, msg.length);
        } catch (Exception e) {
            size = -1;
        }
        return size;
    }

    /**
     * Reads until end of stream. A read error ends the reply as an empty one. Returns the byte
     * count kept in buffer, or 0 for an empty reply.
     */
    private int receiveResponse() {
        byte[] buff = new byte[100];
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream(1000);
        while (!this.stopped) {
            try {
                int ret = this.link.readBytesInRange(buff, 0, 100);
                if (ret >= 0) {
                    byteOut.write(buff, 0, ret);
                } else {
                    if (byteOut.size() > 0) {
                        this.buffer = byteOut.toByteArray();
                        this.position = 0;
                        return this.buffer.length;
                    }
                    return 0;
                }
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Single-byte replies 'A', 'N' and 'K' come back as one-byte frames, and any other unexpected
     * byte starts a scan to the next 'S'. A frame needs at least 11 bytes from its start. Its
     * total length is the two-byte field at offset 6 plus 11 for version 1, or the field at offset
     * 7 plus 12 for version 2, whose header has an extra byte. Example: version 1 with a length
     * field of 4 gives a 15-byte frame.
     */
    private byte[] nextFrame() {
        if (this.buffer == null || this.position >= this.buffer.length) {
            return null;
        }
        int start = this.position;
        switch (this.buffer[this.position++]) {
            case 'A':
            case 'N':
            case 'K':
                byte[] shortFrame = new byte[1];
                System.arraycopy(this.buffer, start, shortFrame, 0, 1);
                return shortFrame;
            case 'S':
                break;
            default:
                // skip to the next frame start byte
                do {
                    if (this.position >= this.buffer.length) {
                        return null;
                    }
                } while (this.buffer[this.position++] != 'S');
                start = this.position - 1;
                break;
        }
        if (this.buffer.length <= start + 10) {
            return null;
        }
        int msgLen = 0;
        switch (this.buffer[this.position++]) {
            case 1:
                msgLen = ByteCodec.readShort(this.buffer, start + 6) + 11;
                break;
            case 2:
                msgLen = ByteCodec.readShort(this.buffer, start + 7) + 12;
                break;
            default:
                return null;
        }
        if (this.buffer.length < start + msgLen) {
            return null;
        }
        this.position = start + msgLen;
        byte[] frame = new byte[msgLen];
        System.arraycopy(this.buffer, start, frame, 0, msgLen);
        return frame;
    }
}
