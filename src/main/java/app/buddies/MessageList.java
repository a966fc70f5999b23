/*
 * Holds the messages as MessageBatch items in a ListScreen, keeping at most AppMain.maxEntries of
 * them, and lets the user view, reply to or forward the selected one. Every access to items here
 * is done while holding lock. Screen changes go through AppMain.showScreen.
 */
package app.buddies;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import app.chat.ui.UiStrings;
import app.ui.AppMain;
import app.ui.ListItem;
import app.ui.ListScreen;

/**
 * Offline message list screen.
 */
public class MessageList extends ListScreen {

	public MessageList() {
		super(null, AppMain.images[10],
			AppMain.images[10], "No messages");
		selectCommand = UiStrings.CMD_REPLY;
		addCommand(UiStrings.CMD_BACK);
		addCommand(UiStrings.CMD_REPLY);
		addCommand(UiStrings.CMD_FORWARD);
		addCommand(UiStrings.CMD_VIEW);
	}

	/**
	 * Adds a message to this list.
	 */
	public void addMessage(String nickname, String screenName, String resource,
		String text, boolean received) {

		MessageBatch batch = new MessageBatch(nickname, screenName, resource,
			text, received);
		// The batch is added before trimming. For example, with maxEntries 20, adding a 21st
		// message removes the one at index 0.
		addItem(batch);
		synchronized ( lock ) {
			// Keeps at most maxEntries messages, dropping the oldest (index 0) first.
			while ( items.size() > AppMain.maxEntries ) {
				removeItem((ListItem)items.elementAt(0));
			}
		}
		scrollToEnd();
		// Only when this list is not on screen is item 0 of the main menu given images[3].
		if ( AppMain.display.getCurrent() != this ) {
			ProtocolHandler.mainMenu.updateItem(0,
				AppMain.images[3], null);
		}
	}

	/**
	 * Adds a new MessageBatch entry to this list.
	 */
	public void addEntry(MessageBatch batch) {
		// Trims the same way as addMessage, but leaves the main menu item untouched.
		addItem(batch);
		synchronized ( lock ) {
			while ( items.size() > AppMain.maxEntries ) {
				removeItem((ListItem)items.elementAt(0));
			}
		}
		scrollToEnd();
	}

	/**
	 * Receives command events.
	 */
	public void commandAction(Command cmd, Displayable s) {
		if ( cmd == UiStrings.CMD_BACK ) {
			AppMain.showScreen(ProtocolHandler.mainMenu);
		}
		else if ( cmd == UiStrings.CMD_VIEW || cmd == UiStrings.CMD_FORWARD ||
				cmd == UiStrings.CMD_REPLY ) {
			MessageBatch batch = null;
			synchronized ( lock ) {
				if ( items.size() > 0 ) {
					// selectedIndex is read only when the list is non-empty.
					batch = (MessageBatch) items.elementAt(selectedIndex);
				}
			}
			if ( batch == null ) {
				return;
			}
			if ( cmd == UiStrings.CMD_VIEW ) {
				// Builds the InfoForm title as day, month name, then hour:minute. Calendar.MONTH
				// is 0-based and indexes UiStrings.MONTH_NAMES directly.
				Calendar now = Calendar.getInstance();
				now.setTime(new Date(batch.time));
				StringBuffer timestamp = new StringBuffer();
				timestamp.append(now.get(Calendar.DAY_OF_MONTH));
				timestamp.append(' ');
				timestamp.append(UiStrings.MONTH_NAMES[now.get(Calendar.MONTH)]);
				timestamp.append(' ');
				timestamp.append(now.get(Calendar.HOUR_OF_DAY));
				timestamp.append(':');
				timestamp.append(now.get(Calendar.MINUTE));
				AppMain.showScreen(new InfoForm(this, timestamp.toString(),
					batch.toString()));
			}
			else {
				// A batch with no recipients gives nothing to reply to or forward, so the command
				// does nothing.
				if ( batch.recipients.size() <= 0 ) {
					return;
				}
				// On Forward or Reply, populate recipient list
				if ( batch.received && batch.recipients.size() == 1 ) {
					String recipient = (String)batch.recipients.elementAt(0);
					if ( ProtocolHandler.buddyList.findBuddy(recipient) == null ) {
						String serviceName = Account.extractServiceName(
							recipient);
						if ( serviceName != null ) {
							AddBuddyForm add = new AddBuddyForm(
								Account.serviceIndex(serviceName));
							add.setIdFromAddress(recipient);
							AppMain.showScreen(add);
							return;
						}
					}
				}
				Vector targets = new Vector();
				for ( int i = 0; i < batch.recipients.size(); i++ ) {
					String recipient = (String)batch.recipients.elementAt(i);
					Buddy buddy = ProtocolHandler.buddyList.findBuddy(recipient);
					if ( buddy == null ) {
						// Unknown recipients get a temporary Buddy of unknown status that is not
						// added to the buddy list.
						buddy = new Buddy(AppMain.images[7],
							recipient, recipient, Buddy.STATUS_UNKNOWN);
					}
					targets.addElement(buddy);
				}

				SendMessageForm send;
				// Forward passes the batch's label to the new form, while Reply passes the
				// resolved recipients.
				if ( cmd == UiStrings.CMD_FORWARD ) {
					send = new SendMessageForm(this, batch.label);
				}
				else {
					send = new SendMessageForm(this, targets);
				}
				AppMain.showScreen(send);
			}
		}
	}

	/**
	 * Called when a key is pressed on this screen. This method scrolls the
	 * contents if necessary.
	 */
	protected void keyPressed(int keyCode) {
		boolean changed = false;
		synchronized ( lock ) {
			if ( items.size() > 0 ) {
				MessageBatch batch = (MessageBatch) items.elementAt(selectedIndex);
				String message = batch.toString();
				switch ( getGameAction(keyCode) ) {
					case LEFT:
						// Scrolls the selected message 15 characters per key press. For example,
						// with a 40-character message, Right moves the offset 0, 15, 30, then
						// stops because 30 is not below 25. Left moves 30, 15, 0.
						if ( batch.scrollOffset > 0 ) {
							batch.scrollOffset = batch.scrollOffset - 15;
							if ( batch.scrollOffset < 0 ) {
								batch.scrollOffset = 0;
							}
							changed = true;
						}
						break;

					case RIGHT:
						if ( batch.scrollOffset < message.length() - 15 ) {
							batch.scrollOffset = batch.scrollOffset + 15;
							changed = true;
						}
						break;
				}
			}
		}
		if ( changed ) {
			repaint();
		}
		// Called after the scroll handling so that the base list still handles its own navigation
		// keys.
		super.keyPressed(keyCode);
	}
}
