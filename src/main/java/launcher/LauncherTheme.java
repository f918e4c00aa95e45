/*
 * Holds the shared colour palette read by the launcher windows.
 */
package launcher;

import java.awt.Color;

public class LauncherTheme {
    public static final Color BG_MAIN = new Color(20, 22, 28);
    /**
     * Darker than BG_MAIN; the full launcher uses it for its title bar and title buttons.
     */
    public static final Color BG_DARK = new Color(15, 17, 23);
    public static final Color BG_HOVER = new Color(35, 38, 48);
    /**
     * The fourth argument is alpha: 84 and 145 make these fills translucent, while the pressed and
     * accent colours are opaque.
     */
    public static final Color BTN_BG = new Color(34, 139, 130, 84);
    public static final Color BTN_HOVER = new Color(54, 159, 150, 145);
    public static final Color BTN_PRESS = new Color(24, 119, 110);
    public static final Color LINK_BG = new Color(34, 139, 130, 84);
    public static final Color LINK_HOVER = new Color(54, 159, 150, 145);
    public static final Color LINK_TEXT = new Color(52, 165, 155);
    public static final Color ACCENT = new Color(34, 139, 130);
    public static final Color TEXT_DIM = new Color(180, 185, 200);
}
