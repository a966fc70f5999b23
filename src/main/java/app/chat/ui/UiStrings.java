/*
 * Holds the chat client's fixed user-facing text, menu label arrays, help content and shared LCDUI
 * Command objects as static fields, with no methods or state beyond class initialisation. Screens
 * read these fields directly, so a change here alters the text or soft keys everywhere they are
 * used. The arrays are shared instances, so changing an element in place changes it for every
 * reader.
 */
package app.chat.ui;

import javax.microedition.lcdui.Command;

public class UiStrings {

    /* Small stuff */
    public static final String EMPTY = "";
    /**
     * Dialog titles; SYS_TITLE is the only one that is an abbreviation rather than a word.
     */
    public static final String ERROR_TITLE = "Error";
    public static final String WARNING_TITLE = "Warning";
    public static final String INFO_TITLE = "Information";
    public static final String SYS_TITLE = "SYS";
    public static final String SERVER_HOST = "im.quickchat.example";
    
    /**
     * Validation and prompt messages, each used whole with nothing added to it.
     */
    public static final String MSG_ENTER_USER_ID = "Please enter your user id";
    public static final String MSG_ENTER_LINK = "Please enter your link";
    public static final String MSG_USER_ID_EXISTS = "User id already exists";
    public static final String MSG_INVALID_EMAIL = "Please enter a valid email address";
    public static final String MSG_ENTER_NICKNAME = "Please enter your nickname";
    public static final String MSG_INVALID_NICKNAME = "Nickname can't have < or >";
    public static final String MSG_ENTER_PASSWORD = "Please key in your password, it must be over 6 characters";
    public static final String MSG_NEW_PASSWORD_LENGTH = "New password must be over 6 characters";
    public static final String MSG_PASSWORD_MISMATCH = "Please key in matching passwords";
    public static final String MSG_ACTION_IN_PROGRESS = "Last sent action in process";
    public static final String MSG_ENTER_MESSAGE = "Please enter message.";
    public static final String MSG_MESSAGE_TOO_LONG = "Please reduce message length.";
    public static final String MSG_SELECT_BUDDY = "Please select Buddy.";
    public static final String MSG_USER_CANCELLED = "User cancelled";
    public static final String MSG_NETWORK_BUSY = "Network busy";

    public static final String LABEL_REGISTER_NEW = "Register New";
    public static final String LABEL_LOGON = "Logon";
    public static final String LABEL_LINK_OPTIONS = "Link Options";    

    /**
     * The trailing space is part of the value, so appending a name gives, for example, "Send To "
     * + "Bob" = "Send To Bob"; trimming it would run the words together.
     */
    public static final String LABEL_SEND_TO = "Send To ";
    public static final String LABEL_FORWARD_TO = "Forward To ";
    public static final String LABEL_REMOVE_BUDDY = "Remove Buddy";

    public static final String LABEL_ADD = "Add";
    public static final String LABEL_REMOVE = "Remove";
    public static final String LABEL_DISCONNECT = "Disconnect";
    public static final String LABEL_CONNECT = "Connect";

    public static final String LABEL_ADD_BUDDY = "Add Buddy";
    public static final String LABEL_BUDDY_INFO = "Buddy Info";
    public static final String LABEL_EDIT_BUDDY = "Edit Buddy";
    public static final String LABEL_MORE_MENU = "More Menu";
    public static final String LABEL_HELP = "Help";
    public static final String LABEL_MY_DETAILS = "My Details";

    /**
     * This must stay above SETTINGS_MENU, because static fields are set in textual order and
     * SETTINGS_MENU reads elements 0 and 1 of this array while the class is being initialised.
     */
    public static final String[] ACCOUNT_MENU = {"Change Password", "Change Email"};

    public static final String APP_TITLE = "QuickChat (TM) Chat";
    public static final String BRAND_NAME = "QuickChat";
    public static final String NETWORK_ICQ = "ICQ";
    public static final String NETWORK_YAHOO = "Yahoo";
    public static final String NETWORK_MSN = "MSN";
    
    public static final String LABEL_MY_NAME = "My Name:";
    public static final String LABEL_NICKNAME = "Nickname:";
    public static final String LABEL_PASSWORD = "Password:";
    public static final String LABEL_PASSWORD_AGAIN = "Password Again:";
    public static final String LABEL_EMAIL = "Email Address:";
    /**
     * The leading space lets a network name go in front, giving a label of the form "<network>
     * ID:".
     */
    public static final String LABEL_ID = " ID:";
    public static final String LABEL_MESSAGE = "Message:";
    public static final String LABEL_ALSO_TO = "Also To:";
    public static final String LABEL_NEW_PREFIX = "New ";
    
    public static final String LABEL_LINK = "Link";

    /**
     * Unlike the constants around it, this array and the three below are not final, so the field
     * itself can be given a new array.
     */
    public static String[] MAIN_MENU = {"Register New", "Logon", "Subscribe", "Help",
      "Terms", "About", "Exit"};

    /**
     * Built by copying the two account labels plus "My Details" when the class loads, so its first
     * two entries match ACCOUNT_MENU at that moment; later changes to ACCOUNT_MENU elements do not
     * flow through.
     */
    public static String[] SETTINGS_MENU = {ACCOUNT_MENU[0], ACCOUNT_MENU[1], "My Details"};
    /**
     * EXTERNAL_NETWORKS repeats entries 1 to 3 of this array in the same order, so adding or
     * renaming a network means editing both.
     */
    public static String[] NETWORK_NAMES = {"QuickChat", "ICQ", "Yahoo", "MSN"};
    public static String[] EXTERNAL_NETWORKS = {"ICQ", "Yahoo", "MSN"};

    // Common Commands.
    public static final Command CMD_OK = new Command("Ok", Command.OK, 1);
    /**
     * Shared Command instances; in MIDP the type (OK, CANCEL, BACK, EXIT, SCREEN) guides where the
     * device places the key, and a lower priority number marks a more important command, so Ok and
     * Cancel at 1 rank ahead of the others at 3.
     */
    public static final Command CMD_CANCEL = new Command("Cancel", Command.CANCEL, 1);
    public static final Command CMD_SELECT = new Command("Select", Command.SCREEN, 3);
    public static final Command CMD_BACK = new Command("Back", Command.BACK, 3);
    public static final Command CMD_EXIT = new Command("Exit", Command.EXIT, 3);

    /**
     * Yes and No reuse the OK and CANCEL types so that devices map them to their usual confirm and
     * dismiss keys, but at priority 3 rather than 1.
     */
    public static final Command CMD_YES = new Command("Yes", Command.OK, 3);
    public static final Command CMD_NO = new Command("No", Command.CANCEL, 3);

    /**
     * Screen-specific actions all share type SCREEN and priority 3, so their relative order on the
     * device menu is left to the implementation.
     */
    public static final Command CMD_SEND = new Command("Send", Command.SCREEN, 3);
    public static final Command CMD_SUBMIT = new Command("Submit", Command.SCREEN, 3);
    public static final Command CMD_SEND_MSG = new Command("Send Msg", Command.SCREEN, 3);
    public static final Command CMD_FORWARD = new Command("Forward", Command.SCREEN, 3);
    public static final Command CMD_REPLY = new Command("Reply", Command.SCREEN, 3);
    public static final Command CMD_ADD_BUDDY = new Command("Add Buddy", Command.SCREEN, 3);
    public static final Command CMD_BUDDY_INFO = new Command("Buddy Info", Command.SCREEN, 3);
    public static final Command CMD_EDIT_BUDDY = new Command("Edit Buddy", Command.SCREEN, 3);
    public static final Command CMD_REMOVE_BUDDY = new Command("Remove Buddy", Command.SCREEN, 3);
    public static final Command CMD_VIEW = new Command("View", Command.SCREEN, 3);

    /**
     * Five rows, of which only row 3 has entries; the other rows give an empty choice list. The
     * last entry in row 3 is a "none" option, not a domain suffix, so code that appends the chosen
     * entry to an address must handle it separately.
     */
    public static final String[][] EMAIL_DOMAINS = {
        {}, {}, {}, {"@hotmail.com", "@msn.com", "@passport.net", "None above"}, {}};

    /**
     * Element [0][0] lists the 13 topic titles, and [1][i] is a one-element array holding the body
     * for title i. The two lists must keep the same length and order, or a title shows the wrong
     * body. The "##" markers and "\n" breaks in the bodies are stored as literal text.
     */
    public static final String[][][] HELP_TEXT = {
    {{"New user", "Existing user", "To change user", "Forget ID",
     "Web site", "Contact", "Msg Room", "Buddy List",
     "QuickChat", "Link to ICQ", "Link to Yahoo", "Link to MSN", "Audio Alert"}},
     {{"Click Register New and enter required info to register."},
      {"Click Logon to add your QuickChat User ID to this phone."},
      {"Delete QuickChat Chat from this phone and download a free copy via WAP from \n##2."},
      {"Send email to \n##4\n with Subject \"Retrieve ##5 ID\" using the same email address u have registered with QuickChat Chat."},
      {"User guides, rates, and Terms of Service are available at \n##1."},
      {"For support, email to \n##3,\n or send a QuickChat message to \"Support\" (after logon)."},
      {"Click Msg Room to view sent and received messages. To reply, forward, view a message, highlight the message and click the send button."},
      {"Click Buddy List to view the presence of your buddies. To Add Buddy, select Option->Add Buddy. To send message to a buddy, highlight the buddy and click the send button."},
      {"Change your password, email, and view your User ID under QuickChat."},
      {"Click ICQ. Enter your ICQ User ID and Password and select Option -> Send."},
      {"Click Yahoo. Enter your Yahoo User ID and Password and select Option -> Send."},
      {"Click MSN. Enter your MSN User ID and Password and select Option -> Send."},
      {"Click Audio Alert to turn on or off audio alert for new messages."}},
    };

    public static final String SUBSCRIBE_MESSAGE = "To subscribe, please visit web site \nhttp://www.quickchat.example";
    public static final String TERMS_MESSAGE = "By using this service, you agree that you have read and accepted the terms and conditions available at \nhttp://www.quickchat.example";
    /**
     * Main chat menu labels in display order; "Logout" is last.
     */
    public static final String[] CHAT_MENU = {"Msg Room", "Buddy List", "QuickChat", "ICQ", "MSN", "Yahoo",
     "Audio Alert", "Logout"};
    
    // Frequently used messages for easy reference.
    public static final String STATUS_TITLE = "Status";
    /**
     * Progress and status texts for the connect and logout flow.
     */
    public static final String MSG_LOGGING_OUT = "Logging out, please wait...";
    public static final String MSG_CONNECTING = "Connecting...";
    public static final String MSG_CONNECTED = "Connected";

    /**
     * Registration texts; MSG_REGISTER_FAILED_SUFFIX starts with a space and ends with a newline
     * so a network name goes before it and the reason after it.
     */
    public static final String MSG_SENDING_REGISTER = "Sending register request";
    // Registration stuff.
    public static final String MSG_REGISTER_FAILED = "Registration failed";
    public static final String MSG_REGISTER_OK = "Registration successful";
    public static final String MSG_REGISTER_FAILED_SUFFIX = " register failed:\n";

    /**
     * Logon texts, used in the same way as the registration group.
     */
    public static final String MSG_SENDING_LOGON = "Sending logon info";
    // Logon stuff
    public static final String MSG_LOGON_FAILED = "Logon failed";
    public static final String MSG_LOGON_OK = "Logon successfully";
    public static final String MSG_RECONNECTED = "You reconnected";
        
    // Buddy List stuff
    // Add Buddy related update msgs
    public static final String MSG_ADD_BUDDY_FAILED = "Add Buddy Failed:\nUnable to add ";
    /**
     * Completes MSG_ADD_BUDDY_FAILED once the buddy's name is put between them, as in "...Unable
     * to add " + name + " into your Buddy list".
     */
    public static final String MSG_INTO_BUDDY_LIST = " into your Buddy list";
    // Edit Buddy related update msg
    public static final String MSG_EDIT_BUDDY_FAILED = "Edit Buddy Failed:\n";
    public static final String MSG_EDIT_BUDDY_OK = "Edit Buddy Ok:\n";
    /**
     * Placed between the old and new buddy names after MSG_EDIT_BUDDY_OK or MSG_EDIT_BUDDY_FAILED.
     */
    public static final String MSG_CHANGED_TO = " has been changed to ";
    // Remove Buddy related update msg
    public static final String MSG_REMOVE_BUDDY_FAILED = "Remove Buddy Failed:\nCan't remove Buddy ";
    // User profile stuff
    public static final String MSG_USER_INFO_CHANGED = "User info changed";
    // Link stuff
    public static final String MSG_ADD_LINK_FAILED = "Add link failed:\n";
    public static final String MSG_ADD_LINK_OK = "Add link ok:\n";
    public static final String MSG_REMOVE_LINK_FAILED = "Remove link failed:\n";
    public static final String MSG_REMOVE_LINK_OK = "Remove link ok:\n";
    public static final String MSG_NOT_LOGGED_IN = "You haven't logged into ";

    public static final String MSG_BUDDY_ADD_SUBMITTED = "Request submitted. Your buddy will be added shortly.";
    
    /* Networks */
    public static final String[] STATUS_NAMES = {"Offline", "Online", "Busy", "Unknown"};
    /**
     * STATUS_NAMES above has four entries, so valid indexes run from 0 to 3; the suffix here
     * starts with a space and ends with a newline so a network name goes in front of it.
     */
    public static final String MSG_USER_SUFFIX = " user:\n";
    public static final String LABEL_BUDDY = "Buddy: ";
    public static final String MSG_SUBMITTED_SUFFIX = " is submitted.";

    /* Message Room Tab */
    public static final String[] MONTH_NAMES = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL",
      "AUG", "SEP", "OCT", "NOV", "DEC"};
    /**
     * MONTH_NAMES above starts with JAN at index 0, so a zero-based month such as
     * java.util.Calendar.MONTH can be used directly: 0 gives "JAN" and 11 gives "DEC".
     */
    public static final String MSG_NO_MESSAGES = "No messages";
    public static final String MSG_NO_BUDDIES = "No buddies found";
    /**
     * Leading and trailing spaces allow direct joining, for example LABEL_YOU + MSG_SAID + text
     * gives "You said: " followed by the text.
     */
    public static final String MSG_SAID = " said: ";
    public static final String LABEL_YOU = "You";
    public static final String MSG_REQUEST_SUBMITTED = "Request submitted.";

    /**
     * Both fields are constant expressions, so the compiler folds them into single strings; this
     * one becomes "Request submitted. You will be notified of status shortly.".
     */
    public static final String MSG_REQUEST_NOTIFY_STATUS = MSG_REQUEST_SUBMITTED + " You will be notified of status shortly.";
    public static final String MSG_REQUEST_LINK_DISCONNECT = MSG_REQUEST_SUBMITTED + " The link will be disconnected shortly.";

    /* Forms or large messages */
    public static final String MSG_MIN_CHARS_HINT = " (min 6 chars)";
    /**
     * Form prompt text shown alone; MSG_MIN_CHARS_HINT above begins with a space so it can be
     * appended to a field label.
     */
    public static final String MSG_REGISTER_INSTRUCTIONS = "To register, please fill up the following:";
    public static final String MSG_BUDDY_REMOVE_SUBMITTED = "Request submitted. Your buddy will be removed shortly.";

    /* Other stuff */
    public static final String MSG_SERVER_UNREACHABLE = "Server connection can't be established after retrying. Stopping...";
}// class
