package app.chat.net;

import app.ui.AppMain;
import javax.microedition.midlet.MIDlet;

public abstract class BaseMidlet extends MIDlet implements EventListener {
    /**
     * Creates a new BaseMidlet.
     */
    public BaseMidlet() {
        // Runs in the constructor, so AppMain has this midlet before the platform calls startApp.
        AppMain.initialize(this);    
    }// method

    /**
     * Stub overriding.
     */
    public void pauseApp() {
    }// method

    /**
     * Stops the program before it terminates.
     */
    public void destroyApp(boolean forceStop) {
        AppMain.closeRecordStore();
    }// method

    /**
     * Exits the application and frees resources.
     */
    public static void exitApp() {
        // AppMain.midlet must be set. The record store is closed before the platform is told, and
        // the reference is cleared last.
        AppMain.midlet.destroyApp(true);
        AppMain.midlet.notifyDestroyed();
        AppMain.midlet = null;
    }// method

    /**
     * Polls for messages.
     */
    public final void pollEvent() {
        // Same 10000-byte payload limit as the presence poller, read from CHANNEL_CHAT.
        byte[] data = new byte[10000];
        short[] info = new short[2];
        int    length;

        // retrieve the received event message
        length = AppMain.engine.receive(EventQueues.CHANNEL_CHAT, info, data);

        // validate the length
        if (length < 0)
            return;

        onEvent(info[0], info[1], length, data);

        info = null;
        data = null;
    }// method

    /**
     * Handles events.
     */
    public abstract void onEvent(int channel, int code, int length, byte[] data);

}// class
