package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One row of a ListScreen. ListScreen calls getItemHeight with a null Graphics, so implementations
 * must not use g there.
 */
public abstract class ListItem {
	public ListItem(Image icon, String label) {
		this.icon=icon;
		this.label=label;
	}
	
	public Image icon;
	public String label;
	public static int selectedState = 1;
	public Font font;

	abstract public void paintItem(Graphics g, int x, int y, int state);

	abstract public int getItemHeight(Graphics g);
	
	abstract public int getItemWidth(Graphics g);
}
