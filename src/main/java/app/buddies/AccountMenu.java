/*
 * Shows each settings menu entry as a list item; Back returns to the main menu and Select opens
 * the chosen setting.
 */
package app.buddies;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import app.chat.ui.UiStrings;
import app.ui.AppMain;
import app.ui.ListScreen;

public class AccountMenu extends ListScreen {

  public AccountMenu(){
    super(null, AppMain.images[10], AppMain.images[10], "");
    for (int i = 0; i < UiStrings.SETTINGS_MENU.length; i++) {
      addItem(new BuddyListItem(AppMain.images[8], UiStrings.SETTINGS_MENU[i]));
    }
    addCommand(UiStrings.CMD_BACK);
    addCommand(UiStrings.CMD_SELECT);
  }

  public void commandAction(Command command, Displayable list) {
    if (command== UiStrings.CMD_BACK){
      AppMain.showScreen(ProtocolHandler.mainMenu);
    }
    else
    if (command== UiStrings.CMD_SELECT){
      int index= selectedIndex;
      // Positions 1 and 2 open an AccountForm for that index, position 3 shows the user's details
      // without the password, and other positions do nothing.
      switch (index+ 1){
        case 1:
        case 2:
          AppMain.showScreen(new AccountForm(index));
          break;
        case 3:
          AppMain.showScreen(new InfoForm(ProtocolHandler.mainMenu, "My Details", ChatMidlet.startMenu.handler.userInfo.describe(false)));
          break;
      }
    }
  }

}
