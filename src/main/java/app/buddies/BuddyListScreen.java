/*
 * Shows the start menu and ties it to the shared account record store. The constructor opens the
 * store into AppMain.recordStore if needed, registers as its listener, lists every main menu
 * string and calls reload, which rebuilds the cached accounts and turns the top entry into a logon
 * item. Select dispatches on the position counted from the bottom, so the fixed bottom entries
 * keep their meaning whether or not reload dropped the top item. storeIfEmpty and updateRecord
 * write accounts back, which fires the listener and reloads.
 */
package app.buddies;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordListener;
import javax.microedition.rms.RecordStore;

import app.chat.ui.UiStrings;
import app.ui.AppMain;
import app.ui.ListItem;
import app.ui.ListScreen;

public class BuddyListScreen extends ListScreen implements RecordListener {
    private Vector records;
    ProtocolHandler handler = null;
    private int[] indexes;
    RegisterForm registerForm = null;
    LogonForm logonForm = null;

    public BuddyListScreen() {
        super(null, AppMain.images[10], AppMain.images[10], "");
        records = new Vector();
        // The store is static and shared, so it is opened only once; a failure leaves it null, and
        // reload then catches the error and tries again.
        if (AppMain.recordStore == null) {
            try {
                AppMain.recordStore = RecordStore.openRecordStore("IMUSERS", true);
                AppMain.recordStore.addRecordListener(this);
            }
            catch (Exception e) {
            }
        }
        
        for (int i = 0; i < UiStrings.MAIN_MENU.length; i++) {
            addItem(new BuddyListItem(AppMain.images[8], UiStrings.MAIN_MENU[i]));
        }
                                
        reload();
        addCommand(UiStrings.CMD_SELECT);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == UiStrings.CMD_SELECT) {                
            int size;
            int sel;
            String title;
            // Size, selection and title are read together under the list lock, since reload
            // changes the items under the same lock.
            synchronized (lock) {
                size = items.size();
                sel = selectedIndex;
                title = ((ListItem) items.elementAt(sel)).label;
            }
            // Only help and the two forms go through nextScreen; the other cases show their screen
            // or exit directly.
            Displayable nextScreen = null;
            // for items at the bottom of the list
            switch (size - sel) {
                case 1:
                    ChatMidlet.exitApp();
                    break;
                case 2: // version
                    AppMain.showScreen(new InfoForm(this, 
                        title,  
                        "ChatPal Client V" + AppMain.appVersion + "\n" + 
                        "(C) Copyright 2003\n" + 
                        "Acme Mobile Ltd\n" + 
                        "Build 20031218\n"
                        + AppMain.phoneModel));
                    break;
                case 3: // terms of use
                    AppMain.showScreen(new InfoForm(this, 
                        title, 
                        "By using this service, you agree " + 
                        "that you have read and accepted the " + 
                        "terms and conditions available at \n" + 
                        "http://www.chatpal.example"));
                    break;
                case 4: // help
                    nextScreen = new HelpScreen(this, 0, 0);
                    break;
                case 5: // subscribe
                    AppMain.showScreen(new InfoForm(this, 
                            title,
                            "To subscribe, please visit web site \n" + 
                            "http://www.chatpal.example"));
                    break;
                case 6: // logon/register
                case 7:
                    // With 7 items, index 0 gives 7 and opens the register form and index 1 gives
                    // 6 and opens the logon form; once reload has cut the list to 6, index 0 gives
                    // 6 and logs on at once with a copy of the first cached account, showing no
                    // screen here.
                    if (size == 6) // logon
                    {
                        ProtocolHandler p = new ProtocolHandler(ChatMidlet.startMenu, 
                            ProtocolHandler.LOGON_MODE, new Account((Account) records.elementAt(0)));
                        ChatMidlet.startMenu.handler = p;
                        p.connect();
                    }
                    else if ((size - sel) == 6) {
                        // Both forms are built on first use and reused afterwards, so what they
                        // hold persists between visits.
                        if (logonForm == null) {
                            logonForm = new LogonForm();
                        }
                        nextScreen = logonForm;
                    }
                    else // register
                    {
                        if (registerForm == null) {
                            registerForm = new RegisterForm();
                        }
                        nextScreen = registerForm;
                    }
                    break;
            }
            if (nextScreen != null) {
                AppMain.showScreen(nextScreen);
            }
        }
    }

    public void recordAdded(RecordStore recordStore, int recordId) {
        reload();
    }
    /**
     * Deletions do not trigger a reload, so the list keeps its current entries.
     */
    public void recordDeleted(RecordStore recordStore, int recordId) {
    }
    public void recordChanged(RecordStore recordStore, int recordId) {
        reload();
    }

    private void reload() {
        Account account = null;
        int numRecords = 0;
        records.removeAllElements();
        try {
            numRecords = AppMain.recordStore.getNumRecords();
            // A null filter and comparator enumerate all records in an order RMS leaves undefined;
            // inserting each at 0 reverses that order in records.
            RecordEnumeration enumeration = AppMain.recordStore.enumerateRecords(null, null, false);
            while (enumeration.hasNextElement()) {
                records.insertElementAt(new Account(enumeration.nextRecord()), 0);
            }
            enumeration.destroy();
        }
        catch (Exception e) {
            // On any read failure the store is reopened, the listener re-registered and the list
            // treated as empty; if reopening fails too, the method returns without repainting.
            try {
                AppMain.recordStore = RecordStore.openRecordStore("IMUSERS", true);
                AppMain.recordStore.addRecordListener(this);
                numRecords = 0;
            }
            catch (Exception e1) {
                return;
            }
        }
        if (numRecords > 0) {
            account = (Account) records.elementAt(0);
            synchronized (lock) {
                // The first menu entry is removed only while the list still has its full menu
                // length, so later reloads relabel the new top entry instead of removing another.
                if (items.size() == UiStrings.MAIN_MENU.length) {
                    removeItem((ListItem) items.elementAt(0));
                }
                if (account.nickname != null && account.nickname.length() > 0) {
                    updateItem(0, AppMain.images[4], "Logon - " + account.nickname);
                }
                else updateItem(0, AppMain.images[4], "Logon - " + account.ids[Account.SERVICE_HOME]);
            }

        }
        repaint();
    }
    
    /**
     * Adds the account only to an empty store; a null byte form raises a plain Exception, and a
     * successful add fires recordAdded and so reload.
     */
    public void storeIfEmpty(Account account) throws Exception {
        if (AppMain.recordStore.getNumRecords() == 0) {
            byte[] rec = account.toBytes();
            if (rec != null) {
                AppMain.recordStore.addRecord(rec, 0, rec.length);
            }
            else {
                throw new Exception();
            }
        }
    }

    public void updateRecord(Account account) throws Exception {
        // The cached first account takes the new email and nickname, and the full record is
        // written under record ID 1, the first ID the store hands out; the write fires
        // recordChanged.
        Account cached = (Account) records.elementAt(0);
        cached.email = account.email;
        cached.nickname = account.nickname;
        byte[] rec = account.toBytes();
        if (rec != null) {
            AppMain.recordStore.setRecord(1, rec, 0, rec.length);
        }
        else {
            throw new Exception();
        }
    }
}
