/*
 * Lets the user rename a buddy. The form shows the buddy's details and a prefilled nickname field.
 * On OK it sends the buddy's screen name and the new nickname to the server as packet type 22. An
 * empty nickname is rejected with an alert before any thread starts. Otherwise perform runs on an
 * ActionThread, queues the packet and shows an info screen that leads back to the shared buddy
 * list held by ProtocolHandler. Cancel returns to that same list. The server's reply is handled by
 * ProtocolHandler, which updates the label.
 */
package app.buddies;

import app.chat.ui.UiStrings;
import app.ui.AppMain;
import app.ui.ByteCodec;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class EditBuddyForm extends Form
   implements CommandListener, ActionHandler
{
   private String validationError;
   private Buddy buddy;
   private TextField nicknameField;

   public EditBuddyForm(Buddy buddy)
   {
      super("Edit Buddy");
      this.buddy = buddy;

      append(buddy.getDetails());
      
      String nickname;

      if ((null != buddy.label) && buddy.label != buddy.screenName)
         nickname = buddy.label;
      else
         nickname = Account.extractUserId(buddy.screenName);
      
      // The maximum size is 32, or the prefilled nickname's length if that is longer, so the
      // initial text always fits.
      nicknameField = new TextField(
         "Nickname:",  nickname, nickname.length() > 32 ? nickname.length() : 32, TextField.ANY);
      append(nicknameField);

      addCommand(UiStrings.CMD_CANCEL);
      addCommand(UiStrings.CMD_OK);
      setCommandListener(this);
   }

   public void commandAction(Command command, Displayable screen)
   {
      if (command == UiStrings.CMD_CANCEL)
      {
         AppMain.showScreen(ProtocolHandler.buddyList);
      }
      else if (command == UiStrings.CMD_OK)
      {
         if (validateNickname())
         {
            // The state value is ignored by perform, and the request runs on its own thread.
            new ActionThread(this, 1).start();
         }
         else
         {
            AppMain.showAlertFrom(
               "Error", validationError, this, false);
         }
      }
   }

   // ActionHandler implementation and form validation.

   public void perform(int state) throws Exception
   {
      int pos;
      // The screen name and the nickname must fit together in 400 bytes. pos adds up the byte
      // count returned by each writeString, so the nickname starts right after the screen name,
      // and the final pos is the payload length.
      byte[] buffer = new byte[400];

      pos = 0;

      try
      {
         pos += ByteCodec.writeString(buddy.screenName, buffer, pos, "UTF-8");
         pos += ByteCodec.writeString(nicknameField.getString(), buffer, pos, "UTF-8");

         AppMain.network.buildPacket(66, 22, buffer, 0, pos, 0);

         AppMain.showScreen(new InfoForm(ProtocolHandler.buddyList, "Information",
            "Request submitted.", UiStrings.CMD_OK));
      }
      catch (Exception exception)
      {
         // Rethrow exception.
         throw exception;
      }
   }

   private boolean validateNickname()
   {
      if (nicknameField.getString().length() == 0)
      {
         validationError = "Please enter your nickname";
         return false;
      }

      return true;
   }
}
