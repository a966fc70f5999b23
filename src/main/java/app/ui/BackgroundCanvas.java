package app.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BackgroundCanvas extends Canvas {
	protected Image cornerImage;
	protected Image tileImage;

	public BackgroundCanvas(Image corner, Image tile){
		cornerImage=corner;
		tileImage=tile;
	}

	/**
	 * Tiles the whole canvas with tileImage, then draws cornerImage over it anchored at the
	 * bottom-right corner.
	 */
	protected void paint(Graphics g){
		for(int y=0;y<getHeight();y+=tileImage.getHeight()){
			for(int x = 0;x < getWidth(); x += tileImage.getWidth())
				g.drawImage(tileImage, x, y , Graphics.LEFT | Graphics.TOP);
		}
		g.drawImage(cornerImage, getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
	}

}
