/*
 * Starts the client with no server and checks the start menu and the screens it opens: the fixed
 * menu rows, the information forms, help topics and Exit.
 */
package app.buddies;

import static app.ui.Phone.*;
import static org.junit.Assert.*;

import java.util.List;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;

import app.ui.AppMain;

/** Jobs 1 to 4: the start menu and what it opens, with no server involved. */
public class StartMenuTest {

    private void startToMenu() throws Exception {
        // These properties feed the About form, which must show the version as V2.3 and the phone
        // model.
        start("MIDlet-Version: 2.3", "phone-model: TestPhone 9");
        fire("Ok");
        screen(BuddyListScreen.class);
    }

    @Test
    public void startShowsSplashThenStartMenu() throws Exception {
        startToMenu();
        assertEquals(List.of("Register New", "Logon", "Subscribe", "Help", "Terms", "About", "Exit"), rows());
    }

    @Test
    public void infoScreensAndAboutFromJad() throws Exception {
        startToMenu();
        choose("About");
        String about = form("About");
        assertTrue(about, about.contains("V2.3") && about.contains("TestPhone 9"));
        fire("Back");
        screen(BuddyListScreen.class);
        choose("Terms");
        assertTrue(form("Terms").contains("terms and conditions"));
        fire("Back");
        screen(BuddyListScreen.class);
        choose("Subscribe");
        assertTrue(form("Subscribe").contains("To subscribe"));
    }

    @Test
    public void helpTopicFillsPatternsAndBackWalksUp() throws Exception {
        startToMenu();
        choose("Help");
        HelpScreen topics = screen(HelpScreen.class);
        assertEquals(13, rows().size());
        choose("Contact");
        String text = form("For support");
        // A topic's text has its ## patterns filled in, here with the support address, and none
        // are left over.
        assertTrue(text, text.contains("support@chatpal.example") && !text.contains("##"));
        fire("Back");
        // Back from a topic returns to the same HelpScreen instance, and a second Back reaches the
        // start menu.
        assertSame(topics, screen(HelpScreen.class));
        fire("Back");
        screen(BuddyListScreen.class);
    }

    @Test
    public void exitClosesRecordStoreAndDestroysMidlet() throws Exception {
        startToMenu();
        // The store is kept before Exit sets AppMain.recordStore to null, so the test can check
        // that the store was closed.
        RecordStore store = AppMain.recordStore;
        choose("Exit");
        waitUntil(() -> AppMain.midlet == null, "the MIDlet to be destroyed");
        assertNull(AppMain.recordStore);
        assertThrows(RecordStoreNotOpenException.class, store::getNumRecords);
    }
}
