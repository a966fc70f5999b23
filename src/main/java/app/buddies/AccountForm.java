package app.buddies;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import app.chat.ui.UiStrings;
import app.ui.AppMain;
import app.ui.ByteCodec;

/**
 * Account form screen.
 */
public class AccountForm extends Form implements CommandListener, ActionHandler {

	private int mode;

	/**
	 * Old password field.
	 */
	private TextField passwordField;

	/**
	 * Replacement password and email fields.
	 */
	private TextField newPasswordField;

	/**
	 * Password confirmation field.
	 */
	private TextField confirmField;

	/**
	 * Error message in case of invalid data.
	 */
	private String error;

	/**
	 * Confirmed new password.
	 */
	private String newPassword;

	/**
	 * New email address.
	 */
	private String newEmail;

	/**
	 * Creates a new account form screen.
	 */
	public AccountForm(int mode) {
		// mode indexes ACCOUNT_MENU and chooses the fields: 0 builds the password change fields, 1
		// the email change fields. Other values build no input fields.
		super(UiStrings.ACCOUNT_MENU[mode]);
		this.mode = mode;
		Account account = ChatMidlet.startMenu.handler.userInfo;
		append("Chatter ID:");
		append('<' + account.ids[Account.SERVICE_HOME] + '>');
		switch ( mode ) {
			case 0: // Change password
				passwordField = new TextField("Password:",
					"", 8, TextField.ANY | TextField.PASSWORD);
				append(passwordField);
				newPasswordField = new TextField("New Password:",
					"", 8, TextField.ANY | TextField.PASSWORD);
				confirmField = new TextField("New Password Again:",
					"", 8, TextField.ANY | TextField.PASSWORD);
				append(newPasswordField);
				append(confirmField);
				break;

			case 1: // Change email address
				passwordField = new TextField("Password:",
					"", 8, TextField.ANY | TextField.PASSWORD);
				append(passwordField);
				newPasswordField = new TextField("New Email Address:",
					"", 100, TextField.EMAILADDR);
				append(newPasswordField);
				break;
		}
		addCommand(UiStrings.CMD_CANCEL);
		addCommand(UiStrings.CMD_SEND);
		setCommandListener(this);
	}

	/**
	 * Receives command events.
	 */
	public void commandAction(Command cmd, Displayable screen) {
		if ( cmd == UiStrings.CMD_CANCEL ) {
			AppMain.showScreen(ProtocolHandler.mainMenu);
		}
		else if ( cmd == UiStrings.CMD_SEND ) {
			if ( validate() ) {
				new ActionThread(this, mode).start();
			}
			else {
				AppMain.showAlertFrom("Error", error, this, false);
			}
		}
	}

	/**
	 * Submits the form and notifies the user.
	 */
	public void perform(int id) throws Exception {
		// The three strings must fit in 300 bytes. The fields allow 8-character passwords and a
		// 100-character email.
		byte[] payload = new byte[300];
		try {
			// The payload is old password, new password and new email, in that order. validate()
			// sets the unused one to an empty string, so perform relies on a successful validate
			// first.
			int index = 0;

			// Write...
			// Old password (string)
			index += ByteCodec.writeString(
				passwordField.getString(), payload, index, "UTF-8");

			// New password (string)
			index += ByteCodec.writeString(
				newPassword, payload, index, "UTF-8");

			// New email address (string)
			index += ByteCodec.writeString(
				newEmail, payload, index, "UTF-8");

			AppMain.network.buildPacket(66, 13,
				payload, 0, index, 0);
			AppMain.showScreen(new InfoForm(ProtocolHandler.mainMenu,
				"Information",
				UiStrings.ACCOUNT_MENU[id] + " is submitted.",
				UiStrings.CMD_OK));
		}

		catch ( Exception x ) {
			// The exception is passed on to the caller running this action.
			throw x;
		}
	}

	/**
	 * Checks the entered data locally.
	 */
	private boolean validate() {
		// The old password only has to be non-empty; the 6-character minimum applies to the new
		// password.
		if ( passwordField.getString().length() < 1 ) {
			error = "Please key in your password, it must be over " +
				"6 characters";
			return false;
		}
		else {
			switch ( mode ) {
				case 0: // Change password
					newPassword = newPasswordField.getString();
					if ( newPassword.length() < 6 ) {
						error = "New password must be over 6 characters";
						return false;
					}
					else if ( newPassword.compareTo(
							confirmField.getString()) != 0 ) {
						error = "Please key in matching passwords";
						return false;
					}
					newEmail = "";
					// The pending value is stored on the handler before sending and the other is
					// cleared.
					ChatMidlet.startMenu.handler.pendingPassword =
						newPassword;
					ChatMidlet.startMenu.handler.pendingEmail = null;
					break;

				case 1: // Change email address
					newEmail = newPasswordField.getString();
					// indexOf <= 0 rejects both a missing '@' and a leading one: "@x" fails, "a@x"
					// passes.
					if ( newEmail.length() == 0 || newEmail.indexOf("@") <= 0 ) {
						error = "Please enter a valid email address";
						return false;
					}
					ChatMidlet.startMenu.handler.pendingPassword = null;
					ChatMidlet.startMenu.handler.pendingEmail = newEmail;
					newPassword = "";
					break;
			}
		}
		return true;
	}
}
