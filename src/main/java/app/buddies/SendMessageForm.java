/*
 * Composes one text and sends it to several buddies. recipients holds the primary buddy first when
 * one is given, then the others. recipientChoice lists every recipient except the primary, so its
 * index i maps to recipients[i+1] when there is a primary and to recipients[i] when there is not.
 * perform runs on an ActionThread, sends one packet per recipient, logs the batch and shows the
 * message log, while sessionOpen blocks a second send until it ends.
 */
package app.buddies;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import app.chat.ui.UiStrings;
import app.ui.AppMain;
import app.ui.ByteCodec;

public class SendMessageForm extends Form implements CommandListener, ActionHandler {

  public static final int MAX_MESSAGE_SIZE= 250;
  private Displayable previous;
  TextField messageField;
  ChoiceGroup recipientChoice;
  private String errorMessage;
  private Vector recipients; // all recipients, primary one first if given

  /**
   * Forward form: there is no primary, every buddy is listed unselected, and the message is filled
   * in after buildForm creates the field.
   */
  public SendMessageForm(Displayable previous, String message){
    super("Forward To ");
    this.previous= previous;
    recipients= new Vector();
    try{
      buildForm();
      messageField.setString(message);
    }catch (Exception e){
    }
  }

  public SendMessageForm(Displayable previous, Buddy recipient){
    super("Send To  "+ recipient.label);
    this.previous= previous;
    recipients= new Vector();
    recipients.addElement(recipient);
    try{
      buildForm();
    }catch (Exception e){
    }
  }

  /**
   * The vector must not be empty. Its first element is the primary, later ones are preselected,
   * and buildForm appends the remaining buddies to this same vector.
   */
  public SendMessageForm(Displayable previous, Vector recipients) {
    super("Send To  "+ ((Buddy)recipients.elementAt(0)).label);
    this.previous= previous;
    this.recipients= recipients;
    try{
      buildForm();
    }catch (Exception e){
    }
  }

  private void buildForm () throws Exception{
    messageField= new TextField("Message:", null, MAX_MESSAGE_SIZE, TextField.ANY);
    append(messageField);
    // put the recipients to choicegroup
    recipientChoice= new ChoiceGroup("Also To:", Choice.MULTIPLE);
    for (int i= 1; i < recipients.size(); i++){
      recipientChoice.append(((Buddy)recipients.elementAt(i)).label, null);
      recipientChoice.setSelectedIndex(i- 1, true);
    }
    if (ProtocolHandler.buddyList!= null){
      Vector buddies= new Vector();
      ProtocolHandler.buddyList.copyBuddies(buddies);
      for (int i= 0; i < buddies.size(); i++){
        Buddy buddy= (Buddy)buddies.elementAt(i);
        // Buddies already in recipients are skipped, so none appears twice.
        if (recipients.contains(buddy)== false){
          recipientChoice.append(buddy.label, null);
          recipients.addElement(buddy);
        }
      }
    }
    // With no other recipients, the choice group is left off the form.
    if (recipientChoice.size()> 0){
      append(recipientChoice);
    }
    addCommand(UiStrings.CMD_SEND);
    addCommand(UiStrings.CMD_CANCEL);
    setCommandListener(this);
  }

    public void commandAction(Command cmd, Displayable screen) {
      if (cmd== UiStrings.CMD_SEND){
        if (validateSend()){
          new ActionThread(this, 6).start();
        }
        else {
          AppMain.showAlertFrom("", errorMessage, this, false);
        }
      }
      else if (cmd== UiStrings.CMD_CANCEL){
        AppMain.showScreen(previous);
      }
    }

    private boolean validateSend(){
      if (! ProtocolHandler.sessionOpen){
        errorMessage= "Last sent action in process";
        return false;
      }
      if (messageField.size()< 1){
        errorMessage= "Please enter message.";
        return false;
      }
      // check message size
      if (ByteCodec.exceedsBytes(messageField.getString(), 255, "UTF-8")){
        errorMessage= "Please reduce message length.";
        return false;
      }
      // The sizes are equal only when there is no primary, as in the forward form; then at least
      // one buddy must be ticked.
      if (recipientChoice.size()== recipients.size()){// no primary recipient
        // at least one is selected
        boolean [] selected= new boolean[recipientChoice.size()];
        recipientChoice.getSelectedFlags(selected);
        int i= 0;
        for (; i< selected.length; i++){
          if (selected[i]){
            break;
          }
        }
        if (i== selected.length){
          errorMessage= "Please select Buddy.";
          return false;
        }
      }
      return true;
    }

  public void perform (int action) throws Exception {
    if (action== 6){
      try {
        byte [] message= new byte[MAX_MESSAGE_SIZE+ 20];
        int msgLen= ByteCodec.writeString(messageField.getString(), message, 0, "UTF-8");
        boolean [] selected= new boolean[recipientChoice.size()];
        recipientChoice.getSelectedFlags(selected);
        byte [] recipientBuf= new byte[400];
        int offset= 0;
        boolean sendDelay= false; // to prevent excessive speed in sending commands
        StringBuffer recipientsNames= new StringBuffer();
        // Cleared here and restored in finally, so validateSend refuses another send while this
        // one runs, even if it fails.
        ProtocolHandler.sessionOpen= false;
        ProtocolHandler.flagReady= false;
        MessageBatch batch= new MessageBatch(null, null, null, messageField.getString(), false);
        // i = -1 is the primary's turn, skipped when there is none. With primary A and ticked
        // entries 0 and 2, packets go to A, recipients[1] and recipients[3].
        for (int i= -1; i< selected.length; i++){
          if (i>= 0 && selected[i]== false) continue;// skip if not selected
          Buddy recipient;
          if (selected.length< recipients.size()){
            recipient= (Buddy)recipients.elementAt(i+ 1);// first recipient always selected
          }
          else if (i>= 0){
            recipient= (Buddy)recipients.elementAt(i);
          }
          else continue;// no primary recipient
          // A 1500 ms pause comes before every packet after the first.
          if (sendDelay){
            Thread.sleep(1500);
          }
          else sendDelay= true;
          // Each packet is the recipient's encoded screen name followed by the encoded message;
          // offset is reset afterwards so the next packet starts at byte 0.
          offset+= ByteCodec.writeString(recipient.screenName, recipientBuf, offset, "UTF-8");
          System.arraycopy(message, 0, recipientBuf, offset, msgLen);
          AppMain.network.buildPacket(66, action, recipientBuf, 0, offset+ msgLen, 0);
          batch.addRecipient(recipient.label, recipient.screenName);
          offset= 0;
        }
        // Only a batch with at least one recipient goes into the log.
        if (batch.nicknames.size()> 0){
          ProtocolHandler.messageLog.addEntry(batch);
        }
        AppMain.showScreen(ProtocolHandler.messageLog);
      }catch (Exception e){
        throw e;
      }
      finally {
        ProtocolHandler.sessionOpen= true;
      }
    }
  }
  
}
