/*
 * Drives the real LauncherGUI on the Swing event thread from the test thread. find searches the
 * component tree, text matches buttons and labels by their exact text, and await polls every
 * showing window until a match appears, clicking it when it is a button. One test launches the
 * client and then repairs it, first declining and then confirming. The other paints the title
 * bar's close button into an image to check its hover colour.
 */
package launcher;

import static launcher.LauncherConfig.CLIENT_FILE;
import static launcher.LauncherConfig.JAVA_PATH;
import static launcher.LauncherConfig.VERSION_FILE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Drives the full launcher window through its own buttons; needs a display (xvfb-run). */
public class LauncherGUITest {

    private static Component find(Container root, Predicate<Component> match) {
        for (Component c : root.getComponents()) {
            // The search is depth-first: each component is tested before its children, and the
            // first match in component order wins.
            Component found = match.test(c) ? c
                    : c instanceof Container ? find((Container) c, match) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Predicate<Component> text(String text) {
        return c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())
                || c instanceof JLabel && text.equals(((JLabel) c).getText());
    }

    // Waits for a component with the text in a showing window of the kind given, and clicks it if a button
    private static void await(Class<? extends Window> kind, String text) throws Exception {
        for (int i = 0; i < 200; i++) {
            AtomicReference<Component> found = new AtomicReference<>();
            // The lookup and the click both go through invokeAndWait because Swing components must
            // be touched on the event thread.
            SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows())
                    .filter(w -> kind.isInstance(w) && w.isShowing())
                    .map(w -> find(w, text(text))).filter(c -> c != null)
                    .findFirst().ifPresent(found::set));
            if (found.get() instanceof AbstractButton) {
                SwingUtilities.invokeAndWait(((AbstractButton) found.get())::doClick);
            }
            if (found.get() != null) {
                return;
            }
            // 200 rounds of 50 ms give a window about 10 seconds to show the text.
            Thread.sleep(50);
        }
        throw new AssertionError("nothing shows " + text);
    }

    @Test
    public void launchClientThenRepairClient() throws Exception {
        // Starts from an empty launcher folder with version 1 files served, so the first launch
        // downloads everything.
        TestServer.reset();
        AtomicReference<LauncherGUI> gui = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> gui.set(new LauncherGUI()));
        try {
            await(LauncherGUI.class, "LAUNCH CLIENT");
            // The fake java in TestServer's zip writes its own path and arguments, so this checks
            // the exact command that start ran.
            assertEquals(JAVA_PATH + " -jar " + CLIENT_FILE, TestServer.awaitLaunch());
            await(LauncherGUI.class, "Client launched successfully!");

            await(LauncherGUI.class, "Repair Client");
            // Declining the repair must leave the client jar and the version file in place.
            await(JDialog.class, "No");
            await(LauncherGUI.class, "Ready to launch!");
            assertTrue(new File(CLIENT_FILE).exists() && new File(VERSION_FILE).exists());

            await(LauncherGUI.class, "LAUNCH CLIENT");
            // awaitLaunch deletes launched.txt, so this waits for the second launch's own record.
            TestServer.awaitLaunch();
            await(LauncherGUI.class, "Client launched successfully!");
            await(LauncherGUI.class, "Repair Client");
            await(JDialog.class, "Yes");
            await(JDialog.class, "OK");
            await(LauncherGUI.class, "Ready to launch!");
            // Confirming the repair removes both files, so the next start would download the
            // client again.
            assertFalse(new File(CLIENT_FILE).exists() || new File(VERSION_FILE).exists());
        } finally {
            SwingUtilities.invokeAndWait(gui.get()::dispose);
        }
    }

    // The colour the button paints at its corner after the mouse event given
    private static int paintedAfter(AbstractButton button, int mouseEvent) {
        // The mouse event reaches the button's listeners before painting, so the image shows the
        // state the event left behind.
        button.dispatchEvent(new MouseEvent(button, mouseEvent, 0, 0, 1, 1, 0, false));
        BufferedImage image = new BufferedImage(button.getWidth(), button.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        button.paint(g);
        g.dispose();
        return image.getRGB(1, 1);
    }

    @Test
    public void titleBarButtonLightsUpUnderTheMouse() throws Exception {
        AtomicReference<LauncherGUI> gui = new AtomicReference<>();
        int[] painted = new int[2];
        // Building the window, dispatching the events and painting all run in one event-thread
        // task, so nothing else can repaint between them.
        SwingUtilities.invokeAndWait(() -> {
            gui.set(new LauncherGUI());
            AbstractButton close = (AbstractButton) find(gui.get(), text("x"));
            painted[0] = paintedAfter(close, MouseEvent.MOUSE_ENTERED);
            painted[1] = paintedAfter(close, MouseEvent.MOUSE_EXITED);
            gui.get().dispose();
        });
        assertEquals(LauncherTheme.BG_HOVER.getRGB(), painted[0]);
        assertTrue(painted[1] != LauncherTheme.BG_HOVER.getRGB());
    }
}
