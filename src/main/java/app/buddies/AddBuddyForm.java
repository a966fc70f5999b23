/*
 * Lets the user ask for a new buddy on one service. On Add, validateInput checks the id and
 * nickname and, through buildUserId, stores the buddy's full address in userId. perform then runs
 * on an ActionThread, sends the request packet and shows a confirmation. setIdFromAddress fills
 * the fields from an existing address; for MSN, the domain choice splits that address into id and
 * domain.
 */
package app.buddies;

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

public class AddBuddyForm extends Form implements CommandListener, ActionHandler {

  TextField nicknameField;
  TextField idField;
  ChoiceGroup networkChoice;

  private int service;
  private String errorMessage;
  private String userId;

  public AddBuddyForm(int service) {
    super("Add Buddy - "+ UiStrings.NETWORK_NAMES[service]);
    this.service= service;
    idField= new TextField(UiStrings.NETWORK_NAMES[this.service]+ " ID:", "", 30, 0);
    nicknameField= new TextField("Nickname:", "", 30, TextField.ANY);
    append(idField);
    // Home and ICQ ids are numeric and fall through to the no-domain case. Only MSN gets a domain
    // choice, whose last entry stands for a domain typed into the id itself; index 4 leaves
    // networkChoice null.
    switch (this.service){
      case Account.SERVICE_HOME:
      case Account.SERVICE_ICQ:
        idField.setConstraints(TextField.NUMERIC);
      case Account.SERVICE_YAHOO:// fall through
      case Account.SERVICE_MSN+ 1:
        networkChoice= null;
        break;
      case Account.SERVICE_MSN:
        networkChoice= new ChoiceGroup(null, Choice.EXCLUSIVE, UiStrings.EMAIL_DOMAINS[this.service], null);
        append(networkChoice);
        break;
    }
    append(nicknameField);
    addCommand(UiStrings.CMD_CANCEL);
    addCommand(new Command("Add", Command.SCREEN, 3));
    setCommandListener(this);
  }

  public void commandAction(Command command, Displayable form) {
    if (command== UiStrings.CMD_CANCEL){
      AppMain.showScreen(ProtocolHandler.buddyList);
    }
    else {
      if (validateInput()){
        new ActionThread(this, service).start();
      }
      else {
        AppMain.showAlertFrom("Error", errorMessage, this, false);
      }
    }
  }

  /**
   * The request starts with service+100 (for example 101 for ICQ), then the address with its host
   * suffix removed and '%' turned back into '@', then the nickname. Any failure is rethrown to the
   * ActionThread.
   */
  public void perform (int serviceId) throws Exception {
    byte [] message= new byte[250];
    int msgLen= 0;
    try {
      message[msgLen++]= (byte)(service+ 100);
      msgLen+= ByteCodec.writeString(Account.extractUserId(userId), message, msgLen, "UTF-8");
      msgLen+= ByteCodec.writeString(nicknameField.getString(), message, msgLen, "UTF-8");
      AppMain.network.buildPacket(66, 3, message, 0, msgLen, 0);
      AppMain.showScreen(new InfoForm(ProtocolHandler.buddyList, "Information", "Request submitted. Your buddy will be added shortly.", UiStrings.CMD_OK));
      return;
    }catch (Exception e){
      throw e;
    }
  }

  // builds the full address of the entered id for the selected service
  private String buildUserId (){
    // '@' in the typed id becomes '%', so the only '@' in the result separates the id from the
    // host; home ids get "@im.palaver.example" directly.
    StringBuffer userId= new StringBuffer(idField.getString().replace('@', '%'));
    switch (service){
      case Account.SERVICE_HOME:
        userId.append('@');
        userId.append("im.palaver.example");
        break;
      case Account.SERVICE_MSN:// MSN requires domain
        int domain= networkChoice.getSelectedIndex();
        if (domain!= networkChoice.size()- 1){ // the last choice means the domain is part of the entered id
          // The domain's '@' becomes '%' as well: id "bob" with a domain entry such as
          // "@example.com" becomes "bob%example.com" before the host is added.
          userId.append(UiStrings.EMAIL_DOMAINS[service][domain].replace('@', '%'));
        }
      // MSN falls into this case too, so it also gets '@', the lowercased network name, a dot and
      // the host.
      case Account.SERVICE_ICQ:
      case Account.SERVICE_YAHOO:
        userId.append('@');
        userId.append(UiStrings.NETWORK_NAMES[service].toLowerCase());
        userId.append('.');
        userId.append("im.palaver.example");
        break;
    }
    return userId.toString();
  }
  
  /**
   * Does nothing when the address has no user part. For home, ICQ and Yahoo, the id field gets the
   * extracted id unchanged.
   */
  public void setIdFromAddress (String address){
    String userId= null;
    if ((userId= Account.extractUserId(address))== null){
      return;// error extracting user id
    }
    switch (service){
      case Account.SERVICE_HOME:
      case Account.SERVICE_ICQ:
      case Account.SERVICE_YAHOO:
        idField.setString(userId);
        break;
      case Account.SERVICE_MSN:
        // try to match domain
        {
          System.out.println(userId.toLowerCase());
          int i;
          // Tries every domain except the last. On a lowercase suffix match, the id field gets the
          // part before the last '@' and that domain is selected. If nothing matches, i ends on
          // the last, catch-all entry and the full id is kept.
          for (i= 0; i< UiStrings.EMAIL_DOMAINS[service].length- 1; i++){
            System.out.println(UiStrings.EMAIL_DOMAINS[service][i]);
            if (userId.toLowerCase().endsWith(UiStrings.EMAIL_DOMAINS[service][i])){
              idField.setString(Account.extractUserId(userId));
              networkChoice.setSelectedIndex(i, true);
              return;
            }
          }
          idField.setString(userId);
          // failed to match domain, set network to others
          networkChoice.setSelectedIndex(i, true);
          break;
        }
    }
  }

  /**
   * Sets the userId field that perform reads, so it must run first. The duplicate check uses the
   * full built address, not the typed id.
   */
  private boolean validateInput (){
    userId= idField.getString();
    if (userId.length()<= 0) {
      errorMessage= "Please enter your user id";
      return false;
    }
    // userId can be changed here
    userId= buildUserId();
    if (ProtocolHandler.buddyList.findBuddy(userId)!= null){
      errorMessage= "User id already exists";
      return false;
    }
    // check the nickname
    if (nicknameField.getString().length()<= 0) {
      errorMessage = "Please enter your nickname";
      return false;
    }
    return true;
  }

}
