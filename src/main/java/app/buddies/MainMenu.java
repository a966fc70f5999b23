/*
 * Builds the main chat menu of eight items whose icons also show status. commandAction reads the
 * selected index under the list's lock and dispatches to the message log, the buddy list, account
 * settings, link forms for ICQ, MSN and Yahoo, an alert toggle, and a handler call. Rows 3 to 5
 * are the rows that Account.setLoggedIn updates, so their icons show the login state of each
 * service.
 */
package app.buddies;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import app.chat.ui.UiStrings;
import app.ui.AppMain;
import app.ui.ListScreen;

public class MainMenu extends ListScreen implements CommandListener {

  public MainMenu(){
    super(null, AppMain.images[9], AppMain.images[10], "");
    addItem(new BuddyListItem(AppMain.images[1], UiStrings.CHAT_MENU[0]));
    addItem(new BuddyListItem(AppMain.images[4], UiStrings.CHAT_MENU[1]));
    addItem(new BuddyListItem(AppMain.images[0], UiStrings.CHAT_MENU[2]));
    addItem(new BuddyListItem(AppMain.images[1], UiStrings.CHAT_MENU[3]));
    addItem(new BuddyListItem(AppMain.images[1], UiStrings.CHAT_MENU[4]));
    addItem(new BuddyListItem(AppMain.images[1], UiStrings.CHAT_MENU[5]));
    addItem(new BuddyListItem(AppMain.images[5], UiStrings.CHAT_MENU[6]));
    addItem(new BuddyListItem(AppMain.images[2], UiStrings.CHAT_MENU[7]));
    addCommand(UiStrings.CMD_SELECT);
  }

  public void commandAction (Command command, Displayable list) {
    int selectedItem;
    synchronized (lock){
      selectedItem= selectedIndex;
    }
    switch (selectedItem){
      case 0:// View Message
        ProtocolHandler.messageLog.scrollToEnd();
        AppMain.showScreen(ProtocolHandler.messageLog);
        // Viewing the log resets row 0 to the images[1] icon.
        updateItem(0, AppMain.images[1], null);
        break;
      case 1:
        AppMain.showScreen(ProtocolHandler.buddyList);
        break;
      case 2:// Account
        AppMain.showScreen(new AccountMenu());
        break;
      case 3:
        // Each link form receives the current handler's Account, so a handler must exist before
        // these rows are chosen.
        AppMain.showScreen(new LinkForm(Account.SERVICE_ICQ, ChatMidlet.startMenu.handler.userInfo)); // icq
        break;
      case 4:
        AppMain.showScreen(new LinkForm(Account.SERVICE_MSN, ChatMidlet.startMenu.handler.userInfo)); // MSN
        break;
      case 5:
        AppMain.showScreen(new LinkForm(Account.SERVICE_YAHOO, ChatMidlet.startMenu.handler.userInfo)); // yahoo
        break;
      case 6:
        // Row 6 shows images[5] while alerts are on and images[1] while they are off.
        AppMain.alertsEnabled= ! AppMain.alertsEnabled;
        if (AppMain.alertsEnabled){
          updateItem(6, AppMain.images[5], null);
        }
        else {
          updateItem(6, AppMain.images[1], null);
        }
        break;
      case 7:
        ChatMidlet.startMenu.handler.showAlert(null, true);
        break;
    }
  }
  
}
