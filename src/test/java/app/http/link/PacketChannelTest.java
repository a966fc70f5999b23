/*
 * Checks the frames PacketChannel builds (start byte, version, sequence, length, payload, end
 * marker and a 16-bit sum) and the negative code receivePacket returns for each kind of damaged
 * frame. It then runs the channel in poll mode against local servers: one reply holding several
 * frames among stray bytes must yield exactly the whole frames, and a reply that breaks off must
 * not stop later polls. The helpers pass one frame from buildPacket through nextOutgoing, or from
 * enqueueIncoming through receivePacket.
 */
package app.http.link;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.io.Connector;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The frames PacketChannel builds and takes, and ReceiveWorker's splitting of a reply. */
public class PacketChannelTest {

    /** A frame as the channel builds it, taken from its outgoing queue. */
    private static byte[] built(PacketChannel channel, int tag, String payload) throws Exception {
        byte[] p = payload.getBytes("UTF-8");
        // The 66 passed first shows up as byte 3 of the frame and as info[0] on receipt; every
        // call uses up one sequence number of the channel.
        channel.buildPacket(66, tag, p, 0, p.length, 0);
        return channel.nextOutgoing();
    }

    private static int receive(PacketChannel channel, byte[] frame, ByteArrayOutputStream out) throws Exception {
        channel.enqueueIncoming(frame);
        // Returns the payload length written to out, or a negative code for a rejected frame.
        return channel.receivePacket(new int[3], out);
    }

    @Test
    public void builtFrameLayoutChecksumAndSequence() throws Exception {
        PacketChannel channel = new PacketChannel();
        byte[] f = built(channel, 6, "hi");
        // Thirteen bytes are the two payload bytes plus eleven of framing: eight header bytes, the
        // end marker and two sum bytes.
        assertEquals(13, f.length);
        // Start 'S', version 1, a zero byte, 66, tag 6, sequence 1 for the channel's first frame,
        // length 0 and 2 high byte first, the payload, then 'E'.
        assertArrayEquals(new byte[] {'S', 1, 0, 66, 6, 1, 0, 2, 'h', 'i', 'E'}, Arrays.copyOf(f, 11));
        // The sum covers every byte before it, zeros adding nothing: 83+1+66+6+1+2+104+105+69 =
        // 437, stored high byte 1 then low byte 181.
        int sum = 'S' + 1 + 66 + 6 + 1 + 2 + 'h' + 'i' + 'E';
        assertEquals(sum >> 8, f[11] & 255);
        assertEquals(sum & 255, f[12] & 255);
        // Frames 2 to 255 built on this channel carry their own count as the sequence byte.
        for (int i = 2; i <= 255; i++) {
            assertEquals(i & 255, built(channel, 6, "")[5] & 255);
        }
        assertEquals("the sequence byte wraps after 255", 0, built(channel, 6, "")[5]);
    }

    @Test
    public void receiveTakesGoodFrameAndRejectsBadOnes() throws Exception {
        PacketChannel sender = new PacketChannel();
        PacketChannel channel = new PacketChannel();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] good = built(sender, 110, "hello");
        int[] info = new int[3];
        // The receiving channel is separate, so it sees the sender's sequence from 1 upward.
        channel.enqueueIncoming(good);
        assertEquals(5, channel.receivePacket(info, out));
        assertEquals("hello", out.toString("UTF-8"));
        // info holds the byte-3 value, the tag, and 0 for this frame.
        assertArrayEquals(new int[] {66, 110, 0}, info);
        assertEquals("repeated sequence", -5, receive(channel, good.clone(), out));

        // Each damaged frame is built afresh so its sequence is new and the only damage
        // receivePacket meets is the one byte changed.
        byte[] next = built(sender, 110, "hello");
        byte[] bad = next.clone();
        bad[0] = 'X';
        assertEquals("bad start byte", -3, receive(channel, bad, out));
        bad = built(sender, 110, "hello");
        bad[1] = 3;
        assertEquals("unknown version", -4, receive(channel, bad, out));
        bad = built(sender, 110, "hello");
        // Byte 7 is the low length byte; declaring 4 for a 5-byte payload is expected to give -7.
        bad[7] = 4;
        assertEquals("wrong length", -7, receive(channel, bad, out));
        bad = built(sender, 110, "hello");
        // With a 5-byte payload the end marker sits at 8 + 5 = 13 and the sum at bytes 14 and 15.
        bad[13] = 'Q';
        assertEquals("bad end marker", -9, receive(channel, bad, out));
        bad = built(sender, 110, "hello");
        // Raising the low sum byte by one leaves everything else valid.
        bad[15]++;
        assertEquals("bad checksum", -10, receive(channel, bad, out));
        // A single 'N' is expected to make receivePacket throw rather than return a code.
        assertThrows("N: the session is lost", IOException.class, () -> receive(channel, new byte[] {'N'}, out));
    }

    @Test
    public void workerSplitsOneReplyIntoFrames() throws Exception {
        PacketChannel server = new PacketChannel();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // The reply starts with a stray 'A', has 'K' and "junk" between frames, and ends with a
        // frame missing its last three bytes (end marker and sum), so only the 101 and 105 frames
        // are whole.
        reply.write('A');
        reply.write(built(server, 101, "one"));
        reply.write('K');
        reply.write("junk".getBytes("UTF-8"));
        reply.write(built(server, 105, "two"));
        byte[] cut = built(server, 110, "three");
        reply.write(cut, 0, cut.length - 3);
        // Port 0 lets the system pick a free loopback port, read back through getAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AtomicBoolean answered = new AtomicBoolean();
        http.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            // getAndSet gives false only on the first request, so the composed reply is sent once
            // and each later poll gets a lone 'A', which never completes the cut frame.
            byte[] body = answered.getAndSet(true) ? new byte[] {'A'} : reply.toByteArray();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        PacketChannel channel = new PacketChannel();
        try {
            channel.start(PacketChannel.MODE_POLL, "http://localhost:" + http.getAddress().getPort());
            // Queues one outgoing frame with tag 6 and no payload.
            channel.buildPacket(66, 6, null, 0, 0, 0);
            StringBuilder got = new StringBuilder();
            int[] info = new int[3];
            // The loop always runs the full four seconds, so any frame arriving late or twice
            // would still be caught by the assertion.
            long end = System.currentTimeMillis() + 4000;
            while (System.currentTimeMillis() < end) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (channel.receivePacket(info, out) > 0) {
                    got.append(info[1]).append(':').append(out.toString("UTF-8")).append(' ');
                }
            }
            assertEquals("101:one 105:two ", got.toString());
        } finally {
            // In finally, so the channel is reset and the server stopped even when the assertion
            // fails.
            channel.reset(true);
            http.stop(0);
        }
    }

    @Test
    public void workerPollsOnAfterAReplyBreaksOff() throws Exception {
        // Built on a throwaway channel, so its sequence byte is 1.
        byte[] frame = built(new PacketChannel(), 101, "one");
        // A raw socket lets the test send a broken HTTP reply: the chunk header announces 0x10 =
        // 16 bytes, but only "AB" follows before the socket closes.
        ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // n counts connections: only the first gets the broken reply, every later one a
            // complete response holding the frame.
            for (int n = 0; !listener.isClosed(); n++) {
                try (Socket s = listener.accept()) {
                    // A single read of up to 1000 bytes takes in the request without parsing it.
                    s.getInputStream().read(new byte[1000]);
                    if (n == 0) {
                        // the reply breaks off inside its first chunk
                        s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n10\r\nAB".getBytes("UTF-8"));
                    } else {
                        s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + frame.length + "\r\n\r\n").getBytes("UTF-8"));
                        s.getOutputStream().write(frame);
                    }
                } catch (IOException e) {
                    // accept fails once the listener is closed in finally, which ends this thread.
                    return;
                }
            }
        }).start();
        PacketChannel channel = new PacketChannel();
        try {
            channel.start(PacketChannel.MODE_POLL, "http://localhost:" + listener.getLocalPort());
            channel.buildPacket(66, 6, null, 0, 0, 0);
            int[] info = new int[3];
            long end = System.currentTimeMillis() + 5000;
            // Spins until a frame with a payload arrives or five seconds pass.
            while (channel.receivePacket(info, new ByteArrayOutputStream()) <= 0 && System.currentTimeMillis() < end) {
            }
            // info[1] is the tag, so 101 can only come from a reply after the broken one.
            assertEquals("the next poll's reply arrives", 101, info[1]);
        } finally {
            channel.reset(true);
            listener.close();
        }
    }

    @Test
    public void streamThatFailsToOpenStillCloses() throws Exception {
        ServerSocket closed = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Closing the socket right after binding leaves a port with nothing listening, so the
        // connection attempt fails.
        closed.close();
        HttpStream stream = new HttpStream("");
        assertThrows(IOException.class, () -> stream.open("http://localhost:" + closed.getLocalPort(), Connector.READ_WRITE, false));
        // The test passes only if close returns normally after the failed open.
        stream.close();
    }
}
