/*
 * Asks the user a yes/no question about another user and sends the answer. A command starts an
 * ActionThread with 100 for No or 101 for Yes and returns to returnScreen at once, so the packet
 * goes out in the background. perform writes the answer byte, the user id and the nickname, and on
 * Yes adds the user to the buddy list if the user is not already there.
 */
package app.buddies;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import app.chat.ui.UiStrings;
import app.ui.AppMain;
import app.ui.ByteCodec;

public class ConfirmForm extends Form implements CommandListener, ActionHandler {

  private Displayable returnScreen;
  private String userId;
  private String nickname;
  private String message;

  public ConfirmForm(String userId, String nickname, String msg, Displayable returnScreen) {
    super(nickname);
    this.userId= userId;
    this.nickname= nickname;
    this.message= msg;
    this.returnScreen= returnScreen;
    append(message);
    setCommandListener(this);
    addCommand(UiStrings.CMD_NO);
    addCommand(UiStrings.CMD_YES);
  }

  public void commandAction(Command command, Displayable screen) {
    // Any command other than No counts as Yes.
    if (screen== this){
      ActionThread thread;
      if (command== UiStrings.CMD_NO){
        thread= new ActionThread(this, 100);
      }
      else {
        thread= new ActionThread(this, 101);
      }
      thread.start();
      AppMain.showScreen(returnScreen);
    }
  }

  public void perform (int answer) throws Exception {
    byte [] payload= new byte[400];
    int msgLen= 0;
    try {
      payload[msgLen++]= (byte)answer;
      msgLen+= ByteCodec.writeString(userId, payload, msgLen, "UTF-8");
      msgLen+= ByteCodec.writeString(nickname, payload, msgLen, "UTF-8");
      AppMain.network.buildPacket(66, 11, payload, 0, msgLen, 0);
    }catch (Exception e){
      throw e;
    }
    // The local add happens only after the packet was built without an exception.
    if (answer== 101){
      if (ProtocolHandler.buddyList.findBuddy(userId)== null){
        ProtocolHandler.buddyList.addBuddy(nickname, userId);
      }
    }
  }

}
