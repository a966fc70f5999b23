/*
 * Checks the buddy list against other users registered on the server. It covers the rows shown
 * after logon and how their icons follow presence, adding a buddy through the form's checks,
 * answering another user's request, and buddy info, rename and removal. Most lists are set up
 * through the peers before the client logs on.
 */
package app.buddies;

import static app.ui.Phone.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import app.ui.AppMain;

/** Jobs 11 to 14: the buddy list, adding, a buddy request, info, edit and remove. */
public class BuddyTest extends ClientTest {
    private Peer bob;
    private Peer carol;

    @Before
    public void registerUsers() throws Exception {
        bob = user("bob");
        carol = user("carol");
    }

    private static void openBuddyList() {
        choose("Buddy List");
        screen(BuddyList.class);
    }

    @Test
    public void buddyListShowsLogonBuddiesAndFollowsPresence() throws Exception {
        Peer dave = user("dave");
        bob.lists(carol, "Carol");
        bob.lists(dave, "Dave");
        // This user logs out before the client logs on, so its row starts offline.
        dave.logout();
        clientLogsOnAs(bob);
        openBuddyList();
        // Each row is labelled by the nickname given in lists.
        assertEquals(java.util.List.of("Carol", "Dave"), rows());
        // images[6] marks an online buddy and images[7] an offline one.
        waitUntil(() -> row("Carol").icon == AppMain.images[6], "Carol shown online");
        assertSame(AppMain.images[7], row("Dave").icon);
        carol.logout();
        waitUntil(() -> row("Carol").icon == AppMain.images[7], "Carol shown offline");
    }

    @Test
    public void addBuddyChecksThenAddsAndAsksHomeBuddy() throws Exception {
        Peer dave = user("dave");
        bob.lists(dave, "Dave");
        clientLogsOnAs(bob);
        openBuddyList();
        fire("Add Buddy");
        // A network the account has not logged into is refused before its form opens.
        choose("ICQ");
        form("You haven't logged into ICQ");
        fire("Ok");
        choose("QuickChat");
        screen(AddBuddyForm.class);
        fire("Add");
        form("Please enter your user id");
        fire("Ok");
        type("QuickChat ID:", dave.id);
        type("Nickname:", "Carol");
        // An id already in the list is refused even under a new nickname.
        fire("Add");
        form("User id already exists");
        fire("Ok");
        type("QuickChat ID:", carol.id);
        type("Nickname:", "");
        fire("Add");
        form("Please enter your nickname");
        fire("Ok");
        type("Nickname:", "Carol");
        fire("Add");
        form("Your buddy will be added shortly");
        fire("Ok");
        screen(BuddyList.class);
        waitUntil(() -> rows().contains("Carol"), "Carol in the buddy list");
        // The added user's peer then gets frame 111, whose payload starts with the byte 100 and
        // the requester's screen name.
        Peer.Payload request = carol.expect(111);
        assertEquals(100, request.u8());
        assertEquals(bob.screenName(), request.str());
    }

    @Test
    public void buddyRequestYesAddsRequesterNoDoesNot() throws Exception {
        Peer dave = user("dave");
        clientLogsOnAs(bob);
        // Another user lists the client's user while the client is logged on, so the client asks
        // whether to add that user.
        carol.lists(bob, "Bob");
        form("carol would like to add you");
        fire("Yes");
        screen(MainMenu.class);
        dave.lists(bob, "Bob");
        form("dave would like to add you");
        fire("No");
        screen(MainMenu.class);
        openBuddyList();
        // Only the accepted requester appears, under the name from the request. The failure
        // message shows the current rows.
        waitUntil(() -> rows().equals(java.util.List.of("carol")), "only carol in the buddy list, not " + rows());
    }

    @Test
    public void buddyInfoEditAndRemove() throws Exception {
        bob.lists(carol, "Carol");
        clientLogsOnAs(bob);
        openBuddyList();
        waitUntil(() -> row("Carol").icon == AppMain.images[6], "Carol shown online");
        fire("Buddy Info");
        String info = form("Buddy: Carol");
        assertTrue(info, info.contains("QuickChat user:\n" + carol.id) && info.contains("Online"));
        fire("Back");
        screen(BuddyList.class);
        fire("Edit Buddy");
        type("Nickname:", "Caro");
        fire("Ok");
        // Renaming shows two forms in turn: the request submitted, then the change from the old
        // nickname to the new one.
        form("Request submitted.");
        fire("Ok");
        form("Carol has been changed to Caro");
        fire("Ok");
        assertEquals(java.util.List.of("Caro"), rows());
        fire("Remove Buddy");
        form("<Caro>?");
        fire("Yes");
        form("Your buddy will be removed shortly");
        fire("Ok");
        screen(BuddyList.class);
        waitUntil(() -> rows().isEmpty(), "Caro gone from the buddy list");
    }
}
