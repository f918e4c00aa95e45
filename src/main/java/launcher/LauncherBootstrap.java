/*
 * Starts the program with a small progress window and tries to launch the client straight away on
 * a background thread, so the Swing event thread stays free to repaint. That thread builds a
 * LauncherLogic around the window, which reports through the LauncherView methods; each method
 * hands its update back to the event thread. If start() returns, the process exits with status 0.
 * If it throws, the small window closes and the user can open the full LauncherGUI or exit with
 * status 1.
 */
package launcher;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import launcher.logic.LauncherLogic;

/**
 * Lightweight entry point that shows a mini launcher UI while launching the
 * client.
 * The full launcher UI (LauncherGUI) is only shown if launching fails.
 */
public class LauncherBootstrap {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            MiniLauncher mini = new MiniLauncher();
            mini.setVisible(true);

            new Thread(() -> {
                try {
                    mini.updateStatus("Checking Client...");

                    // The second argument is a callback that switches the status text to
                    // "Launching Client..."; when it runs is up to LauncherLogic. The full GUI
                    // passes null here instead.
                    LauncherLogic logic = new LauncherLogic(mini, () -> mini.updateStatus("Launching Client..."));
                    logic.start();

                    // Give the status a tiny moment before exiting
                    Thread.sleep(500);

                    mini.dispose();
                    // Exits explicitly so the process ends as soon as start() returns, whatever
                    // non-daemon threads remain.
                    System.exit(0);

                } catch (Exception e) {

                    mini.dispose();

                    // The dialog has no parent because the mini window was just disposed. Closing
                    // it with the window button returns CLOSED_OPTION, which is handled like No.
                    int option = JOptionPane.showConfirmDialog(
                            null,
                            "Failed to launch client:\n" + e.getMessage() + "\n\nOpen full launcher?",
                            "Launcher Error",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.ERROR_MESSAGE);

                    if (option == JOptionPane.YES_OPTION) {
                        // The full launcher builds and shows itself in its constructor, and its
                        // visible frame keeps the process alive after this worker thread ends.
                        SwingUtilities.invokeLater(LauncherGUI::new);
                    } else {
                        System.exit(1);
                    }
                }
            }).start();
        });
    }

    /**
     * Simple mini UI with title + progress + status, no custom controls.
     */
    private static class MiniLauncher extends JFrame implements LauncherView {

        private JLabel titleLabel;
        private JLabel statusLabel;
        private JProgressBar progressBar;

        public MiniLauncher() {
            setTitle("Arken Client Launcher");
            try {
                // Any failure while loading the icon is swallowed, so the frame keeps the platform
                // default icon.
                ImageIcon icon = new ImageIcon(LauncherBootstrap.class.getResource("/ico.png"));
                setIconImage(icon.getImage());
            } catch (Exception e) {
                // ignore if cannot load icon
            }
            // Closing the small window ends the whole process, including the launch thread.
            setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            setResizable(false);
            setSize(400, 300);
            setLocationRelativeTo(null);

            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            panel.setBackground(LauncherTheme.BG_MAIN);
            panel.setBorder(BorderFactory.createEmptyBorder(12, 25, 20, 25));

            // LOGO
            try {
                ImageIcon logoIcon = new ImageIcon(LauncherBootstrap.class.getResource("/logo.png"));
                JLabel logo = new JLabel(logoIcon);
                logo.setAlignmentX(Component.CENTER_ALIGNMENT);
                panel.add(logo);
            } catch (Exception e) {
                // Ignore if logo is missing
            }
            panel.add(Box.createVerticalStrut(8));

            titleLabel = new JLabel("Arken Client Launcher");
            titleLabel.setForeground(Color.WHITE);
            titleLabel.setFont(new Font("Segoe UI", Font.BOLD, 16));
            titleLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
            panel.add(titleLabel);

            panel.add(Box.createVerticalStrut(8));

            statusLabel = new JLabel("Starting launcher...");
            statusLabel.setForeground(LauncherTheme.TEXT_DIM);
            statusLabel.setFont(new Font("Segoe UI", Font.PLAIN, 13));
            statusLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
            panel.add(statusLabel);

            panel.add(Box.createVerticalStrut(12));

            progressBar = new JProgressBar(0, 100);
            progressBar.setStringPainted(true);
            progressBar.setString("0%");
            progressBar.setPreferredSize(new Dimension(300, 14));
            // BoxLayout stretches children up to their maximum size, so capping it keeps the bar
            // 300 px wide instead of filling the panel.
            progressBar.setMaximumSize(new Dimension(300, 14));
            progressBar.setBorderPainted(false);
            progressBar.setForeground(new Color(90, 160, 255));
            progressBar.setBackground(new Color(35, 37, 47));
            progressBar.setAlignmentX(Component.CENTER_ALIGNMENT);
            panel.add(progressBar);

            panel.add(Box.createVerticalGlue());

            add(panel);
        }

        @Override
        public void updateStatus(String status) {
            // Called from the launch thread, so the label change is queued onto the event thread
            // instead of touching Swing directly.
            SwingUtilities.invokeLater(() -> statusLabel.setText(status));
        }

        @Override
        public void updateProgress(int percent) {
            // Example: 42 sets the bar to 42 and its text to "42%", and both changes run together
            // on the event thread.
            SwingUtilities.invokeLater(() -> {
                progressBar.setValue(percent);
                progressBar.setString(percent + "%");
            });
        }
    }
}
