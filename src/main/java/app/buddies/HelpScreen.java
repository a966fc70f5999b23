/*
 * Shows one level of nested help text from UiStrings.HELP_TEXT[level][index], one entry per
 * string. Select opens the next level with the chosen entry as its index, except that at the
 * second-to-last level it shows the last level's text, placeholders expanded, in an InfoForm; Back
 * returns to the screen that opened it.
 */
package app.buddies;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import app.chat.ui.UiStrings;
import app.ui.AppMain;
import app.ui.ListScreen;

public class HelpScreen extends ListScreen implements CommandListener {
    private Displayable previous;
    private int level, index;
    private boolean hasNext;
    
    public HelpScreen(Displayable previous, int level, int index) {
        super("Help", AppMain.images[10], AppMain.images[10], "");
        this.previous = previous;
        this.level = level;
        this.index = index;
        hasNext = false;
        
        for (int i = 0; i < UiStrings.HELP_TEXT[level][this.index].length; i++) {
            addItem(new BuddyListItem(AppMain.images[8], UiStrings.HELP_TEXT[level][this.index][i]));
            // Select is offered only on levels other than the last and only when the level has at
            // least one entry.
            if (level != UiStrings.HELP_TEXT.length - 1) {
                hasNext = true;
            }
        }
        if (hasNext) {
            addCommand(UiStrings.CMD_SELECT);
        }
        addCommand(UiStrings.CMD_BACK);
        setCommandListener(this);
    }
    
    public void commandAction(Command c, Displayable d) {
        
        if (c == UiStrings.CMD_BACK) {
            AppMain.showScreen(previous);
        }
        
        else if (c == UiStrings.CMD_SELECT) {
            if (hasNext && selectedIndex >= 0) {
                // have we reach the end of the help text?
                if (level == UiStrings.HELP_TEXT.length - 2) {
                    // show an info box for the message
                    AppMain.showScreen(new InfoForm(this, "Help", expandPlaceholders(UiStrings.HELP_TEXT[level + 1][selectedIndex][0])));
                }
                
                else {
                    AppMain.showScreen(new HelpScreen(this, level + 1, selectedIndex));
                }
            }
        }
    }
    
    /**
     * Each "##" plus one digit becomes AppMain.patterns at that digit, so "a##1b" gives "a",
     * patterns[1] and "b"; a bad or missing digit is swallowed and the three characters are still
     * skipped.
     */
    private String expandPlaceholders(String src) {
        StringBuffer dst = new StringBuffer();
        // find the next deliminator
        int next = 0;
        int start = 0;
        while ((next = src.indexOf("##", start)) >= 0) {
            // append the previous string
            dst.append(src.substring(start, next));
            // find out which prefix to add
            try {
                dst.append(AppMain.patterns[Integer.parseInt(src.substring(next + 2, next + 3))]);
            } catch (Exception e) {
            }
            start = next + 3;
        }
        if (start < src.length()) dst.append(src.substring(start));
        
        return dst.toString();
    }
}
