package app.ui;

import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import app.chat.net.EventQueues;
import app.chat.net.PollingThread;

/**
 * Runs the MIDlet in MicroEmulator, in this JVM, and acts on it as its user does: soft keys, the
 * joystick and typing into the current screen.
 */
public final class Phone {
    private static final long TIMEOUT = 20000;

    private Phone() {
    }

    /**
     * Starts the MIDlet with the project's JAD; each extra "name: value" line overrides its
     * property. Returns on the splash screen.
     */
    public static void start(String... properties) throws Exception {
        List<String> jad = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("ChatMidlet.jad"))) {
            boolean overridden = false;
            for (String p : properties) {
                overridden |= line.startsWith(p.substring(0, p.indexOf(':') + 1));
            }
            if (!overridden) {
                jad.add(line);
            }
        }
        jad.addAll(List.of(properties));
        Path file = Files.createTempFile("phone", ".jad");
        Files.write(file, jad);
        file.toFile().deleteOnExit();
        Headless.main(new String[] {"--propertiesjad", file.toString(), "--appclassloader", "system",
            "app.buddies.ChatMidlet"});
        waitUntil(() -> current() != null && current().getClass().getSimpleName().equals("SplashScreen"),
            "the splash screen");
    }

    /** Stops the client's poller, if one runs, so that the next start begins afresh. */
    public static void stop() throws InterruptedException {
        PollingThread poller = AppMain.poller;
        if (poller != null) {
            poller.onEvent(EventQueues.CHANNEL_CHAT, EventQueues.CODE_CONNECTED, 0, null);
            AppMain.network.reset(true);
            poller.join(TIMEOUT);
        }
        AppMain.poller = null;
        AppMain.alertsEnabled = true;
    }

    public static Displayable current() {
        return AppMain.display == null ? null : AppMain.display.getCurrent();
    }

    /** Waits for the current screen to be of the given class and returns it. */
    public static <T> T screen(Class<T> type) {
        waitUntil(() -> type.isInstance(current()), type.getSimpleName() + " on screen, not " + current());
        return type.cast(current());
    }

    public static void waitUntil(BooleanSupplier condition, String what) {
        waitUntil(condition, what, TIMEOUT);
    }

    public static void waitUntil(BooleanSupplier condition, String what, long timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses the soft key with this label on the current screen. */
    public static void fire(String label) {
        waitUntil(() -> labelsOf(commands(current())).contains(label),
            "command " + label + " on " + current() + ", which has " + labelsOf(commands(current())));
        Displayable d = current();
        for (Command c : commands(d)) {
            if (c.getLabel().equals(label)) {
                display().commandAction(c, d);
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Vector<Command> commands(Displayable d) {
        try {
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            return (Vector<Command>) m.invoke(d);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> labelsOf(List<Command> commands) {
        List<String> labels = new ArrayList<>();
        for (Command c : commands) {
            labels.add(c.getLabel());
        }
        return labels;
    }

    /** Moves the joystick: a Canvas game action such as Canvas.DOWN. */
    public static void key(int gameAction) {
        Canvas canvas = (Canvas) current();
        display().keyPressed(canvas.getKeyCode(gameAction));
    }

    /** The rows of the current list screen. */
    public static List<String> rows() {
        return rowsOf(screen(ListScreen.class));
    }

    public static List<String> rowsOf(ListScreen list) {
        List<String> rows = new ArrayList<>();
        synchronized (list.lock) {
            for (int i = 0; i < list.items.size(); i++) {
                rows.add(((ListItem) list.items.elementAt(i)).label);
            }
        }
        return rows;
    }

    public static ListItem row(String label) {
        ListScreen list = screen(ListScreen.class);
        return (ListItem) list.items.elementAt(rowsOf(list).indexOf(label));
    }

    /** Moves the selection of the current list screen to the row with this label. */
    public static void select(String label) {
        waitUntil(() -> current() instanceof ListScreen && rows().contains(label), label + " in a list on screen");
        ListScreen list = (ListScreen) current();
        int target = rows().indexOf(label);
        while (list.selectedIndex != target) {
            int before = list.selectedIndex;
            key(before < target ? Canvas.DOWN : Canvas.UP);
            waitUntil(() -> list.selectedIndex != before, "the selection to move");
        }
    }

    /** Selects the row and presses the list's select key. */
    public static void choose(String label) {
        select(label);
        key(Canvas.FIRE);
    }

    /** Types text into the current form's field with this label. */
    public static void type(String label, String text) {
        ((TextField) item(label)).setString(text);
    }

    /** Whether the current form's field with this label hides what is typed into it. */
    public static boolean hidden(String label) {
        return (((TextField) item(label)).getConstraints() & TextField.PASSWORD) != 0;
    }

    /** The item with this label on the current form, once one shows it. */
    public static Item item(String label) {
        Item[] found = new Item[1];
        waitUntil(() -> (found[0] = itemOf(current(), label)) != null, "an item " + label + " on " + text());
        return found[0];
    }

    private static Item itemOf(Displayable shown, String label) {
        if (shown instanceof Form) {
            Form form = (Form) shown;
            for (int i = 0; i < form.size(); i++) {
                if (java.util.Objects.equals(label, form.get(i).getLabel())) {
                    return form.get(i);
                }
            }
        }
        return null;
    }

    /** Ticks or clears the entry of a choice group on the current form. */
    public static void tick(String group, String entry, boolean on) {
        ChoiceGroup choice = (ChoiceGroup) item(group);
        for (int i = 0; i < choice.size(); i++) {
            if (choice.getString(i).equals(entry)) {
                choice.setSelectedIndex(i, on);
                return;
            }
        }
        fail("no " + entry + " in " + group);
    }

    /** The title and every text of the current form. */
    public static String text() {
        return textOf(current());
    }

    private static String textOf(Displayable shown) {
        if (!(shown instanceof Form)) {
            return String.valueOf(shown);
        }
        Form form = (Form) shown;
        StringBuilder b = new StringBuilder(String.valueOf(form.getTitle()));
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            b.append('\n').append(item.getLabel() == null ? "" : item.getLabel());
            if (item instanceof StringItem) {
                b.append(((StringItem) item).getText());
            } else if (item instanceof TextField) {
                b.append(((TextField) item).getString());
            }
        }
        return b.toString();
    }

    /** Waits for a form whose text holds this part and returns that text. */
    public static String form(String part) {
        String[] seen = new String[1];
        waitUntil(() -> (seen[0] = text()).contains(part), "a form with \"" + part + "\", not " + text());
        return seen[0];
    }
}
