/*
 * Builds the full launcher window: an undecorated, rounded frame with its own draggable title bar,
 * a status line, a progress bar, three link buttons and a launch button. Launch and repair each
 * run on a new thread and disable the launch button until they finish. Launching builds a
 * LauncherLogic that reports back through updateStatus and updateProgress, which forward each
 * change to the event thread.
 */
package launcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.RoundRectangle2D;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import launcher.logic.LauncherLogic;
import launcher.ui.HoverButton;
import launcher.ui.HoverLinkButton;

public class LauncherGUI extends JFrame implements LauncherView {

    private JLabel status;
    private JProgressBar progress;
    private HoverButton play;
    /**
     * Holds the pointer position inside the title bar at the last press; the drag handler measures
     * movement from it.
     */
    private Point initialClick;

    public LauncherGUI() {
        // Window.setShape only works on an undecorated frame, so decoration is removed first. The
        // 350 x 360 shape with 5 px corners matches the size set below.
        setUndecorated(true);
        setShape(new RoundRectangle2D.Double(0, 0, 350, 360, 5, 5));
        ImageIcon icon = new ImageIcon(getClass().getResource("/ico.png"));
        setIconImage(icon.getImage());
        setSize(350, 360);
        setLocationRelativeTo(null);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setLayout(new BorderLayout());
        getContentPane().setBackground(LauncherTheme.BG_MAIN);
        // Components must be created before layout, because setupLayout adds the status, progress
        // and play fields built here.
        initializeComponents();
        setupLayout();
        setVisible(true);
    }

    private void initializeComponents() {
        status = new JLabel("Ready to launch!");
        status.setHorizontalAlignment(SwingConstants.CENTER);
        status.setForeground(LauncherTheme.TEXT_DIM);
        status.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        status.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));

        progress = new JProgressBar(0, 100);
        progress.setStringPainted(true);
        progress.setString("0%");
        progress.setForeground(LauncherTheme.ACCENT);
        progress.setBackground(new Color(35, 37, 47));
        progress.setBorder(BorderFactory.createEmptyBorder());
        progress.setBorderPainted(false);
        progress.setPreferredSize(new Dimension(300, 14));
        progress.setFont(new Font("Segoe UI", Font.PLAIN, 10));

        play = new HoverButton("LAUNCH CLIENT");
        play.setFont(new Font("Segoe UI", Font.BOLD, 14));
        // launchAsync disables this button until its worker thread finishes.
        play.addActionListener(e -> launchAsync());
    }

    private void setupLayout() {
        ImageIcon logoIcon = new ImageIcon(getClass().getResource("/logo.png"));
        JLabel logo = new JLabel(logoIcon);
        logo.setHorizontalAlignment(SwingConstants.CENTER);

        JPanel center = new JPanel();
        center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
        center.setBackground(LauncherTheme.BG_MAIN);

        center.add(Box.createVerticalStrut(0));
        logo.setAlignmentX(Component.CENTER_ALIGNMENT);
        center.add(logo);
        center.add(Box.createVerticalStrut(5));
        status.setAlignmentX(Component.CENTER_ALIGNMENT);
        center.add(status);
        center.add(Box.createVerticalStrut(5));
        progress.setAlignmentX(Component.CENTER_ALIGNMENT);
        center.add(progress);
        center.add(Box.createVerticalStrut(20));

        JPanel linksPanel = new JPanel();
        linksPanel.setBackground(LauncherTheme.BG_MAIN);
        linksPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 0));
        // Repair takes a Runnable rather than an address.
        linksPanel.add(new HoverLinkButton("Repair Client", () -> repairAsync()));
        linksPanel.add(new HoverLinkButton("Visit Website", "https://game.example"));
        linksPanel.add(new HoverLinkButton("Join Discord", "https://discord.gg/example"));
        center.add(linksPanel);

        center.add(Box.createVerticalStrut(20));

        add(createTitleBar(), BorderLayout.NORTH);
        add(center, BorderLayout.CENTER);
        // BorderLayout gives the launch button the full window width along the bottom edge.
        add(play, BorderLayout.SOUTH);
    }

    private JPanel createTitleBar() {
        JPanel bar = new JPanel(new BorderLayout());
        bar.setBackground(LauncherTheme.BG_DARK);
        // getWidth() is already 350 here because the constructor sets the size before building the
        // layout. Only the 36 px height matters to BorderLayout.NORTH.
        bar.setPreferredSize(new Dimension(getWidth(), 36));

        JLabel title = new JLabel("  Arken - Client Launcher");
        title.setForeground(Color.WHITE);
        title.setFont(new Font("Segoe UI", Font.BOLD, 13));

        JPanel controls = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        controls.setOpaque(false);

        JButton minimize = createTitleButton("\u2212");
        // Iconifies the frame, since the undecorated window has no system minimize button.
        minimize.addActionListener(e -> setState(JFrame.ICONIFIED));

        JButton close = createTitleButton("x");
        // Only an explicit Yes exits; No or closing the dialog leaves the launcher open, even
        // during a launch.
        close.addActionListener(e -> {
            int response = JOptionPane.showConfirmDialog(
                    this,
                    "Are you sure you want to close the launcher?",
                    "Confirm Close",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (response == JOptionPane.YES_OPTION) {
                System.exit(0);
            }
        });

        controls.add(minimize);
        controls.add(close);

        bar.add(title, BorderLayout.WEST);
        bar.add(controls, BorderLayout.EAST);

        // Drag the undecorated window by its title bar
        bar.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                initialClick = e.getPoint();
            }
        });
        bar.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                // The new location is the window origin plus the pointer's offset from the press
                // point. Example: with the window at (100, 100), a press at (10, 5) and the
                // pointer now at (30, 15), the window moves to (120, 110). The press point stays
                // valid because the bar moves with the window.
                int x = getLocation().x + e.getX() - initialClick.x;
                int y = getLocation().y + e.getY() - initialClick.y;
                setLocation(x, y);
            }
        });

        return bar;
    }

    private JButton createTitleButton(String text) {
        // Declaring with var keeps the anonymous subclass type, which lets the mouse listener
        // below reach its isHovered field directly.
        var btn = new JButton(text) {

            private boolean isHovered = false;

            @Override
            protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // Content-area filling is turned off below, so this fill is the only background
                // and appears only while hovered; super then paints the text over it.
                if (isHovered) {
                    g2.setColor(LauncherTheme.BG_HOVER);
                    g2.fillRect(0, 0, getWidth(), getHeight());
                }

                super.paintComponent(g);
            }

            @Override
            protected void paintBorder(Graphics g) {
                // No default border
            }
        };

        btn.setForeground(Color.WHITE);
        btn.setBackground(LauncherTheme.BG_DARK);
        // With paintBorder empty, this border only supplies 8 px vertical and 16 px horizontal
        // padding.
        btn.setBorder(BorderFactory.createEmptyBorder(8, 16, 8, 16));
        btn.setFocusPainted(false);
        btn.setContentAreaFilled(false);
        btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btn.setFont(new Font("Segoe UI", Font.PLAIN, 12));

        btn.addMouseListener(new MouseAdapter() {

            public void mouseEntered(MouseEvent e) {
                btn.isHovered = true;
                btn.repaint();
            }

            public void mouseExited(MouseEvent e) {
                btn.isHovered = false;
                btn.repaint();
            }
        });

        return btn;
    }

    public void updateStatus(String status) {
        // May be called from worker threads, so the text change is queued onto the event thread.
        SwingUtilities.invokeLater(() -> this.status.setText(status));
    }

    public void updateProgress(int percent) {
        SwingUtilities.invokeLater(() -> {
            // Example: 75 sets the bar to 75 and its text to "75%".
            progress.setValue(percent);
            progress.setString(percent + "%");
        });
    }

    private void launchAsync() {
        play.setEnabled(false);
        new Thread(() -> {
            try {
                // Passes a null callback, unlike the mini launcher, which passes one to change its
                // status text.
                LauncherLogic logic = new LauncherLogic(this, null);
                logic.start();
                // Reached only if start() returns without throwing.
                updateStatus("Client launched successfully!");
            } catch (Exception e) {
                showError("Launcher error: " + e.getMessage());
            } finally {
                // Runs on success and failure alike, so the button is usable again after any
                // attempt.
                play.setEnabled(true);
            }
        }).start();
    }

    private void deleteClientJarAndVersion() throws Exception {
        File jar = new File(LauncherConfig.CLIENT_FILE);
        File ver = new File(LauncherConfig.VERSION_FILE);
        // A file that does not exist is not an error. The jar is handled first, so if its deletion
        // fails the version file is left in place.
        if (jar.exists() && !jar.delete())
            throw new Exception("Failed to delete: " + jar.getAbsolutePath());
        if (ver.exists() && !ver.delete())
            throw new Exception("Failed to delete: " + ver.getAbsolutePath());
    }

    private void repairAsync() {
        play.setEnabled(false);
        new Thread(() -> {
            try {
                int res = JOptionPane.showConfirmDialog(this,
                        "This will delete arken_client.jar and client_version.txt.\nContinue?",
                        "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                // Returning here still runs the finally block, so even choosing No resets the
                // progress bar and status text.
                if (res != JOptionPane.YES_OPTION)
                    return;

                updateStatus("Deleting client files...");
                deleteClientJarAndVersion();

                JOptionPane.showMessageDialog(this, "Deleted client jar + version file successfully.", "Done",
                        JOptionPane.INFORMATION_MESSAGE);
            } catch (Exception e) {
                showError("Delete failed: " + e.getMessage());
            } finally {
                play.setEnabled(true);
                // Clears whatever percentage an earlier launch left on the bar.
                progress.setValue(0);
                progress.setString("0%");
                updateStatus("Ready to launch!");
                status.setForeground(LauncherTheme.TEXT_DIM);
            }
        }).start();
    }

    private void showError(String msg) {
        // The dialog is modal and blocks the calling worker thread until it is dismissed, so the
        // callers' finally blocks run only after it closes.
        JOptionPane.showMessageDialog(this, msg, "Launcher Error", JOptionPane.ERROR_MESSAGE);
    }

    public static void main(String[] args) {
        // A separate entry point that opens the full launcher directly, skipping the mini window
        // and its automatic launch.
        SwingUtilities.invokeLater(LauncherGUI::new);
    }
}
