/*
 * Full-screen canvas that paints the background images and a bold blue title centred at the top.
 * Key presses are ignored, and the OK command returns to backScreen.
 */
package app.buddies;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.chat.ui.UiStrings;
import app.ui.AppMain;
import app.ui.BackgroundCanvas;

public class SplashScreen extends BackgroundCanvas implements CommandListener {

  private Displayable backScreen;
  private StringBuffer buffer;

  public SplashScreen (Displayable backScreen){
    super(AppMain.images[9], AppMain.images[10]);
    this.backScreen= backScreen;
    addCommand(UiStrings.CMD_OK);
    setCommandListener(this);
  }

  public void commandAction (Command command, Displayable screen) {
    // Only OK-type commands act; any other command type is ignored.
    switch (command.getCommandType()){
      case Command.OK:
        AppMain.showScreen(backScreen);
        break;
    }
  }

  protected void keyPressed(int keyCode){}

  protected void paint(Graphics gfx){
    // paint background
    super.paint(gfx);
    // The title is centred horizontally on half the screen width, 5 pixels from the top.
    gfx.setColor(0x0000ff);
    gfx.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    gfx.drawString("Palaver (TM) Chat", AppMain.screenWidth/2, 5, Graphics.HCENTER| Graphics.TOP);
  }
  
}
