package app.buddies;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import app.chat.ui.UiStrings;
import app.ui.AppMain;
import app.ui.ListScreen;

/**
 * Buddy list screen.
 */
public class BuddyList extends ListScreen {

	public BuddyList() {
		super(null, AppMain.images[10],
				AppMain.images[10],
				"No buddies found");

		selectCommand = UiStrings.CMD_SEND_MSG;

		addCommand(UiStrings.CMD_SEND_MSG);
		addCommand(UiStrings.CMD_ADD_BUDDY);
		addCommand(UiStrings.CMD_BUDDY_INFO);
		addCommand(UiStrings.CMD_EDIT_BUDDY);
		addCommand(UiStrings.CMD_REMOVE_BUDDY);
		addCommand(UiStrings.CMD_BACK);
	}

	/**
	 * Adds a buddy to this list.
	 */
	public void addBuddy(String nickname, String screenName) {
		addItem(new Buddy(AppMain.images[7],
				nickname, screenName, Buddy.STATUS_OFFLINE));
	}

	/**
	 * Removes the buddy with the specified screen name from the list.
	 */
	public void removeBuddy(String screenName) {
		Buddy buddy = findBuddy(screenName);
		if ( buddy != null ) {
			removeItem(buddy);
		}
	}

	/**
	 * Removes extra resource information, such as resources that follow the
	 * '/' character.
	 */
	private String stripResource(String id) {
		int pos = id.indexOf("/");
		if ( pos == -1 ) {
			return id;
		}
		else {
			return id.substring(0, pos);
		}
	}

	/**
	 * Find a buddy in the list using the screen name as a criteria.
	 */
	public Buddy findBuddy(String screenName) {
		// The resource suffix is dropped, so "a@b/phone" matches the stored name "a@b". Stored
		// names are compared unstripped and case-sensitively.
		screenName = stripResource(screenName);
		Buddy match = null;
		synchronized ( lock ) {
			Buddy buddy;
			int count = items.size();
			for ( int i = 0; i < count; i++ ) {
				buddy = (Buddy) items.elementAt(i);
				if ( buddy.screenName.compareTo(screenName) == 0 ) {
					match = buddy;
					break;
				}
			}
		}
		return match;
	}

	/**
	 * Returns the nickname of the buddy with the specified screen name.
	 */
	public String getNickname(String screenName) {
		String nickname = null;
		Buddy found = findBuddy(screenName);
		if ( found != null ) {
			nickname = found.label;
		}
		else {
			// With no match, the caller's screen name is returned unchanged, including any
			// resource part.
			nickname = screenName;
		}
		return nickname;
	}

	/**
	 * Updates the status of the specified buddy.
	 */
	public boolean updateBuddy(String screenName, int status, String memo) {
		boolean changed = false;
		Buddy found = findBuddy(screenName);
		if ( found != null ) {
			// The memo is always replaced. The status, icon and repaint change only when the
			// status differs, and true is returned only then.
			found.description = memo;
			if ( found.status != status ) {
				found.status = status;
				// Only offline and online change the icon; any other status keeps the previous one.
				switch ( status ) {
					case Buddy.STATUS_OFFLINE:
						found.icon = AppMain.images[7];
						break;

					case Buddy.STATUS_ONLINE:
						found.icon = AppMain.images[6];
						break;
				}
				repaint();
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Receives command events.
	 */
	public void commandAction(Command cmd, Displayable s) {
		if ( cmd == UiStrings.CMD_BACK ) {
			AppMain.showScreen(ProtocolHandler.mainMenu);
		}
		else if (cmd == UiStrings.CMD_ADD_BUDDY) {
			AppMain.showScreen(new BuddyServiceMenu());
		}
		else {
			Buddy selection = null;
			synchronized ( lock ) {
				// The size check under the lock means an empty list gives no selection, so the
				// buddy commands then do nothing.
				if ( items.size() > 0 ) {
					selection = (Buddy) items.elementAt(selectedIndex);
				}
			}
			if ( selection != null ) {
				if ( cmd == UiStrings.CMD_SEND_MSG ) {
					AppMain.showScreen(new SendMessageForm(this, selection));
				}
				else if ( cmd == UiStrings.CMD_EDIT_BUDDY ) {
					AppMain.showScreen(new EditBuddyForm(selection));
				}
				else if ( cmd == UiStrings.CMD_BUDDY_INFO ) {
					AppMain.showScreen(new InfoForm(this, "Information", selection.toString()));
				}
				else if ( cmd == UiStrings.CMD_REMOVE_BUDDY ) {
					AppMain.showScreen(new RemoveBuddyForm(selection));
				}
			}
		}
	}

	/**
	 * Copies the entries in this buddy list to the specified Vector.
	 */
	void copyBuddies(Vector entries) {
		// Appends to entries without clearing what is already there.
		synchronized ( lock ) {
			for ( int i = 0; i < items.size(); i++ ) {
				entries.addElement(items.elementAt(i));
			}
		}
	}
}
