/*
 * A JButton that draws a flat fill in paintComponent, picking one of three colours from the
 * model's pressed and rollover flags. The public constructor applies the theme's button colours,
 * white text and vertical padding, while subclasses pass their own three colours.
 */
package launcher.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import launcher.LauncherTheme;

/**
 * Flat button that paints its own background: one colour at rest, another
 * under the mouse and a third while pressed.
 */
public class HoverButton extends JButton {

    private final Color normal;
    private final Color hover;
    private final Color pressed;

    public HoverButton(String text) {
        this(text, LauncherTheme.BTN_BG, LauncherTheme.BTN_HOVER, LauncherTheme.BTN_PRESS);
        setForeground(Color.WHITE);
        setBorder(BorderFactory.createEmptyBorder(14, 0, 14, 0));
    }

    protected HoverButton(String text, Color normal, Color hover, Color pressed) {
        super(text);
        this.normal = normal;
        this.hover = hover;
        this.pressed = pressed;
        // Without this, the look and feel would paint its own background over the fill.
        setContentAreaFilled(false);
        setFocusPainted(false);
        setRolloverEnabled(true);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Pressed is checked first because a pressed button is usually under the mouse as well.
        g.setColor(getModel().isPressed() ? pressed : getModel().isRollover() ? hover : normal);
        g.fillRect(0, 0, getWidth(), getHeight());
        super.paintComponent(g);
    }
}
