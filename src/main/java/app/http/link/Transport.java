/*
 * Defines the byte-stream link that ReceiveWorker drives and HttpStream implements: open and
 * close, single-byte, whole-array and ranged reads and writes, flush, configuration and an
 * availability check, each able to throw IOException.
 */
package app.http.link;

import java.io.IOException;

public interface Transport {
    void configure(String name) throws IOException;

    void configurePort(String name, int port) throws IOException;

    void open(String name, int mode, boolean timeouts) throws IOException;

    void close() throws IOException;

    int readByte() throws IOException;

    int readBytes(byte[] buffer) throws IOException;

    int readBytesInRange(byte[] buffer, int offset, int length) throws IOException;

    void writeBytes(byte[] data) throws IOException;

    void writeBytesRange(byte[] data, int offset, int length) throws IOException;

    void writeByte(int data) throws IOException;

    void flush() throws IOException;

    boolean isAvailable() throws IOException;
}
