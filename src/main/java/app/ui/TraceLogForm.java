package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

/**
 * Form titled "Trace Logs". The record store field is static, so every instance shares one store
 * handle.
 */
public class TraceLogForm extends Form implements CommandListener {
	private Object lock;

	private static RecordStore logStore;

	private Displayable previousScreen;

	public TraceLogForm() {
		super("Trace Logs");
	}

	public void writeLog(String text) {
	}

	public void setPreviousScreen(Displayable d) {
	}

	public void commandAction(Command cmd, Displayable d) {
	}

	public void refresh() {
	}

	public void setLogging(boolean enable) {
	}
}
