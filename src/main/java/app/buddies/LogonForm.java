/*
 * Collects a numeric home id of up to 10 digits and a password of up to 8 characters. Back returns
 * to the start menu. Submit, once validateForm passes, builds an Account that holds only the home
 * credentials, stores a new ProtocolHandler in REGISTER_MODE on the start menu and calls connect
 * on it.
 */
package app.buddies;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import app.chat.ui.UiStrings;
import app.ui.AppMain;

public class LogonForm extends Form implements CommandListener {

  TextField userIdField= new TextField("Palaver ID:", "", 10, TextField.NUMERIC);
  TextField passwordField= new TextField("Password:", "", 8, TextField.ANY | TextField.PASSWORD);

  private String errorMessage;

  public LogonForm(){
    super("Logon");
    append(userIdField);
    append(passwordField);
    setCommandListener(this);
    addCommand(UiStrings.CMD_BACK);
    addCommand(UiStrings.CMD_SUBMIT);
  }

  public void commandAction(Command command, Displayable screen) {
    if (command== UiStrings.CMD_BACK){
      AppMain.showScreen(ChatMidlet.startMenu);
    }
    else if (command== UiStrings.CMD_SUBMIT){
      if (validateForm()){
        Account account= new Account();
        account.ids[Account.SERVICE_HOME]= userIdField.getString();
        account.passwords[Account.SERVICE_HOME]= passwordField.getString();
        // The new handler replaces any previous one held by the start menu.
        ChatMidlet.startMenu.handler= new ProtocolHandler(ChatMidlet.startMenu, ProtocolHandler.REGISTER_MODE, account);
        ChatMidlet.startMenu.handler.connect();
      }
      else {
        AppMain.showAlertFrom("Error", errorMessage, this, false);
      }
    }
  }

  /**
   * The id must not be empty and the password must have at least 6 characters; with the field
   * limit, passwords of 6 to 8 characters pass.
   */
  private boolean validateForm(){
    if (userIdField.getString().length()== 0){
      errorMessage= "Please enter your user id";
      return false;
    }
    if (passwordField.getString().length()< 6){
      errorMessage= "Please key in your password, it must be over 6 characters";
      return false;
    }
    return true;
  }
  
}
