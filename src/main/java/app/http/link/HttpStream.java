/*
 * Carries one HTTP POST exchange per instance as a Transport. open() connects and sends the
 * headers. A single write then sends the whole body and at once opens the response stream, and
 * later reads drain that response. A non-null input is what every write checks, so the first write
 * moves the object from its write phase to its read phase, and a second write fails with the
 * session-over error. Reads open the input stream themselves if no write came first, and close()
 * releases input, output and connection in that order.
 */
package app.http.link;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpStream implements Transport {
    private static final String ERR_NOT_CONNECTED = "Connection doesn't exist";
    private static final String ERR_SESSION_OVER = "Http write session is over";

    protected HttpConnection connection;
    protected InputStream input;
    protected OutputStream output;
    /**
     * True from the start of openOutput() until close(). Every read, write and flush checks it
     * first, and open() does nothing while it is set, so reopening needs close() first.
     */
    protected boolean open = false;
    protected String sessionKey;

    public HttpStream(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * Every request carries the session key as the SKEY header. The open flag is set as soon as the
     * connection exists, so close() releases it even when the headers or the output stream fail.
     */
    private void openOutput() throws IOException {
        open = true;
        connection.setRequestMethod("POST");
        connection.setRequestProperty("SKEY", this.sessionKey);
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Transfer-Encoding", "chunked");
        output = connection.openOutputStream();
    }

    /**
     * Both configure methods are empty, so their arguments are ignored.
     */
    public final void configure(String args) throws IOException {
    }

    public final void configurePort(String args, int port) throws IOException {
    }

    public void open(String addr, int opts, boolean timeout) throws IOException {
        if (!open) {
            connection = (HttpConnection) Connector.open(addr, opts, timeout);
            openOutput();
        }
    }

    /**
     * Each release step swallows its own exception, so a failing stream still lets the connection
     * close and the flag clear; a second close() in a row throws.
     */
    public void close() throws IOException {
        if (open) {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }
            try {
                output.close();
            } catch (Exception e) {
            }
            try {
                connection.close();
            } catch (Exception e) {
            }
            open = false;
        } else {
            throw new IOException(ERR_NOT_CONNECTED);
        }
    }

    /**
     * Always throws, whether or not the link is open.
     */
    public boolean isAvailable() throws IOException {
        throw new IOException();
    }

    public int readByte() throws IOException {
        if (open) {
            if (input == null) {
                input = connection.openInputStream();
            }
            return input.read();
        } else {
            throw new IOException(ERR_NOT_CONNECTED);
        }
    }

    public int readBytes(byte[] array) throws IOException {
        return readBytesInRange(array, 0, array.length);
    }

    public int readBytesInRange(byte[] array, int offset, int len)
            throws IOException {
        if (open) {
            if (input == null) {
                input = connection.openInputStream();
            }
            return input.read(array, offset, len);
        } else {
            throw new IOException(ERR_NOT_CONNECTED);
        }
    }

    public void writeByte(int data) throws IOException {
        if (open) {
            if (input == null) {
                // Opening the input stream right after the write ends the request body, and input
                // staying non-null marks the write phase as over.
                output.write(data);
                input = connection.openInputStream();
            } else {
                throw new IOException(ERR_SESSION_OVER);
            }
        } else {
            throw new IOException(ERR_NOT_CONNECTED);
        }
    }

    public void writeBytes(byte[] data) throws IOException {
        writeBytesRange(data, 0, data.length);
    }

    public void writeBytesRange(byte[] data, int offset, int len)
            throws IOException {
        if (open) {
            if (input == null) {
                output.write(data, offset, len);
                input = connection.openInputStream();
            } else {
                throw new IOException(ERR_SESSION_OVER);
            }
        } else {
            throw new IOException(ERR_NOT_CONNECTED);
        }
    }

    public void flush() throws IOException {
        if (open) {
            output.flush();
        } else {
            throw new IOException(ERR_NOT_CONNECTED);
        }
    }
}
