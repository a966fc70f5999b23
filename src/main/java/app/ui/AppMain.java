package app.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.ToneControl;
import javax.microedition.rms.RecordStore;

import app.chat.net.BaseMidlet;
import app.chat.net.EventQueues;
import app.chat.net.PollingThread;
import app.chat.ui.UiStrings;
import app.http.link.PacketChannel;

/**
 * Holds the app's global state, and every member is static. initialize must run before showScreen
 * or the alert methods, since they use display.
 */
public class AppMain {
	public static final String language="en";
	public static final String encoding="UTF-8";
	public static final int initialState = 0;
	public static final boolean debugMode = false;
	public static final boolean useCache = true;
	public static final boolean paused = false;

	public static final boolean musicOn = true;
	public static final boolean soundOn = true;
	public static final int startLevel = 1;
	public static final boolean fullScreen = true;
	public static final int maxEntries = 20;
	public static final int timeoutMillis = 10000;
	public static final String recordStoreName = "IMUSERS";
	public static final String mainImagePath = "res/img/main.png";
	public static TraceLogForm traceLogs = null;
	public static Image[] images;
 
	public static PollingThread poller;

	public static PacketChannel network;
	public static String serverHost = "wap.chat-server.example";
	public static String serverPort = "80";
	public static int screenWidth;
	public static int screenHeight;
	public static boolean colorScreen;
	public static int colorCount;

	public static boolean alertsEnabled=true;
	private static Player tonePlayer;
	private static boolean toneReady=true;
	
	
	public static BaseMidlet midlet;
	public static Display display;
	public static EventQueues engine=null;
	public static Displayable currentScreen = null;
	public static RecordStore recordStore = null;

	public static String phoneModel;
	public static String appVersion;
	public static String distributorCode;
	public static String[] patterns=new String[10];

	/**
	 * Copies the w-by-h rectangle at (x, y) by drawing the source at (-x, -y) on a new image. For
	 * example, x=11, y=0, w=14, h=14 copies source columns 11 to 24.
	 */
	public static Image cropImage(Image img, int x, int y, int w, int h) {
		Image tmp = Image.createImage(w, h);
		Graphics g = tmp.getGraphics();
		g.drawImage(img, -x, -y, Graphics.LEFT | Graphics.TOP);
		return tmp;
	}

	public static boolean initialize(BaseMidlet m) {
		int i;
		AppMain.midlet = m;
		display = Display.getDisplay(m);

		images = new Image[12];
		try {
			Image tmp = Image.createImage("/" + mainImagePath);
			Image tmpimage = Image.createImage(tmp.getWidth(), tmp.getHeight());
			Graphics tg = tmpimage.getGraphics();
			tg.drawImage(tmp, 0, 0, Graphics.LEFT | Graphics.TOP);

			// Index i of x, y, w and h is the rectangle for images[i]. The loop runs over
			// w.length, so all four arrays need 12 entries to match images.
			int[] x = { 0, 0, 0, 0, 0, 0, 11, 25, 0, 64, 40, 0 };
			int[] y = { 0, 11, 22, 33, 44, 55, 0, 0, 66, 0, 0, 93 };
			int[] w = { 11, 11, 11, 11, 11, 11, 14, 14, 11, 64, 20, 64 };
			int[] h = { 11, 11, 11, 11, 11, 11, 14, 14, 11, 128, 20, 35 };

			for (i = 0; i < w.length; ++i) {
				images[i] = cropImage(tmpimage, x[i], y[i], w[i], h[i]);
			}
		}
		catch (Exception e) {
		}

		try {
			// ToneControl sequence for the alert beep: version, tempo, resolution, notes
			byte[] melody = { (byte) 0xFE, 0x01, (byte) 0xFD, 0x1E, (byte) 0xFB, 0x00, 0x3c + 4, 0x04, 0x3c + 2, 0x04,
					0x3c, 0x04, 0x3c + 4, 0x04, 0x3c + 4, 0x04, 0x3c + 4, 0x04, 0x3c + 4, 0x04, (byte) 0xFF, 0x04,
					(byte) 0xFA, 0x00, (byte) 0xF9, 0x00 };

			tonePlayer = Manager.createPlayer("device://tone");
			// After the tone stops or reaches its end, the player is realized again and marked
			// ready, so the next alert can start it.
			tonePlayer.addPlayerListener(new PlayerListener() {
				public void playerUpdate(Player player, String event, Object eventData) {
					// "stopped" and "endOfMedia" are the PlayerListener STOPPED and END_OF_MEDIA
					// event names.
					if ("stopped".compareTo(event) == 0 || "endOfMedia".compareTo(event) == 0) {
						try {
							player.realize();
							toneReady = true;
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			tonePlayer.realize();
			((ToneControl) (tonePlayer.getControl("ToneControl"))).setSequence(melody);
		}
		catch (Exception e) {
		}
 

		colorScreen = display.isColor();
		colorCount = display.numColors();
		// This canvas is created only to read the screen size. images[0] is its corner and
		// images[10] its tile.
		BackgroundCanvas temp = new BackgroundCanvas(images[0], images[10]);
		screenWidth = temp.getWidth();
		screenHeight = temp.getHeight();

		// When a JAD or manifest attribute is missing, a fixed default is used instead.
		appVersion = m.getAppProperty("MIDlet-Version");
		if (appVersion == null)
			appVersion = "2.0";

		phoneModel = m.getAppProperty("phone-model");
		if (phoneModel == null)
			phoneModel = "Unknown";
		distributorCode = m.getAppProperty("distributor-code");
		if (distributorCode == null)
			distributorCode = "";
		if (m.getAppProperty("server-host") != null)
			serverHost = m.getAppProperty("server-host");
		if (m.getAppProperty("server-port") != null)
			serverPort = m.getAppProperty("server-port");

		// Reads pattern0 to pattern9. A missing one becomes "", so patterns never holds null.
		for (i = 0; i < 10; ++i) {
			patterns[i] = m.getAppProperty("pattern" + i);
			if (patterns[i] == null)
				patterns[i] = "";
		}

		engine=new EventQueues();
		engine.setListener(EventQueues.CHANNEL_CHAT, m);
		
		return true;
	}

	/**
	 * recordStore is set to null only when the close succeeds. The engine is reset either way.
	 */
	public static void closeRecordStore() {
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
				recordStore = null;
			}
			catch (Exception e) { }
		}
		if(engine!=null) {
			engine.reset();
		}
	}
	public static void showScreen(Displayable d) { display.setCurrent(d); }

	public static void showAlert(String title, String text, boolean sound){
		// Locks on the interned literal "en", which showAlertFrom also uses, so the two never
		// change the screen at the same time.
		synchronized(AppMain.language){
			Displayable current = display.getCurrent();
			// The alert is only shown over a ListScreen. On any other screen it is dropped without
			// notice.
			if ( !( current instanceof ListScreen )) return; 
			MessageForm mf = new MessageForm(current, title,text, UiStrings.CMD_OK);

			// toneReady is cleared before start and stays false until the listener sees the tone
			// stop, or start fails. That allows only one playback at a time.
			if (sound && alertsEnabled && toneReady) {
				toneReady = false;
				try { tonePlayer.start(); }
				catch (Exception e) {
					toneReady = true;
					e.printStackTrace();
				}
			}
			display.setCurrent(mf);
		}
	}


	/**
	 * Does nothing if a MessageForm is already current, so alerts never stack. Dismissing the
	 * alert returns to prev.
	 */
	public static void showAlertFrom(String title, String text, Displayable prev, boolean sound) {
		Displayable current;
		MessageForm mf = new MessageForm(prev, title, text, UiStrings.CMD_OK);

		synchronized (AppMain.language) {
			current = display.getCurrent();
			if (current instanceof MessageForm) return;
			display.setCurrent(mf);
		}
	}
	
}
