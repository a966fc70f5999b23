/*
 * Lists every network name; Back returns to the buddy list and Select opens an AddBuddyForm for
 * the chosen network.
 */
package app.buddies;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import app.chat.ui.UiStrings;
import app.ui.AppMain;
import app.ui.ListScreen;

public class BuddyServiceMenu extends ListScreen {

  public BuddyServiceMenu(){
    super(null, AppMain.images[10], AppMain.images[10], "");
    for (int i = 0; i < UiStrings.NETWORK_NAMES.length; i++) {
      addItem(new BuddyListItem(AppMain.images[8], UiStrings.NETWORK_NAMES[i]));
    }
    addCommand(UiStrings.CMD_BACK);
    addCommand(UiStrings.CMD_SELECT);
  }

  public void commandAction(Command command, Displayable list) {
    if (command== UiStrings.CMD_BACK){
      AppMain.showScreen(ProtocolHandler.buddyList);
    }
    else
    if (command== UiStrings.CMD_SELECT){
      int networkIndex= selectedIndex;
      // Index 0, the home network, is always allowed. An external network needs its loggedIn flag,
      // which Account.setLoggedIn keeps, to be true.
      if (networkIndex> 0 && ChatMidlet.startMenu.handler.userInfo.loggedIn[networkIndex]== false){
        AppMain.showAlertFrom("Error", "You haven't logged into "+ UiStrings.NETWORK_NAMES[networkIndex], this, false);
      }
      else {
        AppMain.showScreen(new AddBuddyForm(networkIndex));
      }
    }
  }

}
