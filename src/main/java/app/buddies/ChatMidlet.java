package app.buddies;

import app.chat.net.BaseMidlet;
import app.chat.net.EventQueues;
import app.ui.AppMain;

/**
 * Main MIDlet of the chat client.
 */
public class ChatMidlet extends BaseMidlet {

	/**
	 * The main screen, shared by the other screens.
	 */
	static BuddyListScreen startMenu;

	private int retryCount = 0;

	/**
	 * True if this MIDlet is being started for the first time.
	 */
	private boolean firstStart = false;

	public ChatMidlet() {
		startMenu = new BuddyListScreen();
		firstStart = true;
	}

	/**
	 * Starts this MIDlet.
	 */
	public void startApp() {
		// startApp runs again after every pause, but the splash screen is shown only on the first
		// call.
		if ( firstStart ) {
			AppMain.showScreen(new SplashScreen(startMenu));
			firstStart = !firstStart;
		}
	}

	/**
	 * Handles connection events and forwards other packets to the
	 * protocol handler.
	 */
	public void onEvent(int category, int id, int length, byte[] data) {
		switch(category) {
			case EventQueues.CHANNEL_PRESENCE:
				switch(id) {
					case EventQueues.CODE_WAIT:
						if (ProtocolHandler.statusView != null) {
							ProtocolHandler.statusView.setMessage("Connected");
						}
						break;
					case EventQueues.CODE_ERROR:
						AppMain.showAlertFrom("Information",
								"Server connection can't be established after retrying. Stopping...",
							startMenu, false);
						// Stop the poller if necessary.
						if ( AppMain.poller != null && AppMain.poller.isAlive() ) {
							// Posts the stop event and then blocks in join() until the poller
							// ends. If join throws, poller is left non-null.
							AppMain.engine.sendMessage(EventQueues.CHANNEL_PRESENCE,
								EventQueues.CHANNEL_CHAT, EventQueues.CODE_READY, null);
							try {
								if (ProtocolHandler.statusView != null)
									ProtocolHandler.statusView.stopTimer();
								AppMain.poller.join();
								AppMain.poller = null;
							}
							catch ( Exception x ) {
								// Ignored
							}
						}
						break;
					default:
						// Every other id of this category goes to the protocol handler; other categories
						// are ignored.
						if (startMenu.handler != null)
							startMenu.handler.dispatchPacket(id, data, length);
				}
			break;
		}
	}
}
