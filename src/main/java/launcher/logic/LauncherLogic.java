/*
 * Keeps all of its state on disk under the launcher folder: the Java runtime, the client jar and a
 * version file whose text is compared with the first line the server returns for the client
 * version. The view receives status text between steps and download progress during them.
 */
package launcher.logic;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import launcher.LauncherConfig;
import launcher.LauncherUpdater;
import launcher.LauncherView;

/**
 * The whole launch: launcher update, Java runtime, client update, then the
 * client itself. Any failure is thrown out of start() for the caller to show.
 */
public class LauncherLogic {

    private final LauncherView view;
    private final Runnable onLaunch;

    public LauncherLogic(LauncherView view, Runnable onLaunch) {
        this.view = view;
        this.onLaunch = onLaunch;
    }

    public void start() throws Exception {
        // The folder must exist before the Java zip, the client jar or the version file are
        // written into it.
        FileManager.ensureDirectoryExists(LauncherConfig.LAUNCHER_DIR);
        updateLauncher();
        installJava();
        updateClient();

        // This runs before the process starts, and the process is not waited for, so start returns
        // while the client is still running.
        if (onLaunch != null) {
            onLaunch.run();
        }
        new ProcessBuilder(LauncherConfig.JAVA_PATH, "-jar", LauncherConfig.CLIENT_FILE)
                .directory(new File(LauncherConfig.LAUNCHER_DIR))
                .inheritIO()
                .start();
        view.updateProgress(100);
    }

    private void updateLauncher() throws Exception {
        view.updateStatus("Checking for launcher updates...");
        try {
            if (LauncherUpdater.checkForUpdates()) {
                view.updateStatus("Updating launcher...");
                LauncherUpdater.updateLauncher();
            }
        } catch (IOException e) {
            // The prefix tells the caller which step failed when the message is shown.
            throw new IOException("Launcher update failed: " + e, e);
        }
    }

    private void installJava() throws Exception {
        File java = new File(LauncherConfig.JAVA_PATH);
        // An existing runtime is kept as it is; deleting JAVA_PATH makes the next start install it
        // again.
        if (java.exists()) {
            return;
        }
        String zip = LauncherConfig.LAUNCHER_DIR + File.separator + "java11.zip";
        view.updateStatus("Downloading Java...");
        FileManager.download(LauncherConfig.JAVA_DOWNLOAD, zip, view);

        view.updateStatus("Installing Java...");
        FileManager.unzip(zip, LauncherConfig.LAUNCHER_DIR);
        Files.delete(Paths.get(zip));
        // Extracting with ZipFile does not restore file permissions, so the runtime has to be
        // marked executable before it can be started.
        java.setExecutable(true);
    }

    private void updateClient() throws Exception {
        view.updateStatus("Checking client version...");
        Path versionFile = Paths.get(LauncherConfig.VERSION_FILE);
        String localVersion = Files.exists(versionFile)
                ? new String(Files.readAllBytes(versionFile), StandardCharsets.UTF_8).trim()
                : "0";
        String remoteVersion;
        try (InputStream in = FileManager.connect(LauncherConfig.CLIENT_VERSION_URL).getInputStream()) {
            // Only the first line counts; for example, "2\nnotes" gives "2".
            remoteVersion = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R", 2)[0].trim();
        }

        if (!localVersion.equals(remoteVersion) || !new File(LauncherConfig.CLIENT_FILE).exists()) {
            view.updateStatus("Downloading client " + remoteVersion + "...");
            FileManager.download(LauncherConfig.CLIENT_JAR_URL, LauncherConfig.CLIENT_FILE, view);
            // The version is written only after the download succeeds, so a failed download keeps
            // the old version and is retried on the next start.
            Files.write(versionFile, remoteVersion.getBytes(StandardCharsets.UTF_8));
        }
    }
}
