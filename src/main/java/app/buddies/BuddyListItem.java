/*
 * Draws one buddy row: the icon at the left edge, vertically centred, then the label in the small
 * plain system font. The row is as tall as the taller of icon and font, and paintItem uses that
 * height both to centre the text and to size the selection bar.
 */
package app.buddies;

import app.ui.ListItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BuddyListItem extends ListItem
{
   public BuddyListItem(Image icon, String label)
   {
      super(icon, label);

      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   }

   public void paintItem(Graphics g, int x, int y, int state)
   {
      // Centres the text in the row. For example, a 16-pixel icon with a 12-pixel font gives a row
      // height of 16, so yPos = y + 2.
      int yPos = y + ((getItemHeight(g) - font.getHeight()) / 2);
      g.setFont(font);

      // When selected, the blue bar starts just past the icon, so it covers only the label and the
      // icon keeps its own look.
      if ((state & selectedState) != 0)
      {
         g.setColor(0x0000FF);

         g.fillRect(x + 2 + icon.getWidth(), yPos - 1,
            2 + font.stringWidth(label), getItemHeight(g));

         g.setColor(0xFFFFFF);
      }
      else
      {
         g.setColor(0x000000);
      }

      g.drawImage(icon, x, y + getItemHeight(g) / 2, Graphics.LEFT | Graphics.VCENTER);
      g.drawString(label, x + 3 + icon.getWidth(), yPos,
         Graphics.TOP | Graphics.LEFT);
   }

   public int getItemHeight(Graphics g)
   {
      int imageHeight = icon.getHeight();
 
      // Return the height of the image and the label - the
      // greater of the two.
      return (imageHeight > font.getHeight()) ? imageHeight :  font.getHeight();
   }

   public int getItemWidth(Graphics g)
   {
      // return the width of the image + the width of the label + space.
      return (icon.getWidth() +  2 + font.stringWidth(label)) ;    
   }
}
