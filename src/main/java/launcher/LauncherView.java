/*
 * Status text and percentage sink implemented by both launcher windows.
 */
package launcher;

public interface LauncherView {
    void updateStatus(String status);
    void updateProgress(int progress);
}
