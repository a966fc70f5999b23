package app.buddies;

import static app.ui.Phone.waitUntil;

import java.io.ByteArrayOutputStream;

import app.http.link.PacketChannel;
import app.ui.ByteCodec;

/** Another user of the chat server, driven by the test through the client's own PacketChannel. */
class Peer {
    final PacketChannel channel = new PacketChannel();
    final int port;
    final String password;
    final String id;

    /** Registers a new user and logs it on. */
    Peer(int port, String nickname, String password) throws Exception {
        this.port = port;
        this.password = password;
        channel.start(PacketChannel.MODE_POLL, "http://localhost:" + port);
        channel.sendHandshake();
        channel.sessionKey = expect(188).str();
        send(12, nickname, password, nickname + "@mail.example");
        Payload registered = expect(112);
        registered.str();
        registered.u8();
        id = registered.str();
        send(1, 0, 100, id, password, 100, 100, 100, 100);
        expect(101);
    }

    String screenName() {
        return id + "@im.palaver.example";
    }

    /** Adds the other user to this one's buddy list under the nickname. */
    void lists(Peer other, String nickname) throws Exception {
        send(3, 100, other.id, nickname);
        expect(103);
    }

    /** Waits for presence news of the other user. */
    void expectPresence(Peer other, boolean online) throws Exception {
        while (true) {
            Payload p = expect(105);
            if (p.str().equals(other.screenName()) && (p.u8() == 101) == online) {
                return;
            }
        }
    }

    /** Sends a frame: an Integer is one byte, a String a length byte and its UTF-8 bytes. */
    void send(int tag, Object... fields) throws Exception {
        byte[] payload = new byte[1000];
        int pos = 0;
        for (Object f : fields) {
            if (f instanceof String) {
                pos += ByteCodec.writeString((String) f, payload, pos, "UTF-8");
            } else {
                payload[pos++] = (byte) (int) (Integer) f;
            }
        }
        channel.buildPacket(66, tag, payload, 0, pos, 0);
    }

    /** Waits for the next frame with this tag, passing over others, and returns its payload. */
    Payload expect(int tag) throws Exception {
        int[] info = new int[3];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long end = System.currentTimeMillis() + 20000;
        while (info[1] != tag || out.size() == 0) {
            out.reset();
            if (channel.receivePacket(info, out) < 0) {
                info[1] = 0;
            }
            waitUntil(() -> System.currentTimeMillis() < end, "packet " + tag);
        }
        return new Payload(out.toByteArray());
    }

    /** Reads a payload's fields in order. */
    static class Payload {
        final byte[] bytes;
        int pos;

        Payload(byte[] bytes) {
            this.bytes = bytes;
        }

        int u8() {
            return bytes[pos++] & 255;
        }

        String str() {
            int len = u8();
            pos += len;
            return ByteCodec.readString(bytes, pos - len, len, "UTF-8");
        }
    }

    /** Stops polling, leaving the session open on the server. */
    void close() {
        channel.reset(true);
    }

    /** Sends the close frame and waits for the server to forget the session. */
    void logout() throws Exception {
        send(99);
        try {
            expect(-1);
        } catch (java.io.IOException gone) {
            close();
        }
    }
}
