/*
 * Shows a titled message with at most one command; the three-argument constructor uses Back, and
 * any command returns to backScreen.
 */
package app.buddies;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import app.chat.ui.UiStrings;
import app.ui.AppMain;

public class InfoForm extends Form implements CommandListener {

  private Displayable backScreen;

  public InfoForm (Displayable backScreen, String title, String message){
    this(backScreen, title, message, UiStrings.CMD_BACK);
  }

  public InfoForm(Displayable backScreen, String title, String message, Command cmd){
    super(title);
    this.backScreen= backScreen;
    append(message);
    // A null command adds nothing, so the form then offers no way back.
    if (cmd!= null){
      addCommand(cmd);
    }
    setCommandListener(this);
  }

  public void commandAction (Command command, Displayable screen) {
    AppMain.showScreen(backScreen);
  }
  
}
