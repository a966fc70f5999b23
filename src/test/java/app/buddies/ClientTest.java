package app.buddies;

import static app.ui.Phone.*;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import app.ui.AppMain;
import stubs.ChatServer;

/** The chat-server stand-in on a free port, and the client started to its start menu beside it. */
public abstract class ClientTest {
    ChatServer server;

    @Before
    public void startServerAndClient() throws Exception {
        server = new ChatServer(0);
        startClient(server.port());
    }

    @After
    public void stopBoth() throws Exception {
        stop();
        server.stop();
    }

    static void startClient(int port) throws Exception {
        start("server-host: localhost", "server-port: " + port);
        fire("Ok");
        screen(BuddyListScreen.class);
    }

    /** Registers a user on the server, with the password nickname + "pw1", and logs it on. */
    Peer user(String nickname) throws Exception {
        return new Peer(server.port(), nickname, nickname + "pw1");
    }

    /** Logs on through the Logon form and waits for the main menu. */
    static void logon(String id, String password) {
        choose("Logon");
        type("Palaver ID:", id);
        type("Password:", password);
        fire("Submit");
        screen(MainMenu.class);
    }

    /**
     * Waits until the client's handling of a reply shows in the condition and has finished, so
     * that an alert it raises has been shown or dropped.
     */
    static void handled(BooleanSupplier condition, String what) {
        waitUntil(() -> condition.getAsBoolean() && AppMain.engine.isIdle(), what);
    }

    /** Logs the client on as the user the peer registered; the peer stops. */
    static void clientLogsOnAs(Peer user) throws Exception {
        user.close();
        logon(user.id, user.password);
    }
}
