/*
 * Covers the session life cycle against the chat server that ClientTest starts. That means
 * registration and logon with their checks, the record kept for the next logon, and cancelling
 * while connecting. It also means giving up on a server that turns every session away,
 * reconnecting after the server drops sessions, and logout. Three tests point the client at their
 * own local servers instead, to hold or refuse its requests.
 */
package app.buddies;

import static app.ui.Phone.*;
import static org.junit.Assert.*;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import app.ui.AppMain;

/** Jobs 5 to 10: register, logon, the stored account, connection trouble, reconnect, logout. */
public class SessionTest extends ClientTest {

    @Test
    public void registerChecksFormThenLogsOnAndStoresAccount() throws Exception {
        choose("Register New");
        type("Nickname:", "alice");
        type("Password: (min 6 chars)", "secret1");
        type("Password Again:", "secret2");
        type("Email Address:", "alice@mail.example");
        assertTrue(hidden("Password: (min 6 chars)") && hidden("Password Again:"));
        fire("Submit");
        form("Please key in matching passwords");
        fire("Ok");
        type("Password Again:", "secret1");
        fire("Submit");
        screen(MainMenu.class);
        // After registering, the start menu's first row offers a logon with the new nickname, and
        // exactly one record is stored.
        waitUntil(() -> rowsOf(ChatMidlet.startMenu).get(0).equals("Logon - alice"), "Logon - alice in the start menu");
        assertEquals(1, AppMain.recordStore.getNumRecords());
    }

    @Test
    public void logonRefusesShortPasswordAndWrongPasswordThenLogsOn() throws Exception {
        Peer bob = user("bob");
        // close stops the peer polling, and only its id and password are used from here on.
        bob.close();
        choose("Logon");
        type("Palaver ID:", bob.id);
        type("Password:", "short");
        assertTrue(hidden("Password:"));
        fire("Submit");
        form("it must be over 6 characters");
        fire("Ok");
        type("Password:", "wrong12");
        fire("Submit");
        form("Wrong user id or password");
        fire("Ok");
        screen(BuddyListScreen.class);
        // A refused logon stores no record.
        assertEquals(0, AppMain.recordStore.getNumRecords());
        logon(bob.id, "bobpw1");
        waitUntil(() -> rowsOf(ChatMidlet.startMenu).get(0).startsWith("Logon - "), "the stored account");
    }

    @Test
    public void storedAccountLogsStraightOn() throws Exception {
        clientLogsOnAs(user("bob"));
        choose("Logout");
        screen(BuddyListScreen.class);
        waitUntil(() -> rows().get(0).startsWith("Logon - "), "the stored account in the start menu");
        choose(rows().get(0));
        screen(MainMenu.class);
    }

    @Test
    public void cancelOnWaitScreen() throws Exception {
        // This socket accepts connections but never answers, so the client stays on the wait
        // screen.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            startClient(silent.getLocalPort());
            logonWithoutWaiting();
            screen(WaitScreen.class);
            // The handshake connection is held open and unanswered while Cancel is pressed, and
            // closed on leaving the block.
            try (Socket handshake = silent.accept()) {
                fire("Cancel");
                form("User cancelled");
                screen(BuddyListScreen.class);
            }
        }
    }

    @Test
    public void cancelWhileConnectingReturnsToStartMenu() throws Exception {
        // The first latch tells the test the handshake has arrived. The second holds the reply
        // until the test has pressed Cancel.
        CountDownLatch handshakeSent = new CountDownLatch(1);
        CountDownLatch cancelled = new CountDownLatch(1);
        // Holds the handshake until the user has cancelled, then passes each request to the stand-in.
        HttpServer gate = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gate.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            handshakeSent.countDown();
            try {
                cancelled.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The request body and SKEY header are copied to the chat server, and its reply is
            // copied back unchanged.
            HttpURLConnection standIn = (HttpURLConnection) new URL("http://localhost:" + server.port()).openConnection();
            standIn.setDoOutput(true);
            standIn.setRequestProperty("SKEY", ex.getRequestHeaders().getFirst("SKEY"));
            standIn.getOutputStream().write(body);
            byte[] reply = standIn.getInputStream().readAllBytes();
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        gate.start();
        try {
            startClient(gate.getAddress().getPort());
            logonWithoutWaiting();
            screen(WaitScreen.class);
            assertTrue("the handshake", handshakeSent.await(20, TimeUnit.SECONDS));
            fire("Cancel");
            // The reply is released only after Cancel, so it reaches a client that has already
            // cancelled. That client must go back to the start menu rather than log on.
            cancelled.countDown();
            screen(BuddyListScreen.class);
        } finally {
            gate.stop(0);
        }
    }

    @Test
    public void serverThatTurnsEverySessionAwayIsGivenUp() throws Exception {
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, 1);
            // Every request gets the same one-byte body, so each session is turned away until the
            // client stops retrying. The wait allows 60 seconds.
            ex.getResponseBody().write('N');
            ex.close();
        });
        refusing.start();
        try {
            startClient(refusing.getAddress().getPort());
            logonWithoutWaiting();
            waitUntil(() -> text().contains("Server connection can't be established after retrying"), "giving up", 60000);
        } finally {
            refusing.stop(0);
        }
    }

    /**
     * Unlike logon, this does not wait for the main menu, because these servers never let logon
     * finish.
     */
    private static void logonWithoutWaiting() {
        choose("Logon");
        type("Palaver ID:", "1000");
        type("Password:", "bobpw1");
        fire("Submit");
    }

    @Test
    public void reconnectsWhenServerLosesSession() throws Exception {
        clientLogsOnAs(user("bob"));
        server.dropSessions();
        // After the server drops its sessions, the client reconnects on its own and notes it in
        // the Msg Room.
        waitUntil(() -> rowsOf(ProtocolHandler.messageLog).contains("You reconnected"), "You reconnected in the Msg Room");
    }

    @Test
    public void logoutSendsCloseAndReturnsToStartMenu() throws Exception {
        Peer bob = user("bob");
        Peer carol = user("carol");
        // The other user lists the client's user so that its peer gets presence news.
        // expectPresence passes over other frames until the wanted state arrives.
        carol.lists(bob, "Bob");
        clientLogsOnAs(bob);
        carol.expectPresence(bob, true);
        choose("Logout");
        form("Logging out, please wait...");
        screen(BuddyListScreen.class);
        carol.expectPresence(bob, false);
    }
}
