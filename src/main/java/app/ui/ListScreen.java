package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.chat.ui.UiStrings;

/**
 * Under lock, rows scrollTop up to but not including visibleEnd are shown. The window holds at
 * most visibleCount rows and normally contains selectedIndex.
 */
public class ListScreen extends BackgroundCanvas implements CommandListener {
	protected Vector items;
	protected Object lock;
	protected int selectedIndex;
	protected Command selectCommand;
	protected String title;
	protected String emptyText;
	private int scrollTop, visibleEnd, visibleCount;
	
	public ListScreen(String title, Image corner, Image tile, String emptyMsg) {
		super(corner, tile);
		this.title=title;
		lock=new Object();
		items=new Vector();
		visibleCount=visibleEnd=scrollTop=selectedIndex=0;
		selectCommand=UiStrings.CMD_SELECT;
		emptyText=emptyMsg;
		setCommandListener(this);
	}

	public void addItem(ListItem item) {
		boolean refresh=false;
		// Worked out once, from the first item's height. With screenHeight 160, a 15-pixel title
		// and 14-pixel items, that is (160-10-15)/15 = 9 rows.
		if(visibleCount==0)
			visibleCount=(AppMain.screenHeight-10-(title==null?0:Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, 
					Font.SIZE_MEDIUM).getHeight()))/(item.getItemHeight(null)+1);
		synchronized(lock){
			items.addElement(item);
			// A new item grows the visible window only while the page has room.
			if(items.size() <= scrollTop + visibleCount){
				++visibleEnd;
				refresh=true;
			}
		}
		if(refresh)
			repaint();
	}

	public void removeItem(ListItem item) {
		boolean refresh=false;
		synchronized(lock) {
			// The item must be in the list. indexOf returns -1 otherwise, and removeElementAt then
			// throws.
			int i=items.indexOf(item);
			items.removeElementAt(i);
			// Removing a row above the window shifts every index after it down by one.
			if(i<scrollTop){
				--scrollTop;
				--visibleEnd;
				--selectedIndex;
			} else if(i<visibleEnd){
				if(items.size()-scrollTop<visibleCount)
					--visibleEnd;
				// When the selected row was the last one, the new last row is selected.
				if(i<selectedIndex || selectedIndex==items.size() && selectedIndex>0)
					--selectedIndex;
				refresh=true;
			}
		}
		if(refresh)
			repaint();
	}

	public void updateItem(int index, Image icon, String label) {
		boolean refresh=false;
		synchronized(lock) {
			if(index<items.size()){
				ListItem item = (ListItem)items.elementAt(index);
				if(icon!=null){
					refresh = true;
					item.icon = icon;
				}
				if (label != null) {
					refresh = true;
					item.label = label;
				}
			}
		}
		if(refresh)
			repaint();
	}

 
	protected void paint(Graphics g) {
		super.paint(g);
		ListItem item;
		int i,y=1;
		g.setColor(0);

		if (title != null) {
			Font cf = Font.getFont(Font. FACE_SYSTEM , Font.STYLE_UNDERLINED,Font.SIZE_MEDIUM);
			g.setFont(cf);
			g.drawString(title, AppMain.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
			y += cf.getHeight() + 1;
		}
		if(scrollTop>0){
			// The upward arrow shows that rows are hidden above the window.
			g.fillArc((AppMain.screenWidth - 8) / 2, y - 4, 9, 9, -45, -90);
		}
		y += 6;
		synchronized(lock){
			for(i=scrollTop;i<visibleEnd;++i){
				item=(ListItem)items.elementAt(i);
				if(i == selectedIndex)
					item.paintItem(g,2,y,ListItem.selectedState);
				else
					item.paintItem(g,2,y,0);
				y+=item.getItemHeight(g)+1;
			}
		}
		// The downward arrow shows that rows are hidden below the window.
		if(visibleEnd<items.size()){
			g.setColor(0);
			g.fillArc((AppMain.screenWidth-8)/2,AppMain.screenHeight-5,9,9,45,90);
		}
		i=0;
		synchronized(lock){
			if(items.size()==0)
				i=1;
		}
		if(i != 0) {
			g.setFont(Font.getFont(Font. FACE_SYSTEM , Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.drawString(emptyText,AppMain.screenWidth>>1,AppMain.screenHeight>>1,Graphics.HCENTER | Graphics.TOP);
		}
	}

 

	protected void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	protected void keyPressed(int keyCode) {
		boolean refresh=false;

		// FIRE is handled the same as choosing selectCommand.
		switch(getGameAction(keyCode)){
		case Canvas.UP:
			synchronized(lock){
				if(selectedIndex>0){
					--selectedIndex;
					if(scrollTop>selectedIndex){
						scrollTop=selectedIndex;
						if(visibleEnd-scrollTop>visibleCount)
							visibleEnd=scrollTop+visibleCount;
					}
					refresh=true;
				}
			}
			break;
		case Canvas.DOWN:
			synchronized(lock){
				if(selectedIndex<items.size()-1){
					++selectedIndex;
					// Moving past the window scrolls it so the selected row becomes the last one
					// visible.
					if(selectedIndex>=visibleEnd){
						visibleEnd=selectedIndex+1;
						scrollTop=visibleEnd-visibleCount;
					}
					refresh=true;
				}
			}
			break;
		case Canvas.FIRE:
			commandAction(selectCommand, this);
			break;
		}

		if(refresh)
			repaint();
	}

	/**
	 * Selects the last item. On an empty list, selectedIndex becomes -1.
	 */
	public void scrollToEnd(){
		synchronized(lock){
			visibleEnd=items.size();
			selectedIndex=visibleEnd-1;
			scrollTop=visibleEnd-visibleCount;
			if(scrollTop<0)
				scrollTop=0;
		}
		repaint();
	}

	
	/**
	 * Does nothing here, so subclasses override it to act on commands.
	 */
	public void commandAction(Command cmd, Displayable disp){}

}
