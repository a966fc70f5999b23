package app.buddies;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import app.chat.ui.UiStrings;
import app.ui.AppMain;
import app.ui.ByteCodec;

/**
 * Remove buddy form screen.
 */
public class RemoveBuddyForm extends Form implements CommandListener,
		ActionHandler {

	/**
	 * The buddy to remove.
	 */
	private Buddy buddy;

	/**
	 * Creates a new remove buddy form screen.
	 */
	public RemoveBuddyForm(Buddy buddy) {
		super("Remove Buddy");
		this.buddy = buddy;
		append("Remove Buddy");
		// The user id line appears only when extractUserId returns non-null.
		String userId = Account.extractUserId(this.buddy.screenName);
		if ( userId != null ) {
			append(userId);
		}
		append('<' + this.buddy.label + '>'+ "?");
		addCommand(UiStrings.CMD_NO);
		addCommand(UiStrings.CMD_YES);
		setCommandListener(this);
	}

	/**
	 * Receives command events.
	 */
	public void commandAction(Command cmd, Displayable screen) {
		if ( cmd == UiStrings.CMD_NO ) {
			AppMain.showScreen(ProtocolHandler.buddyList);
		}
		else if ( cmd == UiStrings.CMD_YES ) {
			// The action id is not used by perform.
			new ActionThread(this, 1).start();
		}
	}

	/**
	 * Sends the remove request for the buddy and notifies the user.
	 */
	public void perform(int id) throws Exception {
		byte[] payload = new byte[250];
		try {
			// The payload is just the buddy's full screen name as a UTF-8 string.
			int index = 0;

			// Write...
			// buddy ID (string)
			index += ByteCodec.writeString(
				buddy.screenName, payload, index, "UTF-8");

			AppMain.network.buildPacket(66, 8,
				payload, 0, index, 0);
			String message = "Request submitted. Your buddy will be removed " +
				"shortly.";
			// Returns to the buddy list. Nothing here removes the entry locally; the list still
			// shows the buddy until it is removed elsewhere.
			AppMain.showScreen(new InfoForm(ProtocolHandler.buddyList,
				"Information", message, UiStrings.CMD_OK));
		}

		catch ( Exception x ) {
			throw x;
		}
	}
}
