/*
 * Collects a nickname, password, confirmation and email for a new account and checks them locally.
 * On success it builds an Account and connects at once through a new ProtocolHandler in
 * CONNECT_MODE. Back returns to the start menu, and a failed check shows an alert with the reason
 * over this form.
 */
package app.buddies;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import app.chat.ui.UiStrings;
import app.ui.AppMain;

/**
 * Register form screen.
 */
public class RegisterForm extends Form implements CommandListener {

	TextField nicknameField;

	TextField passwordField;

	TextField confirmField;

	TextField emailField;

	private String error;

	/**
	 * Creates a new register form screen.
	 */
	public RegisterForm() {
		super("Register New");
		nicknameField = new TextField("Nickname:", "", 16, TextField.ANY);
		// The field holds at most 8 characters, so with validate's minimum of 6 the accepted
		// lengths are 6 to 8.
		passwordField = new TextField("Password: (min 6 chars)", "", 8,
			TextField.ANY | TextField.PASSWORD);
		confirmField = new TextField("Password Again:", "", 8,
			TextField.ANY | TextField.PASSWORD);
		emailField = new TextField("Email Address:", "", 80, TextField.EMAILADDR);
		append("To register, please fill up the following:");
		append(nicknameField);
		append(passwordField);
		append(confirmField);
		append(emailField);
		setCommandListener(this);
		addCommand(UiStrings.CMD_BACK);
		addCommand(UiStrings.CMD_SUBMIT);
	}

	/**
	 * Receives command events.
	 */
	public void commandAction(Command cmd, Displayable screen) {
		if ( cmd == UiStrings.CMD_BACK ) {
			AppMain.showScreen(ChatMidlet.startMenu);
		}
		else if ( cmd == UiStrings.CMD_SUBMIT ) {
			// On failure, validate has already set error to the message shown below.
			if ( validate() ) {
				Account account = new Account();
				account.email = emailField.getString();
				account.nickname = nicknameField.getString();
				account.passwords[Account.SERVICE_HOME] = passwordField.getString();
				// Replaces the start menu's handler with a new one in CONNECT_MODE for the new account
				// and connects at once.
				ChatMidlet.startMenu.handler = new ProtocolHandler(ChatMidlet.startMenu,
					ProtocolHandler.CONNECT_MODE, account);
				ChatMidlet.startMenu.handler.connect();
			}
			else {
				AppMain.showAlertFrom("Error", error, this, false);
			}
		}
	}

	/**
	 * Checks the entered registration data locally.
	 */
	private boolean validate() {
		// Checks run in this order, and the first failure sets error and returns false: empty
		// nickname, nickname with < or >, password shorter than 6, passwords that differ, then
		// email.
		String nickname = nicknameField.getString();
		if ( nickname.length() != 0 ) {
			if ( nickname.indexOf("<") < 0 && nickname.indexOf(">") < 0 ) {
				String password = passwordField.getString();
				if( password.length() < 6 ) {
					error = "Please key in your password, it must be over " +
						"6 characters";
					return false;
				}
				else if ( password.compareTo(confirmField.getString()) != 0 ) {
					error = "Please key in matching passwords";
					return false;
				}
				else {
					String email = emailField.getString();
					// "a@b" passes. "@b" fails because indexOf returns 0, and an address with no @
					// gives -1.
					if ( email.length() == 0 || email.indexOf("@") <= 0 ) {
						error = "Please enter a valid email address";
						return false;
					}
				}
			}
			else {
				error = "Nickname can't have < or >";
				return false;
			}
		}
		else {
			error = "Please enter your nickname";
			return false;
		}
		return true;
	}
}
