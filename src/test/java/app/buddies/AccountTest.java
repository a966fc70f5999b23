/*
 * Drives a logged-on client through its account menus and checks each result on screen and in the
 * account data. That data is record 1 of the record store, reread on every check, and the protocol
 * handler's userInfo, which holds the link ids. Replies are handled away from the test thread, so
 * stored values are polled with handled or waitUntil instead of asserted at once.
 */
package app.buddies;

import static app.ui.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import app.ui.AppMain;

/** Jobs 18 to 21: the QuickChat menu, what the client fetches after logon, links, Audio Alert. */
public class AccountTest extends ClientTest {

    /**
     * Rethrows as an unchecked AssertionError so the helper can be called inside the
     * BooleanSupplier lambdas, which cannot throw checked exceptions.
     */
    private static Account stored() {
        try {
            return new Account(AppMain.recordStore.getRecord(1));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void changePasswordAndEmailAreKeptAndShownInMyDetails() throws Exception {
        clientLogsOnAs(user("bob"));
        choose("QuickChat");
        choose("Change Password");
        type("Password:", "bobpw1");
        // Five characters fail the over-6 rule. The current password is the nickname plus "pw1",
        // as ClientTest.user registers it.
        type("New Password:", "short");
        assertTrue(hidden("Password:") && hidden("New Password:") && hidden("New Password Again:"));
        fire("Send");
        form("New password must be over 6 characters");
        fire("Ok");
        type("New Password:", "newpass1");
        type("New Password Again:", "newpass2");
        fire("Send");
        form("Please key in matching passwords");
        fire("Ok");
        type("New Password Again:", "newpass1");
        fire("Send");
        form("Change Password is submitted.");
        // The stored password changes only once the change is handled, so it is polled.
        handled(() -> "newpass1".equals(stored().passwords[Account.SERVICE_HOME]), "the new password stored");
        fire("Ok");
        choose("QuickChat");
        choose("Change Email");
        type("Password:", "newpass1");
        // An address without an '@' is refused.
        type("New Email Address:", "bob-at-home");
        assertTrue(hidden("Password:"));
        fire("Send");
        form("Please enter a valid email address");
        fire("Ok");
        type("New Email Address:", "bob@home.example");
        fire("Send");
        form("Change Email is submitted.");
        handled(() -> "bob@home.example".equals(stored().email), "the new email stored");
        fire("Ok");
        choose("QuickChat");
        choose("My Details");
        assertTrue(form("My Details").contains("Email Address: bob@home.example"));
        fire("Back");
        // Logout returns to the start menu, whose row now carries the stored nickname and logs
        // straight back on.
        choose("Logout");
        screen(BuddyListScreen.class);
        choose("Logon - bob");
        screen(MainMenu.class);
    }

    private static Account userInfo() {
        return ChatMidlet.startMenu.handler.userInfo;
    }

    @Test
    public void logonFetchesLinkListAndUserInfo() throws Exception {
        Peer bob = user("bob");
        // Before the client logs on, the peer sends frame 17 with a link id and password and waits
        // for 117, so the link is on the server by the time the client logs on.
        bob.send(17, 101, "12345", "icqpass");
        bob.expect(117);
        clientLogsOnAs(bob);
        // The nickname and email come from the registration in user, which sets the email to the
        // nickname plus "@mail.example".
        waitUntil(() -> "bob".equals(stored().nickname), "the nickname stored");
        assertEquals("bob@mail.example", stored().email);
        choose("ICQ");
        assertTrue(form("ICQ Link").contains("12345"));
    }

    @Test
    public void linksAddConnectDisconnectRemove() throws Exception {
        clientLogsOnAs(user("bob"));
        String[][] networks = {{"ICQ", "123456"}, {"MSN", "bobby"}, {"Yahoo", "bob.y"}};
        for (String[] network : networks) {
            String name = network[0];
            choose(name);
            form(name + " Link");
            type(name + " ID:", network[1]);
            if (name.equals("MSN")) {
                // This network also needs a domain ticked in a choice group without a label, hence
                // the null.
                tick(null, "@hotmail.com", true);
            }
            fire("Add " + name);
            // No password is typed yet, so the password rule refuses the first Add.
            form("it must be over 6 characters");
            fire("Ok");
            type("Password:", "linkpw1");
            assertTrue(hidden("Password:"));
            fire("Add " + name);
            form("You will be notified");
            handled(() -> userInfo().ids[Account.serviceIndex(name)] != null, name + " link added");
            fire("Ok");
            choose(name);
            form(network[1]);
            fire("Connect " + name);
            form("You will be notified");
            fire("Ok");
            // images[0] marks a connected link and images[1] a disconnected one.
            waitUntil(() -> row(name).icon == AppMain.images[0], name + " shown online");
            // While the link is connected, Add Buddy offers that network and opens its form.
            choose("Buddy List");
            fire("Add Buddy");
            choose(name);
            form("Add Buddy - " + name);
            fire("Cancel");
            fire("Back");
            choose(name);
            fire("Disconnect " + name);
            form("The link will be disconnected shortly");
            fire("Ok");
            waitUntil(() -> row(name).icon == AppMain.images[1], name + " shown offline");
            choose(name);
            fire("Remove " + name);
            form("The link will be disconnected shortly");
            handled(() -> userInfo().ids[Account.serviceIndex(name)] == null, name + " link removed");
            fire("Ok");
            choose(name);
            // After removal the link form shows the ID field again, ready for a new link.
            assertNotNull(item(name + " ID:"));
            fire("Back");
        }
    }

    @Test
    public void audioAlertTogglesFlagAndIcon() throws Exception {
        clientLogsOnAs(user("bob"));
        choose("Audio Alert");
        // The first choice turns alerts off, with icon images[1]. The second turns them back on,
        // with images[5].
        waitUntil(() -> !AppMain.alertsEnabled && row("Audio Alert").icon == AppMain.images[1], "alerts off");
        choose("Audio Alert");
        waitUntil(() -> AppMain.alertsEnabled && row("Audio Alert").icon == AppMain.images[5], "alerts on");
    }
}
