/*
 * Lets the user attach an account on another chat network, chosen by linkType, to their account,
 * and later remove, connect or disconnect that link. The constructor picks the layout from the
 * account's state. commandAction turns the chosen command into an action id from 1 to 4 and hands
 * it, with this form, to a new ActionThread. perform(int) encodes the request for that id, sends
 * it through AppMain.network, then shows an InfoForm that leads back to the main menu.
 */
package app.buddies;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import app.chat.ui.UiStrings;
import app.ui.AppMain;
import app.ui.ByteCodec;

/**
 * Link form screen.
 */
public class LinkForm extends Form implements CommandListener, ActionHandler {

	private TextField linkField;

	private TextField passwordField;

	private ChoiceGroup networkChoice;

	/**
	 * Indexes account.ids, loggedIn and aliases and UiStrings.NETWORK_NAMES, and is also sent as
	 * linkType + 100 in the first payload byte.
	 */
	private int linkType;

	private Account account;

	private String error;

	/**
	 * The constructor creates only the commands that fit the layout it chose; the rest stay null,
	 * so they never equal the command passed to commandAction.
	 */
	private Command addCmd;

	private Command removeCmd;

	private Command disconnectCmd;

	private Command connectCmd;

	/**
	 * Creates a new link form screen.
	 */
	public LinkForm(int linkType, Account account) {
		super(UiStrings.NETWORK_NAMES[linkType] + " " + "Link");
		this.linkType = linkType;
		this.account = account;
		// The leading space makes the command labels read as "Add" followed by a space and the
		// network name.
		StringBuffer networkName = new StringBuffer(" ");
		networkName.append(UiStrings.NETWORK_NAMES[linkType]);
		// With no id stored for this network, the form asks for one. Otherwise it shows the stored
		// id, offers Remove, and offers Disconnect or Connect depending on loggedIn.
		if ( this.account.ids[this.linkType] == null ) {
			// ICQ ids are digits only.
			if ( this.linkType == Account.SERVICE_ICQ ) {
				linkField = new TextField(
					UiStrings.NETWORK_NAMES[this.linkType] + " ID:",
					"", 60, TextField.NUMERIC);
			}
			else {
				linkField = new TextField(
					UiStrings.NETWORK_NAMES[this.linkType] + " ID:",
					"", 60, TextField.ANY);
			}
			append(linkField);
			if ( this.linkType == Account.SERVICE_MSN ) {
				// Only MSN gets a domain choice, so networkChoice stays null for every other
				// network.
				networkChoice = new ChoiceGroup(null, Choice.EXCLUSIVE,
					UiStrings.EMAIL_DOMAINS[this.linkType], null);
				append(networkChoice);
			}
			passwordField = new TextField(
				"Password:", "", 16, TextField.ANY | TextField.PASSWORD);
			append(passwordField);

			addCmd = new Command("Add" + networkName, Command.SCREEN, 3);
			addCommand(addCmd);
		}
		else {
			append(new StringItem("Link", this.account.ids[this.linkType]));
			removeCmd = new Command("Remove" + networkName, Command.SCREEN, 3);
			addCommand(removeCmd);
			if ( this.account.loggedIn[this.linkType] ) {
				disconnectCmd = new Command(
					"Disconnect" + networkName, Command.SCREEN, 3);
				addCommand(disconnectCmd);
			}
			else {
				connectCmd = new Command(
					"Connect" + networkName, Command.SCREEN, 3);
				addCommand(connectCmd);
			}
		}
		addCommand(UiStrings.CMD_BACK);
		setCommandListener(this);
	}

	/**
	 * Receives command events.
	 */
	public void commandAction(Command cmd, Displayable screen) {
		// Stays -1 for Back and for a failed validation, so no ActionThread is started in those
		// cases.
		int id = -1;
		if ( cmd == UiStrings.CMD_BACK ) {
			AppMain.showScreen(ProtocolHandler.mainMenu);
		}
		else if ( cmd == addCmd ) {
			if ( validate() ) {
				id = 1;
			}
			else {
				AppMain.showAlertFrom("Error", error, this, false);
			}
		}
		else if ( cmd == removeCmd ) {
			id = 2;
		}
		else if ( cmd == connectCmd ) {
			id = 3;
		}
		else if ( cmd == disconnectCmd ) {
			id = 4;
		}
		if ( id > 0 ) {
			new ActionThread(this, id).start();
		}
	}

	/**
	 * Validates the input data.
	 */
	private boolean validate() {
		// The null checks cover the status layout, where neither field is created.
		if ( linkField == null || linkField.getString().length() < 1 ) {
			error = "Please enter your link";
			return false;
		}
		if ( passwordField == null || passwordField.getString().length() < 1 ) {
			error = "Please key in your password, it must be over " +
				"6 characters";
			return false;
		}
		return true;
	}

	/**
	 * Submits this form and notifies the user.
	 */
	public void perform(int id) throws Exception {
		byte[] payload = new byte[250];
		try {
			int index = 0;
			// Every request starts with this byte. Remove, Connect and Disconnect send only this
			// byte, with index 1.
			payload[index++] = (byte)(linkType + 100);
			String message = "Request submitted. You will be notified of " +
				"status shortly.";
			switch ( id ) {
				case 1: // Add
					String linkId = linkField.getString();
					// Choosing the last entry appends no domain. For example, with three entries,
					// index 0 appends getString(0) to the typed id, while index 2 sends the id as
					// typed.
					if ( networkChoice != null &&
							networkChoice.getSelectedIndex() !=
							networkChoice.size() - 1 ) {
						linkId += networkChoice.getString(
							networkChoice.getSelectedIndex());
					}
					// Gateway ID (string)
					index += ByteCodec.writeString(
						linkId, payload, index, "UTF-8");

					// Password (string)
					index += ByteCodec.writeString(
						passwordField.getString(), payload, index, "UTF-8");

					AppMain.network.buildPacket(66, 17,
						payload, 0, index, 0);
					// The alias keeps the id exactly as typed, without the appended domain.
					account.aliases[linkType] = linkField.getString();
					break;
				case 2: // Remove
					AppMain.network.buildPacket(66, 18,
						payload, 0, index, 0);
					message = "Request submitted. The link will be " +
						"disconnected shortly.";
					break;
				case 3: // Connect
					AppMain.network.buildPacket(66, 19,
						payload, 0, index, 0);
					break;
				case 4: // Disconnect
					AppMain.network.buildPacket(66, 20,
						payload, 0, index, 0);
					message = "Request submitted. The link will be " +
						"disconnected shortly.";
					break;
				default:
					// Any id other than 1 to 4 throws before anything is sent or shown.
					throw new Exception();
			}
			AppMain.showScreen(new InfoForm(ProtocolHandler.mainMenu,
				"Information", message, UiStrings.CMD_OK));
		}

		catch ( Exception x ) {
			throw x;
		}
	}
}
