package launcher.ui;

import java.awt.Desktop;
import java.awt.Font;
import java.net.URI;

import javax.swing.BorderFactory;

import launcher.LauncherTheme;

/**
 * Small link button: runs an action, or opens a URL in the desktop's browser.
 */
public class HoverLinkButton extends HoverButton {

    public HoverLinkButton(String text, Runnable action) {
        // The hover colour doubles as the pressed colour
        super(text, LauncherTheme.LINK_BG, LauncherTheme.LINK_HOVER, LauncherTheme.LINK_HOVER);
        setForeground(LauncherTheme.LINK_TEXT);
        setFont(new Font("Segoe UI", Font.PLAIN, 11));
        setBorder(BorderFactory.createEmptyBorder(5, 8, 5, 8));
        // The action runs on every click, on the event thread
        addActionListener(e -> action.run());
    }

    public HoverLinkButton(String text, String url) {
        this(text, () -> {
            try {
                // getDesktop throws UnsupportedOperationException where the platform has no
                // desktop support; the catch below takes that too
                Desktop.getDesktop().browse(new URI(url));
            } catch (Exception e) {
                // No browser to open it in: the launcher goes on
                System.err.println("Cannot open " + url + ": " + e);
            }
        });
    }
}
