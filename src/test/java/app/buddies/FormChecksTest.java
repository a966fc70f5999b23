/*
 * Runs the client without a server, so only the checks a form makes on its own input are reached.
 * The second test sets up a logged-on state by hand, then opens each form directly. That state is
 * a handler in logon mode with a home id, plus one offline buddy.
 */
package app.buddies;

import static app.ui.Phone.*;

import org.junit.Test;

import app.ui.AppMain;

/** The form checks that the job tests do not reach. */
public class FormChecksTest {

    /**
     * Presses the command, waits for the error form and dismisses it with Ok.
     */
    private static void refused(String command, String error) {
        fire(command);
        form(error);
        fire("Ok");
    }

    @Test
    public void registerAndLogonForms() throws Exception {
        start();
        fire("Ok");
        choose("Register New");
        refused("Submit", "Please enter your nickname");
        type("Nickname:", "a<b");
        refused("Submit", "Nickname can't have < or >");
        type("Nickname:", "ab");
        // Five characters are too short, and six pass on to the next check.
        type("Password: (min 6 chars)", "12345");
        refused("Submit", "Please key in your password, it must be over 6 characters");
        type("Password: (min 6 chars)", "123456");
        type("Password Again:", "123456");
        // An address with nothing before the '@' is refused.
        type("Email Address:", "@mail.example");
        refused("Submit", "Please enter a valid email address");
        fire("Back");
        choose("Logon");
        type("Password:", "123456");
        refused("Submit", "Please enter your user id");
    }

    @Test
    public void formsOfALoggedOnUser() throws Exception {
        start();
        Account account = new Account();
        account.ids[Account.SERVICE_HOME] = "1000";
        // Setting the handler directly lets the forms see a logged-on account without a server.
        ChatMidlet.startMenu.handler = new ProtocolHandler(ChatMidlet.startMenu, ProtocolHandler.LOGON_MODE, account);
        Buddy carol = new Buddy(AppMain.images[7], "Carol", "1001@im.palaver.example", Buddy.STATUS_OFFLINE);
        ProtocolHandler.buddyList.addItem(carol);

        AppMain.showScreen(new EditBuddyForm(carol));
        type("Nickname:", "");
        refused("Ok", "Please enter your nickname");

        AppMain.showScreen(new AccountForm(1));
        refused("Send", "Please key in your password, it must be over 6 characters");

        AppMain.showScreen(new LinkForm(Account.SERVICE_YAHOO, account));
        refused("Add Yahoo", "Please enter your link");

        AppMain.showScreen(new SendMessageForm(ProtocolHandler.messageLog, "forwarded"));
        refused("Send", "Please select Buddy.");
        // The same empty form now gets the in-process message instead of the buddy one, so the
        // session check comes first.
        ProtocolHandler.sessionOpen = false;
        refused("Send", "Last sent action in process");
    }
}
