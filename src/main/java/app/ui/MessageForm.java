package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import app.chat.ui.UiStrings;

public class MessageForm extends Form implements CommandListener {
	private Displayable returnScreen;

	/**
	 * Uses the standard Back command.
	 */
	public MessageForm(Displayable returnScreen, String title, String msg) {
		this(returnScreen,title,msg,UiStrings.CMD_BACK);
	}

	/**
	 * If backCommand is null, no command is added, so the form has no command to leave by.
	 */
	public MessageForm(Displayable returnScreen, String title, String msg, Command backCommand) {
		super(title);
		this.returnScreen=returnScreen;
		append(msg);
		if(backCommand!=null){
			addCommand(backCommand);
		}
		setCommandListener(this);
	}

	/**
	 * Any command returns to returnScreen.
	 */
	public void commandAction(Command cmd, Displayable disp){
		AppMain.showScreen(returnScreen);
	}

}
