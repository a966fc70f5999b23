/*
 * Logs the client on as a user with two buddies and checks messaging against their peers. A send
 * with Also To must reach each recipient and land in the Msg Room, and a received message must
 * show as an alert over the current screen. The Msg Room's view, scrolling, reply and forward are
 * also checked, and a reply to a sender outside the buddy list opens Add Buddy instead.
 */
package app.buddies;

import static app.ui.Phone.*;
import static org.junit.Assert.*;

import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import app.ui.AppMain;
import app.ui.MessageForm;

/** Jobs 15 to 17: sending, receiving, and the Msg Room. */
public class MessageTest extends ClientTest {
    private Peer bob;
    private Peer carol;
    private Peer dave;

    /** bob, whom the client logs on as, lists carol and dave. */
    @Before
    public void logOnWithTwoBuddies() throws Exception {
        bob = user("bob");
        carol = user("carol");
        dave = user("dave");
        bob.lists(carol, "Carol");
        bob.lists(dave, "Dave");
        clientLogsOnAs(bob);
    }

    /**
     * A delivered message payload holds the sender's screen name, then a second string skipped
     * here, then the text.
     */
    private static String messageFrom(Peer sender, Peer.Payload message) {
        assertEquals(sender.screenName(), message.str());
        message.str();
        return message.str();
    }

    private void receive(Peer from, String text) throws Exception {
        from.send(6, bob.screenName(), text);
        // Waiting for frame 106 makes sure the server has taken the message before the test looks
        // at the client.
        from.expect(106);
    }

    @Test
    public void sendMsgAlsoToReachesEachRecipientAndIsLogged() throws Exception {
        choose("Buddy List");
        select("Carol");
        fire("Send Msg");
        form("Send To  Carol");
        fire("Send");
        form("Please enter message.");
        fire("Ok");
        // 128 characters that each take two UTF-8 bytes are refused as too long.
        type("Message:", "é".repeat(128));
        fire("Send");
        form("Please reduce message length.");
        fire("Ok");
        type("Message:", "hello both");
        tick("Also To:", "Dave", true);
        // The Send press must return within 1.5 seconds while the message goes out.
        long pressed = System.currentTimeMillis();
        fire("Send");
        assertTrue("the keys stay free while it sends", System.currentTimeMillis() - pressed < 1500);
        screen(MessageList.class);
        assertEquals("hello both", messageFrom(bob, carol.expect(110)));
        assertEquals("hello both", messageFrom(bob, dave.expect(110)));
        assertEquals(List.of("hello both"), rows());
        // The row text is the label alone, while toString puts the speaker and the said-marker in
        // front.
        assertEquals("You said: hello both", row("hello both").toString());
    }

    @Test
    public void receivedMessageAlertsOverListAndLandsInMsgRoom() throws Exception {
        choose("Buddy List");
        screen(BuddyList.class);
        receive(carol, "hi bob");
        assertEquals("Carol", screen(MessageForm.class).getTitle());
        form("hi bob");
        fire("Ok");
        screen(BuddyList.class);
        fire("Back");
        screen(MainMenu.class);
        // The Msg Room row shows images[3], the icon every MessageBatch row is built with.
        assertSame(AppMain.images[3], row("Msg Room").icon);
        choose("Msg Room");
        screen(MessageList.class);
        assertEquals(List.of("hi bob"), rows());
    }

    @Test
    public void msgRoomViewReplyForwardAndScroll() throws Exception {
        receive(carol, "a line long enough to scroll through");
        form("a line long enough");
        fire("Ok");
        choose("Msg Room");
        screen(MessageList.class);
        fire("View");
        String view = form("Carol said: a line long enough to scroll through");
        // The view begins with a time line: a number, three capitals, then hours and minutes.
        assertTrue(view, view.matches("(?s)\\d+ [A-Z]{3} \\d+:\\d+\n.*"));
        fire("Back");
        screen(MessageList.class);
        MessageBatch batch = (MessageBatch) row("a line long enough to scroll through");
        key(Canvas.RIGHT);
        // RIGHT sets the row's scrollOffset to 15, so paintItem shows toString from its 16th
        // character. LEFT brings it back to 0.
        waitUntil(() -> batch.scrollOffset == 15, "scrolled right");
        key(Canvas.LEFT);
        waitUntil(() -> batch.scrollOffset == 0, "scrolled back");
        fire("Reply");
        form("Send To  Carol");
        fire("Cancel");
        fire("Forward");
        form("Forward To ");
        // Forward fills the message field with the selected text and names no recipient yet.
        assertEquals("a line long enough to scroll through", ((javax.microedition.lcdui.TextField) item("Message:")).getString());
        tick("Also To:", "Dave", true);
        fire("Send");
        assertEquals("a line long enough to scroll through", messageFrom(bob, dave.expect(110)));

        Peer eve = user("eve");
        receive(eve, "who am I");
        fire("Ok");
        waitUntil(() -> rows().contains("who am I"), "eve's message in the Msg Room");
        select("who am I");
        fire("Reply");
        form("Add Buddy - QuickChat");
        // The sender is not a buddy, so Reply opens Add Buddy with the sender's id filled in.
        assertEquals(eve.id, ((javax.microedition.lcdui.TextField) item("QuickChat ID:")).getString());
    }
}
