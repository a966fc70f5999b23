package app.buddies;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.chat.ui.UiStrings;
import app.ui.AppMain;
import app.ui.BackgroundCanvas;

/**
 * This class is used to give an visual indication to the user that the client
 * is waiting for the server to respond to something.
 */
public class WaitScreen extends BackgroundCanvas implements CommandListener {

	public static final int TIMEOUT_TICKS = 120;

	private Timer timer;

	private int ticks = 0;

	private int angle = -45;

	private String message = "";

	private Font font;

	private int circleX, circleY;

	private class Ticker extends TimerTask {

		public void run() {
			// The timer fires once a second after a one-second delay, so the timeout is hit on the
			// tick after ticks passes 120, roughly two minutes after construction.
			if ( ticks > TIMEOUT_TICKS ) {
				showError("Network busy");
			}
			else {
				ticks++;
				// The wedge advances 45 degrees per tick and wraps modulo 360, cycling through
				// eight positions (0, 45, ..., 315).
				angle = angle + 45;
				angle %= 360;
				// Only the 28x28 circle area is repainted; paint() recognises this partial repaint
				// by its clip origin.
				repaint(circleX, circleY, 28, 28);
			}
		}
	}

	/**
	 * Constructs a new wait screen.
	 */
	public WaitScreen() {
		super(AppMain.images[9], AppMain.images[10]);

		// Subtraction binds tighter than the shift, so this is (width - 28) / 2. For example,
		// width 176 gives 74, which centres the 28-pixel circle.
		circleX = AppMain.screenWidth - 28 >> 1;
		circleY = AppMain.screenHeight - 28 >> 1;

		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		setCommandListener(this);
		addCommand(UiStrings.CMD_CANCEL);

		timer = new Timer();
		timer.schedule(new Ticker(), 1000, 1000);
	}

	/**
	 * Receives command events.
	 */
	public void commandAction(Command cmd, Displayable screen) {
		if ( cmd == UiStrings.CMD_CANCEL ) {
			showError("User cancelled");
		}
	}

	/**
	 * Sets the message to display.
	 */
	public void setMessage(String message) {
		this.message = message;
		repaint();
	}

	/**
	 * Stops the wait timer.
	 */
	public void stopTimer() {
		timer.cancel();
	}

	/**
	 * Draw the current message.
	 *
	 * @param g the graphics context to draw in
	 * @param fillBackground true if the background must be filled
	 */
	private void drawMessage(Graphics g, boolean fillBackground) {
		if ( fillBackground ) {
			for ( int top = 0, top2 = 5; top < font.getHeight(); top += tileImage.getHeight(), top2 += tileImage.getHeight() ) {
				for ( int left = 5; left < getWidth(); left += tileImage.getWidth() ) {
					g.drawImage(tileImage, left, top2, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		g.setColor(0);
		g.setFont(font);
		g.drawString(message, 5, 5, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the wait timer.
	 */
	private void drawProgress(Graphics g) {
		g.setColor(0x0000ff);
		g.fillArc(circleX, circleY, 28, 28, 0, -359);
		g.setColor(0xff, 0xff, 0xff);
		// Negative angles run clockwise, so the white 90-degree wedge over the blue disc steps
		// clockwise each tick.
		g.fillArc(circleX, circleY, 28, 28, -angle, -90);
	}

	/**
	 * Paints the screen.
	 */
	protected void paint(Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();

		// The clip origin decides what to redraw: (5,5) redraws only the message, and the circle
		// origin redraws only the progress circle. Any other clip redraws the background and both
		// parts.
		if ( clipX == 5 && clipY == 5 ) {
			drawMessage(g, true);
		}
		else if ( clipX == circleX && clipY == circleY ) {
			drawProgress(g);
		}
		else {
			super.paint(g);
			drawMessage(g, false);
			drawProgress(g);
		}
	}

	/**
	 * Go back to the chat screen with the specified error message.
	 */
	private void showError(String errorMessage) {
		// The timer is cancelled first so the Ticker cannot fire another timeout or repaint after
		// the alert.
		stopTimer();
		ChatMidlet.startMenu.handler.showAlert(errorMessage, true);
	}
}
