/*
 * Runs the client side of a chat session. It queues requests through AppMain.network and turns
 * each reply packet into screen changes and into updates to the account, buddy list and message
 * log. connect shows a wait screen. If a polling thread is already running, it starts the logon
 * task at once; otherwise it starts a new poller, and a later type 188 reply stores the session
 * key and starts the task. Requests go out on ActionThreads that call perform with a state number.
 * The screens are static fields, so other classes in the package reach the current buddy list and
 * message log through them.
 */
package app.buddies;

import app.chat.net.EventQueues;
import app.chat.net.PollingThread;
import app.chat.ui.UiStrings;
import app.ui.AppMain;
import app.ui.ByteCodec;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

public class ProtocolHandler implements ActionHandler
{
   /**
    * Mode constants double as perform values: 1 sends logon or register, 3 sends packet type
    * 16. Two more states are bare numbers: 4 sends packet type 21, and 5 waits for the polling
    * thread to end.
    */
   public static final int LOGON_MODE =        1;
   /**
    * perform has no case for this value. Any mode other than LOGON_MODE leaves registered false,
    * so the first successful logon stores the account.
    */
   public static final int REGISTER_MODE =     2;
   public static final int CONNECT_MODE =      3;

   /**
    * Stays false until a success logon reply has stored the account through the start menu. It
    * starts true in logon mode.
    */
   private boolean registered;
   /**
    * This screen is the back target of every InfoForm built by showAlert. It is shown again after
    * logout when no alert is pending.
    */
   private Displayable startScreen;
   /**
    * Tells the first successful logon, which drops the start menu's logon and register forms,
    * apart from later ones, which log a reconnect line.
    */
   private boolean firstLogon;
   static MainMenu mainMenu;
   static BuddyList buddyList;
   static MessageList messageLog;
   /**
    * Wait screen for the current connect. It is set to null once logon succeeds, which is why
    * every use checks for null.
    */
   static WaitScreen statusView;
   static boolean sessionOpen;
   /**
    * Set true at construction and by a type 106 reply. Nothing in this class clears it.
    */
   static boolean flagReady;
   /**
    * Copied into the account only on a success reply of type 113. Both pending values are cleared
    * on either outcome.
    */
   String pendingPassword;
   String pendingEmail;
   Account userInfo;
   /**
    * InfoForm that receives its OK command once the polling thread has ended. When it is null,
    * state 5 shows the start screen instead.
    */
   InfoForm alert;

   /**
    * Replaces the static main menu, buddy list and message log, so each new handler begins with a
    * fresh session view.
    */
   public ProtocolHandler(Displayable screen, int mode, Account info)
   {
      startScreen = screen;
      userInfo = info;
      mainMenu = new MainMenu();
      buddyList = new BuddyList();
      messageLog = new MessageList();
      pendingPassword = null;
      pendingEmail = null;
      sessionOpen = true;
      flagReady = true;
      firstLogon = true;
      alert = null;
      if (mode == LOGON_MODE)
         registered = true;
      else
         registered = false;
   }
   
   /**
    * A null message shows a logging-out notice. With a live poller, the poller gets a ready event
    * on the chat channel, and state 5 waits for the poller to end on another thread before
    * enabling OK. Without a live poller, OK is added at once.
    */
   public void showAlert(String message, boolean closeAfter)
   {
      if (statusView != null)
         statusView.stopTimer();

      if (message != null)
         alert = new InfoForm(startScreen, "Information", message, null);
      else
         alert = new InfoForm(startScreen, "", "Logging out, please wait...", null);

      AppMain.showScreen(alert);

      if (AppMain.poller != null && AppMain.poller.isAlive())
      {
         AppMain.poller.onEvent(EventQueues.CHANNEL_CHAT, EventQueues.CODE_READY, 0, null);

         new ActionThread(this, 5).start();
      }
      else
      {
         alert.addCommand(UiStrings.CMD_OK);
      }

      // Clearing alert here means state 5 switches to the start screen instead of adding OK to
      // this form.
      if (closeAfter)
         alert = null;
   }

   // ActionHandler interface.

   public void perform(int state) throws Exception
   {
      // Runs on an ActionThread. Unknown states, including REGISTER_MODE, fall through and do
      // nothing.
      switch (state)
      {
      case LOGON_MODE:
         sendLogonRequest();
         break;

      case CONNECT_MODE:
         AppMain.network.buildPacket(66, 16, null, 0, 0, 0);
         break;

      case 4:
         AppMain.network.buildPacket(66, 21, null, 0, 0, 0);
         break;

      // Blocks until the polling thread ends. It then detaches the poller from the presence
      // channel and drops the reference, so the next connect starts a new poller.
      case 5:
         try
         {
            AppMain.poller.join();
         }
         catch (Exception exception)
         {
            // Ignore exception.
         }

         AppMain.engine.clearListener(EventQueues.CHANNEL_PRESENCE, AppMain.poller);
         AppMain.poller = null;

         if (null != alert)
         {
            alert.addCommand(UiStrings.CMD_OK);
            alert = null;
         }
         else
         {
            AppMain.showScreen(startScreen);
         }
         break;
      }
   }

   public void startBackgroundTask()
   {
      new ActionThread(this, LOGON_MODE).start();
   }

   private void sendLogonRequest() throws Exception
   {
      int size, protocol;
      byte[] buffer = new byte[350];

      // An empty first id means no account yet. A register request is sent instead, and its reply
      // fills the home id and retries.
      if (userInfo.ids[Account.SERVICE_HOME] == null || userInfo.ids[Account.SERVICE_HOME].length() == 0)
      {
         if (statusView != null)
            statusView.setMessage("Sending register request");

         size = buildRegisterPacket(buffer);
         protocol = 12;
      }
      else
      {
         if (statusView != null)
            statusView.setMessage("Sending logon info");

         size = buildLogonPacket(buffer);
         protocol = 1;
      }

      AppMain.network.buildPacket(66, protocol, buffer,
         0, size, 0);

      // sendLogonRequest sets state 2 after queuing the packet. handleServerName sets state 1 just
      // before starting this task.
      AppMain.network.state = 2;
   }

   public void connect()
   {
      // Each connect creates a new wait screen, and the logon and register paths report their
      // progress on it.
      statusView = new WaitScreen();
      AppMain.showScreen(statusView);

      if (AppMain.poller != null && AppMain.poller.isAlive())
      {
         // With a live poller the logon goes out at once. Otherwise the logon waits for
         // handleServerName to start the task.
         startBackgroundTask();
      }
      else
      {
         if (statusView != null)
            statusView.setMessage("Connecting...");

         // Create a new thread.
         AppMain.poller = new PollingThread();

         // Start the new thread.
         AppMain.poller.start();
      }
   }

   // Packet building routines.

   private int buildLogonPacket(byte[] data)
   {
      // Layout is the short 100, the home id, the home password, and then four bytes of 100.
      // Everything must fit in the 350-byte buffer that sendLogonRequest passes in.
      int i, pos;

      pos = 0;
      ByteCodec.writeShort((short)100, data, pos);
      pos += 2;
      pos += ByteCodec.writeString(userInfo.ids[Account.SERVICE_HOME], data, pos, "UTF-8");
      pos += ByteCodec.writeString(userInfo.passwords[Account.SERVICE_HOME], data, pos, "UTF-8");

      for (i = 1; i < 5; i++)
         data[pos++] = 100;
      
      return pos;
   }

   private int buildRegisterPacket(byte[] data)
   {
      // Fields are written as nickname, home password, then email. The returned byte count becomes
      // the payload length in sendLogonRequest.
      int pos = 0;
 
      pos += ByteCodec.writeString(userInfo.nickname, data, pos, "UTF-8");
      pos += ByteCodec.writeString(userInfo.passwords[Account.SERVICE_HOME], data, pos, "UTF-8");
      pos += ByteCodec.writeString(userInfo.email, data, pos, "UTF-8");
      return pos;
   }

   // Reply dispatch routine.

   public void dispatchPacket(int type, byte[] data, int length)
   {
      // Handlers always parse from index 0, and length is never read. Unknown types are ignored.
      // Any exception, from a bad status byte or a short packet, drops the packet silently.
      try
      {
      switch (type)
      {
      case 101:
         handleLogonReply(data, length);
         break;

      case 103:
         handleAddBuddyReply(data, length);
         break;

      case 105:
         handleBuddyStatus(data, length);
         break;

      case 106:
         markReady(data, length);
         break;

      case 108:
         handleRemoveBuddyReply(data, length);
         break;

      case 110:
         handleMessage(data, length);
         break;

      case 111:
         handleIncomingMessage(data, length);
         break;

      case 112:
         handleRegisterReply(data, length);
         break;

      case 113:
         handleUserInfoReply(data, length);
         break;

      case 116:
         handleLinkList(data, length);
         break;

      case 117:
         handleAddLinkReply(data, length);
         break;

      case 118:
         handleRemoveLinkReply(data, length);
         break;

      case 121:
         handleUserInfo(data, length);
         break;

      case 122:
         handleEditBuddyReply(data, length);
         break;

      case 188:
         handleServerName(data, length);
         break;
      }
      }
      catch (Exception e)
      {
         // Ignore exception.
      }
   }

   // Individual packet handlers.

   private void handleLogonReply(byte[] data, int length) throws Exception
   {
      // The first byte is the status. Status 100 carries a length-prefixed reason, which is passed
      // to showAlert. Status 101 opens the main menu, sends packet 16 through state 3, rebuilds
      // the buddy list and reads the buddy entries. Any other value throws, and the packet is
      // dropped.
      int i, pos, len, nameLen;
      String name, prop;

      pos = 0;

      if (statusView != null)
         statusView.stopTimer();

      switch (data[pos++])
      {
      case 100:
         if (statusView != null)
            statusView.setMessage("Logon failed");

         // Lengths are one unsigned byte, so each string is at most 255 bytes. For example, the
         // byte 0xC8 gives 200, not -56.
         len = data[pos++] & 0xFF;
         showAlert(
            ByteCodec.readString(data, pos, len, "UTF-8"), false);
         break;

      case 101:
         if (statusView != null)
            statusView.setMessage("Logon successfully");

         if (registered == false)
         {
            try
            {
               // If storing fails, registered stays false, so the next successful logon tries to
               // store the account again.
               ChatMidlet.startMenu.storeIfEmpty(userInfo);
               registered = true;
            }
            catch (Exception exception)
            {
               // Ignore exception.
            }
         }

         AppMain.showScreen(mainMenu);
         statusView = null;

         new ActionThread(this, CONNECT_MODE).start();

         // Start with an empty buddy list.
         buddyList = new BuddyList();

         if (!firstLogon)
         {
             // reconnect, do not initialize options screen & info screen
             messageLog.addMessage(null, null, null, "You reconnected", true);
         }
         else
         {
             ChatMidlet.startMenu.logonForm = null;
             ChatMidlet.startMenu.registerForm = null;
             firstLogon = false;
         }

         // A count byte comes first. Each entry then holds a name and a property string, each with
         // its own length byte. pos must move past each string before the next length is read.
         for (len = data[pos++] & 0xFF, i = 0; i < len; i++)
         {
            nameLen = data[pos++] & 0xFF;
            name = ByteCodec.readString(data, pos, nameLen, "UTF-8");
            pos += nameLen;
            nameLen = data[pos++] & 0xFF;
            prop = ByteCodec.readString(data, pos, nameLen, "UTF-8");
            pos += nameLen;

            // Entries whose property is empty or contains "/registered" are not listed.
            // handleBuddyStatus treats "/registered" names as linked services, not as buddies.
            if (-1 == prop.indexOf("/registered") && prop.length() > 0)
               buddyList.addBuddy(name, prop);
         }
         break;

      default:
         throw new Exception();
      }
   }

   private void handleAddBuddyReply(byte[] data, int length) throws Exception
   {
      int pos, len;
      String name, screenName;

      pos = 0;

      switch (data[pos++])
      {
      case 100:
         len = data[pos++] & 0xFF;
         name = ByteCodec.readString(data, pos, len, "UTF-8");

         AppMain.showAlert(
            "Error",
            "Add Buddy Failed:\nUnable to add " + name
            + " into your Buddy list", false);
         break;

      case 101:
         len = data[pos++] & 0xFF;
         name = ByteCodec.readString(data, pos, len, "UTF-8");
         pos += len;
         len = data[pos++] & 0xFF;
         screenName = ByteCodec.readString(data, pos, len, "UTF-8");
         pos += len;

         // Adding only when the screen name is absent keeps a repeated success reply from adding a
         // duplicate row.
         if (buddyList.findBuddy(screenName) == null)
            buddyList.addBuddy(name, screenName);

         break;

      default:
         throw new Exception();
      }
   }

   private void handleEditBuddyReply(byte[] data, int length) throws Exception
   {
      int pos, len;
      String nick, name;

      pos = 0;
      switch (data[pos++])
      {
      case 100:
         len = data[pos++] & 0xFF;
         name = ByteCodec.readString(data, pos, len, "UTF-8");

         AppMain.showAlert("Error",
            "Edit Buddy Failed:\n" + name, false);
         break;

      case 101:
         len = data[pos++] & 0xFF;
         name = ByteCodec.readString(data, pos, len, "UTF-8");
         pos += len;
         len = data[pos++] & 0xFF;
         nick = ByteCodec.readString(data, pos, len, "UTF-8");
         pos += len;

         // An empty nickname, or a name not in the list, changes nothing and shows no message.
         if (nick.length() > 0)
         {
            Buddy buddy;
            
            buddy = buddyList.findBuddy(name);
            
            if (null != buddy)
            {
              String old;
              
              old = buddy.label;
              buddy.label = nick;

              buddyList.repaint();

              AppMain.showAlert("Information",
                 "Edit Buddy Ok:\n" + old + " has been changed to " + nick, false);
            }
         }
         break;

      default:
         throw new Exception();
      }
   }

   /**
    * Reads the name, a status byte, the nickname and one trailing length byte. Status 101 means
    * online, and any other value means offline.
    */
   private void handleBuddyStatus(byte[] data, int length) throws Exception
   {
      int pos, len;
      String buddy, nick;
      int status;

      pos = 0;
      len = data[pos++] & 0xFF;
      buddy = ByteCodec.readString(data, pos, len, "UTF-8");
      pos += len;
      status = data[pos++];
      len = data[pos++] & 0xFF;
      nick = ByteCodec.readString(data, pos, len, "UTF-8");
      pos += len;
      len = data[pos++] & 0xFF;

      if (-1 != buddy.indexOf("/registered"))
      {
         String serviceName;
         boolean logged;

         // The service name is the text before the first dot, so "svc.host/registered" gives
         // "svc". A name without a dot throws here, and the packet is dropped.
         serviceName = buddy.substring(0, buddy.indexOf("."));
         logged = ((status & 0xFF) == 101);

         // This is a linked user, set presence.
         if (userInfo.setLoggedIn(serviceName, logged))
         {
         }
      }
      else
      {
         int presence;

         presence = (status & 0xFF) == 101 ? Buddy.STATUS_ONLINE : Buddy.STATUS_OFFLINE;
         buddyList.updateBuddy(buddy, presence, nick);
      }
   }

   private void markReady(byte[] data, int length)
   {
      // The reply content is not read.
      if (!flagReady)
         flagReady = true;
   }

   private void handleRemoveBuddyReply(byte[] data, int length) throws Exception
   {
      int pos, len, status;
      String buddy;

      pos = 0;
      // The status is a signed byte. Since 100 and 101 fit in a byte, the switch matches them
      // without masking.
      status = data[pos++];
      len = data[pos++] & 0xFF;
      buddy = ByteCodec.readString(data, pos, len, "UTF-8");

      switch (status)
      {
      case 100:
         AppMain.showAlert("Warning",
            "Remove Buddy Failed:\nCan't remove Buddy " + buddy, false);
         break;

      case 101:
         buddyList.removeBuddy(buddy);
         break;

      default:
         throw new Exception();
      }
   }

   /**
    * Sender, resource and text each carry a one-byte length. An empty sender or resource becomes
    * null. Messages with a sender are logged and alerted under the sender's nickname; others
    * appear under "Information".
    */
   private void handleMessage(byte[] data, int length) throws Exception
   {
      int pos, len;
      String from, resource, nick, message, text;

      pos = 0;
      len = data[pos++] & 0xFF;
      from = null;

      if (len > 0)
         from = ByteCodec.readString(data, pos, len, "UTF-8");

      // pos advances by len even when len is 0, so an empty field uses only its length byte.
      pos += len;

      len = data[pos++] & 0xFF;
      resource = null;
      if (len > 0)
         resource = ByteCodec.readString(data, pos, len, "UTF-8");

      pos += len;
      len = data[pos++] & 0xFF;
      message = ByteCodec.readString(data, pos, len, "UTF-8");
      pos += len;

      // The resource tag goes only into the alert text. The log receives the resource as a
      // separate argument.
      if (resource != null)
         text = "[" + resource + "]" + message;
      else
         text = message;

      if (from != null)
      {
         nick = buddyList.getNickname(from);

         // No friendly name found, try to extract the user id.
         if (from == nick)
         {
            if ((nick = Account.extractUserId(from)) == null)
               nick = from;
         }

         messageLog.addMessage(nick, from, resource, message, true);
         AppMain.showAlert(nick, text, true);
      }
      else
      {
         messageLog.addMessage(null, null, resource, message, true);
         AppMain.showAlert("Information", text, true);
      }
   }

   private void handleRegisterReply(byte[] data, int length) throws Exception
   {
      int pos, len;
      String name;

      pos = 0;
      len = data[pos++] & 0xFF;
      name = ByteCodec.readString(data, pos, len, "UTF-8");
      pos += len;

      // The status byte follows the name. For example, the name "bob" gives a length of 3, the
      // name at indexes 1 to 3 and the status at index 4.
      switch (data[pos++])
      {
      case 100:
         if (statusView != null)
            statusView.setMessage("Registration failed");

         len = data[pos++] & 0xFF;
         showAlert(name + " register failed:\n"
            + ByteCodec.readString(data, pos, len, "UTF-8"), false);
         break;

      case 101:
         if (statusView != null)
            statusView.setMessage("Registration successful");

         // An empty name keeps the nickname the user entered.
         if (name.length() > 0)
            userInfo.nickname = name;

         len = data[pos++] & 0xFF;
         userInfo.ids[Account.SERVICE_HOME] = ByteCodec.readString(data, pos, len, "UTF-8");

         // The home id is now set, so the restarted task sends a logon rather than another register.
         startBackgroundTask();
         break;

      default:
         throw new Exception();
      }
   }

   private void handleIncomingMessage(byte[] data, int length) throws Exception
   {
      int pos, len;
      String email, nickname, message;
      Displayable screen;

      pos = 0;

      // Only status 100 is accepted. It carries an email, a nickname and a message, and opens a
      // ConfirmForm that returns to the current screen.
      switch (data[pos++])
      {
      case 100:
         len = data[pos++] & 0xFF;
         email = ByteCodec.readString(data, pos, len, "UTF-8");
         pos += len;

         len = data[pos++] & 0xFF;
         nickname = ByteCodec.readString(data, pos, len, "UTF-8");
         pos += len;

         len = data[pos++] & 0xFF;
         message = ByteCodec.readString(data, pos, len, "UTF-8");

         screen = AppMain.display.getCurrent();

         /*
          * Use Buddy List as screen if destination is an
          * Alert.
          */
         if (screen instanceof Alert)
            screen = buddyList;

         // A known buddy is shown by its stored nickname.
         if (null != buddyList)
         {
            Buddy buddy = buddyList.findBuddy(email);

            if (buddy != null)
               nickname = buddy.label;
         }

         AppMain.showScreen(new ConfirmForm(email, nickname, message, screen));
         return;

      default:
         throw new Exception();
      }
   }

   private void handleUserInfoReply(byte[] data, int length) throws Exception
   {
      int pos, len;
      String message;

      pos = 0;

      switch (data[pos++])
      {
      // Failure discards the pending values, so the account keeps its old email and password.
      case 100:
         len = data[pos++] & 0xFF;
         message = ByteCodec.readString(data, pos, len, "UTF-8");
         pendingEmail = null;
         pendingPassword = null;
         AppMain.showAlert("Error", message, false);
         break;

      case 101:
         if (pendingEmail != null)
         {
            userInfo.email = pendingEmail;
            pendingEmail = null;
         }

         if (pendingPassword != null)
         {
            userInfo.passwords[Account.SERVICE_HOME] = pendingPassword;
            pendingPassword = null;
         }

         // Save the changed account.
         ChatMidlet.startMenu.updateRecord(userInfo);

         AppMain.showAlert("Information",
            "User info changed", false);
         break;

      default:
         throw new Exception();
      }
   }

   private void handleLinkList(byte[] data, int length) throws Exception
   {
      int i, pos, len;

      pos = 0;

      // No nickname yet, so request the user info.
      if (userInfo.nickname == null || userInfo.nickname.length() == 0)
         new ActionThread(this, 4).start();

      // Slots 1 to 4 of ids arrive in order, each starting with a status byte. Status 101 is
      // followed by a length-prefixed id; status 100 stands alone and clears the slot. Index 0 is
      // not read here.
      for (i = 1; i < 5; i++)
      {
         switch (data[pos++])
         {
         case 101:
            len = data[pos++] & 0xFF;
            userInfo.ids[i] = ByteCodec.readString(data, pos, len, "UTF-8");
            pos += len;
            break;

         case 100:
            userInfo.ids[i] = null;
            break;

         default:
            throw new Exception();
         }
      }
   }

   private void handleAddLinkReply(byte[] data, int length) throws Exception
   {
      int i, pos, len;
      String reason;

      pos = 0;
      // The first byte is 100 plus the slot index, so 102 selects slot 2. On success the pending
      // alias becomes the id and is cleared. On failure the slot is emptied and the reason is
      // shown.
      i = (data[pos++] & 0xFF) - 100;

      switch (data[pos++])
      {
      case 101:
         // A success reply with no pending alias changes nothing and shows no message.
         if (userInfo.aliases[i] != null)
         {
            userInfo.ids[i] = userInfo.aliases[i];
            userInfo.aliases[i] = null;
            AppMain.showAlert("Information",
               "Add link ok:\n" + userInfo.ids[i], false);
         }
         break;

      case 100:
         userInfo.ids[i] = null;
         len = data[pos++] & 0xFF;
         reason = ByteCodec.readString(data, pos, len, "UTF-8");
         AppMain.showAlert("Error",
            "Add link failed:\n" + reason, false);
         break;

      default:
         throw new Exception();
      }
   }

   private void handleRemoveLinkReply(byte[] data, int length) throws Exception
   {
      int pos, len;
      String reason;
      int i;

      pos = 0;
      // The slot uses the same encoding as in handleAddLinkReply, 100 plus the index.
      i = (data[pos++] & 0xFF) - 100;

      switch (data[pos++])
      {
      case 101:
         if (userInfo.ids[i] != null)
            AppMain.showAlert("Information",
               "Remove link ok:\n" + userInfo.ids[i], false);

         // The slot is cleared on success whether or not it was set, so a repeated reply only
         // skips the message.
         userInfo.ids[i] = null;
         break;

      case 100:
         len = data[pos++] & 0xFF;
         reason = ByteCodec.readString(data, pos, len, "UTF-8");
         AppMain.showAlert("Error",
            "Remove link failed:\n" + reason, false);
         break;

      default:
         throw new Exception();
      }
   }

   private void handleServerName(byte[] data, int length) throws Exception
   {
      // The payload is a one-byte length followed by the key from index 1. Network state 1 is set
      // before the logon task starts, and sendLogonRequest then moves it to 2.
      AppMain.network.sessionKey = ByteCodec.readString(data, 1, data[0] & 0xFF, "UTF-8");
      AppMain.network.state = 1;
      startBackgroundTask();
   }

   private void handleUserInfo(byte[] data, int length) throws Exception
   {
      int pos, len;

      pos = 0;
      // Email and nickname each carry a length byte, and both overwrite the account before the
      // record is saved. This is how the nickname requested through state 4 in handleLinkList
      // arrives.
      len = data[pos++] & 0xFF;
      userInfo.email = ByteCodec.readString(data, pos, len, "UTF-8");
      pos += len;
      len = data[pos++] & 0xFF;
      userInfo.nickname = ByteCodec.readString(data, pos, len, "UTF-8");
      ChatMidlet.startMenu.updateRecord(userInfo);
   }
}
