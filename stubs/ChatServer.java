/*
 * STAND-IN for the client's chat server, which can't be had here. A small working server, written
 * from the client's own callers (../shared/PROTOCOL.md): frames over HTTP POST polling, users,
 * buddies, presence, messages and account changes, all kept in memory. Links to ICQ, Yahoo and
 * MSN are a plain stand-in: the link is stored and its presence set, and none of those networks is
 * reached. JDK only. Start: java stubs/ChatServer.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatServer {
    static final String DOMAIN = "im.palaver.example";
    static final String[] NETWORKS = {null, "icq", "yahoo", "msn"};
    static final int OK = 101, FAILED = 100;

    static class User {
        String id, nickname, password, email;
        Map<String, String> buddies = new LinkedHashMap<>(); // screen name -> nickname
        List<byte[]> pending = new ArrayList<>(); // payloads with their tag in front, kept until logon
        String[] links = new String[4];
        boolean[] linkOnline = new boolean[4];
        Session session;

        String screenName() {
            return id + "@" + DOMAIN;
        }
    }

    static class Session {
        String key;
        User user;
        int seq;
        List<byte[]> queue = new ArrayList<>();
    }

    private final HttpServer http;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    public ChatServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Forgets every session, as a restarted server would; the users stay. */
    public synchronized void dropSessions() {
        sessions.clear();
        for (User u : users.values()) {
            u.session = null;
        }
    }

    public static void main(String[] args) throws IOException {
        ChatServer server = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 8151);
        System.out.println("Chat server stand-in on port " + server.port());
    }

    private void exchange(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String key = ex.getRequestHeaders().getFirst("SKEY");
        byte[] reply = answer(key == null ? "" : key, body);
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    synchronized byte[] answer(String key, byte[] body) {
        Session s = sessions.get(key);
        if (s == null && !key.isEmpty()) {
            return new byte[] {'N'};
        }
        if (body.length >= 11 && body[0] == 'S' && validFrame(body)) {
            int tag = body[4] & 255;
            Reader in = new Reader(body, 8);
            if (tag == 'X') {
                s = new Session();
                s.key = Long.toHexString(random.nextLong());
                sessions.put(s.key, s);
                send(s, 188, new Writer().str(s.key));
            } else if (s != null) {
                handle(s, tag, in);
            }
        }
        if (s == null || s.queue.isEmpty()) {
            return new byte[] {'A'};
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] frame : s.queue) {
            out.writeBytes(frame);
        }
        s.queue.clear();
        return out.toByteArray();
    }

    private static boolean validFrame(byte[] f) {
        int len = ((f[6] & 255) << 8) | (f[7] & 255);
        if (f[1] != 1 || f.length != len + 11 || f[len + 8] != 'E') {
            return false;
        }
        return checksum(f, len + 9) == (((f[len + 9] & 255) << 8) | (f[len + 10] & 255));
    }

    private static int checksum(byte[] f, int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += f[i] & 255;
        }
        return sum & 65535;
    }

    private void handle(Session s, int tag, Reader in) {
        User me = s.user;
        if (tag == 12) {
            User u = new User();
            u.nickname = in.str();
            u.password = in.str();
            u.email = in.str();
            u.id = String.valueOf(nextId++);
            users.put(u.id, u);
            send(s, 112, new Writer().str(u.nickname).b(OK).str(u.id));
        } else if (tag == 1) {
            in.u8();
            in.u8();
            logon(s, users.get(in.str()), in.str());
        } else if (tag == 'c') {
            sessions.remove(s.key);
            if (me != null && me.session == s) {
                me.session = null;
                Arrays.fill(me.linkOnline, false);
                announce(me, false);
            }
        } else if (me == null) {
            return; // everything below needs a logged-on user
        } else if (tag == 16) {
            Writer w = new Writer();
            for (int i = 1; i < 5; i++) {
                if (i < 4 && me.links[i] != null) {
                    w.b(OK).str(me.links[i]);
                } else {
                    w.b(FAILED);
                }
            }
            send(s, 116, w);
        } else if (tag == 21) {
            send(s, 121, new Writer().str(me.email).str(me.nickname));
        } else if (tag == 13) {
            String old = in.str(), password = in.str(), email = in.str();
            if (!old.equals(me.password)) {
                send(s, 113, new Writer().b(FAILED).str("Wrong password"));
                return;
            }
            me.password = password.isEmpty() ? me.password : password;
            me.email = email.isEmpty() ? me.email : email;
            send(s, 113, new Writer().b(OK));
        } else if (tag == 3) {
            addBuddy(me, in.u8() - 100, in.str(), in.str());
        } else if (tag == 8) {
            String name = in.str();
            boolean listed = me.buddies.remove(name) != null;
            send(s, 108, new Writer().b(listed ? OK : FAILED).str(name));
        } else if (tag == 22) {
            String name = in.str(), nickname = in.str();
            if (me.buddies.containsKey(name)) {
                me.buddies.put(name, nickname);
                send(s, 122, new Writer().b(OK).str(name).str(nickname));
            } else {
                send(s, 122, new Writer().b(FAILED).str(name + " is not in your buddy list"));
            }
        } else if (tag == 6) {
            String to = in.str(), message = in.str();
            User u = home(to);
            if (u != null) {
                deliver(u, 110, new Writer().str(me.screenName()).str("").str(message));
            }
            send(s, 106, new Writer().b(OK));
        } else if (tag == 11) {
            boolean yes = in.u8() == OK;
            String requester = in.str(), nickname = in.str();
            User u = home(requester);
            if (yes && u != null) {
                me.buddies.put(requester, nickname);
                presenceTo(me, u, u.session != null);
            }
        } else if (tag >= 17 && tag <= 20) {
            link(s, me, tag, in.u8() - 100, in);
        }
    }

    private void logon(Session s, User u, String password) {
        if (u == null || !u.password.equals(password)) {
            send(s, 101, new Writer().b(FAILED).str("Wrong user id or password"));
            return;
        }
        s.user = u;
        u.session = s;
        Writer w = new Writer().b(OK).b(u.buddies.size());
        for (Map.Entry<String, String> b : u.buddies.entrySet()) {
            w.str(b.getValue()).str(b.getKey());
        }
        send(s, 101, w);
        for (String name : u.buddies.keySet()) {
            User buddy = home(name);
            if (buddy != null && buddy.session != null) {
                presenceTo(u, buddy, true);
            }
        }
        announce(u, true);
        for (byte[] p : u.pending) {
            send(s, p[0] & 255, new Writer().bytes(p, 1));
        }
        u.pending.clear();
    }

    private void addBuddy(User me, int service, String id, String nickname) {
        String name;
        User u = null;
        if (service == 0) {
            u = users.get(id);
            if (u == null) {
                send(me.session, 103, new Writer().b(FAILED).str(id));
                return;
            }
            name = u.screenName();
        } else if (service > 0 && service < 4) {
            name = id.replace('@', '%') + "@" + NETWORKS[service] + "." + DOMAIN;
        } else {
            send(me.session, 103, new Writer().b(FAILED).str(id));
            return;
        }
        me.buddies.put(name, nickname);
        send(me.session, 103, new Writer().b(OK).str(nickname).str(name));
        if (u != null) {
            presenceTo(me, u, u.session != null);
            deliver(u, 111, new Writer().b(FAILED).str(me.screenName()).str(me.nickname)
                .str(me.nickname + " would like to add you to the buddy list"));
        }
    }

    private void link(Session s, User me, int tag, int slot, Reader in) {
        if (slot < 1 || slot > 3) {
            return;
        }
        if (tag == 17) {
            me.links[slot] = in.str();
            send(s, 117, new Writer().b(slot + 100).b(OK));
        } else if (tag == 18) {
            if (me.links[slot] == null) {
                send(s, 118, new Writer().b(slot + 100).b(FAILED).str("No link to remove"));
                return;
            }
            me.links[slot] = null;
            me.linkOnline[slot] = false;
            send(s, 118, new Writer().b(slot + 100).b(OK));
        } else if (me.links[slot] != null) {
            me.linkOnline[slot] = tag == 19;
            send(s, 105, new Writer().str(NETWORKS[slot] + "." + DOMAIN + "/registered")
                .b(tag == 19 ? OK : FAILED).str("").b(0));
        }
    }

    /** The home user with this screen name, or null. */
    private User home(String screenName) {
        String suffix = "@" + DOMAIN;
        return screenName.endsWith(suffix)
            ? users.get(screenName.substring(0, screenName.length() - suffix.length())) : null;
    }

    /** Tells everyone online who lists u whether u is online. */
    private void announce(User u, boolean online) {
        for (User other : users.values()) {
            if (other != u && other.session != null && other.buddies.containsKey(u.screenName())) {
                presenceTo(other, u, online);
            }
        }
    }

    private void presenceTo(User to, User about, boolean online) {
        if (to.session != null) {
            send(to.session, 105, new Writer().str(about.screenName()).b(online ? OK : FAILED).str("").b(0));
        }
    }

    /** Sends to the user's session now, or keeps it for the next logon. */
    private void deliver(User to, int tag, Writer payload) {
        if (to.session != null) {
            send(to.session, tag, payload);
        } else {
            byte[] p = payload.out.toByteArray();
            byte[] kept = new byte[p.length + 1];
            kept[0] = (byte) tag;
            System.arraycopy(p, 0, kept, 1, p.length);
            to.pending.add(kept);
        }
    }

    /** Queues a frame for the session's next exchange. */
    private void send(Session s, int tag, Writer payload) {
        byte[] p = payload.out.toByteArray();
        byte[] f = new byte[p.length + 11];
        s.seq = s.seq % 255 + 1;
        f[0] = 'S';
        f[1] = 1;
        f[3] = 66;
        f[4] = (byte) tag;
        f[5] = (byte) s.seq;
        f[6] = (byte) (p.length >> 8);
        f[7] = (byte) p.length;
        System.arraycopy(p, 0, f, 8, p.length);
        f[p.length + 8] = 'E';
        int sum = checksum(f, p.length + 9);
        f[p.length + 9] = (byte) (sum >> 8);
        f[p.length + 10] = (byte) sum;
        s.queue.add(f);
    }

    static class Reader {
        final byte[] b;
        int pos;

        Reader(byte[] b, int pos) {
            this.b = b;
            this.pos = pos;
        }

        int u8() {
            return b[pos++] & 255;
        }

        String str() {
            int len = u8();
            pos += len;
            return new String(b, pos - len, len, StandardCharsets.UTF_8);
        }
    }

    static class Writer {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Writer b(int value) {
            out.write(value);
            return this;
        }

        Writer str(String s) {
            byte[] bytes = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
            out.write(Math.min(bytes.length, 255));
            out.write(bytes, 0, Math.min(bytes.length, 255));
            return this;
        }

        Writer bytes(byte[] b, int from) {
            out.write(b, from, b.length - from);
            return this;
        }
    }
}
