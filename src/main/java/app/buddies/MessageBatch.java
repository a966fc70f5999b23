package app.buddies;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.chat.ui.UiStrings;
import app.ui.AppMain;

/**
 * One row of the message room: a received message, or a sent one with the buddies it went to.
 * The label is the message text.
 */
public class MessageBatch extends BuddyListItem {

    /**
     * When the batch was made, in milliseconds.
     */
    public long time;

    /**
     * The screen names to answer: the sender of a received batch, the recipients of a sent one.
     */
    public Vector recipients = new Vector();

    /**
     * The nicknames that go with recipients.
     */
    public Vector nicknames = new Vector();

    /**
     * True for a received batch.
     */
    public boolean received;

    /**
     * The first character of toString that the row shows.
     */
    public int scrollOffset = 0;

    private String sender;

    public MessageBatch(String nickname, String screenName, String resource, String text,
            boolean received) {
        super(AppMain.images[3], text);
        time = System.currentTimeMillis();
        this.received = received;
        sender = nickname;
        if (screenName != null) {
            addRecipient(nickname, screenName);
        }
    }

    public void addRecipient(String nickname, String screenName) {
        nicknames.addElement(nickname);
        recipients.addElement(screenName);
    }

    public void paintItem(Graphics g, int x, int y, int state) {
        String text = label;
        label = toString().substring(scrollOffset);
        super.paintItem(g, x, y, state);
        label = text;
    }

    public String toString() {
        String who = received ? sender : UiStrings.LABEL_YOU;
        return (who == null ? UiStrings.SYS_TITLE : who) + UiStrings.MSG_SAID + label;
    }
}
