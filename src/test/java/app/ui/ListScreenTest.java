/*
 * Paints a real ListScreen holding six rows that record their own painting, so the order of
 * painted labels shows the window of visible rows and a star marks the selected one. The tests
 * move the selection with game-action keys and remove rows, checking that the window scrolls only
 * as far as the selection needs and fills up again when rows go. The row height is set so exactly
 * three rows fit.
 */
package app.ui;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The window of rows a ListScreen shows, as the selection moves and rows go. */
public class ListScreenTest {
    /**
     * Static because Row is a static nested class; window() clears it before each paint.
     */
    private static final List<String> painted = new ArrayList<>();
    private static int rowHeight;

    /** A row that notes when it is painted, with a star when selected. */
    private static class Row extends ListItem {
        Row(String label) {
            super(null, label);
        }

        public void paintItem(Graphics g, int x, int y, int state) {
            painted.add(label + (state != 0 ? "*" : ""));
        }

        public int getItemHeight(Graphics g) {
            return rowHeight;
        }

        public int getItemWidth(Graphics g) {
            return 10;
        }
    }

    @BeforeClass
    public static void startPhone() throws Exception {
        // Runs before any test instance exists, so AppMain's screen size and images are set when
        // the list field below is initialised.
        Phone.start();
        // three rows fit on the screen
        rowHeight = (AppMain.screenHeight - 10) / 3 - 1;
    }

    private final ListScreen list = new ListScreen(null, AppMain.images[9], AppMain.images[10], "");
    private final List<Row> rows = new ArrayList<>();

    private String window() {
        painted.clear();
        // Paints onto an off-screen image of screen size; only the rows painted into the window
        // are added to painted.
        list.paint(Image.createImage(AppMain.screenWidth, AppMain.screenHeight).getGraphics());
        return String.join(" ", painted);
    }

    private void press(int gameAction, int times) {
        for (int i = 0; i < times; i++) {
            // getKeyCode turns the game action into the key code that keyPressed expects.
            list.keyPressed(list.getKeyCode(gameAction));
        }
    }

    private void fill() {
        for (String label : "A B C D E F".split(" ")) {
            rows.add(new Row(label));
            list.addItem(rows.get(rows.size() - 1));
        }
    }

    @Test
    public void windowFollowsSelectionDownAndUp() {
        fill();
        assertEquals("A* B C", window());
        press(Canvas.DOWN, 3);
        // Three presses down from A select D, and the window moves only one row, to B C D.
        assertEquals("B C D*", window());
        press(Canvas.UP, 2);
        // Moving up inside the window does not scroll it until B, its top row, is selected.
        assertEquals("B* C D", window());
        press(Canvas.UP, 2);
        assertEquals("A* B C", window());
    }

    @Test
    public void removingRowsAboveAndInsideTheWindow() {
        fill();
        press(Canvas.DOWN, 3);
        list.removeItem(rows.get(0));
        // Removing A, above the window, keeps D selected and the same three rows in view.
        assertEquals("B C D*", window());
        list.removeItem(rows.get(2));
        // Removing C from inside the window pulls E up into the last place.
        assertEquals("B D* E", window());
        list.scrollToEnd();
        // scrollToEnd selects F, the last row, and shows the last three rows.
        assertEquals("D E F*", window());
        list.removeItem(rows.get(5));
        assertEquals("the selection moves up when the selected last row goes", "D E*", window());
    }
}
