/*
 * Keeps a launcher jar in the launcher folder in step with the server by comparing the saved
 * version text with the first line served at the launcher version address. checkForUpdates must
 * run before updateLauncher, because it stores the remote version in a static field that
 * updateLauncher later writes to disk. updateLauncher copies the current jar aside and downloads
 * over it. On any failure it copies the backup back before rethrowing.
 */
package launcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;

import launcher.logic.FileManager;

public class LauncherUpdater {

    private static final String LAUNCHER_VERSION_URL = LauncherConfig.LAUNCHER_VERSION_URL;
    private static final String LAUNCHER_JAR_URL = LauncherConfig.LAUNCHER_JAR_URL;
    private static final String LAUNCHER_DIR = LauncherConfig.LAUNCHER_DIR;
    private static final String LAUNCHER_JAR = LAUNCHER_DIR + File.separator + "arken_launcher.jar";
    private static final String LAUNCHER_VERSION_FILE = LAUNCHER_DIR + File.separator + "launcher_version.txt";
    private static final String LAUNCHER_JAR_BACKUP = LAUNCHER_JAR + ".old";
    // The served version that checkForUpdates saw, saved once its jar is downloaded
    private static String remoteVersion;

    public static boolean checkForUpdates() throws Exception {
        FileManager.ensureDirectoryExists(LAUNCHER_DIR);

        String localVersion = readLocalLauncherVersion();
        remoteVersion = readRemoteLauncherVersion();

        // Plain string inequality after trimming: any difference counts as an update, whether
        // older or newer. A missing or unreadable local file reads as "0".
        return !localVersion.equals(remoteVersion);
    }

    public static void updateLauncher() throws Exception {
        try {
            // BACKUP OLD JAR
            if (Files.exists(Paths.get(LAUNCHER_JAR))) {
                // The download writes straight over the jar, so this copy is what the catch block
                // restores. With no earlier jar there is nothing to back up or restore.
                Files.copy(Paths.get(LAUNCHER_JAR), Paths.get(LAUNCHER_JAR_BACKUP),
                        StandardCopyOption.REPLACE_EXISTING);
            }

            // DOWNLOAD LAUNCHER JAR
            downloadFile(LAUNCHER_JAR_URL, LAUNCHER_JAR);

            // SAVE VERSION
            saveLauncherVersion();

        } catch (Exception e) {
            if (Files.exists(Paths.get(LAUNCHER_JAR_BACKUP))) {
                Files.copy(Paths.get(LAUNCHER_JAR_BACKUP), Paths.get(LAUNCHER_JAR),
                        StandardCopyOption.REPLACE_EXISTING);
            }
            throw e;
        }
    }

    private static String readLocalLauncherVersion() {
        try {
            if (!Files.exists(Paths.get(LAUNCHER_VERSION_FILE))) {
                return "0";
            }
            return new String(Files.readAllBytes(Paths.get(LAUNCHER_VERSION_FILE)), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "0";
        }
    }

    private static String readRemoteLauncherVersion() throws Exception {
        try (Scanner sc = new Scanner(FileManager.connect(LAUNCHER_VERSION_URL).getInputStream())) {
            // Only the first line is used; an empty body makes nextLine throw, which fails the
            // check.
            return sc.nextLine().trim();
        }
    }

    private static void saveLauncherVersion() throws Exception {
        // Writes the value checkForUpdates fetched, not one read after the download.
        Files.write(Paths.get(LAUNCHER_VERSION_FILE), remoteVersion.getBytes(StandardCharsets.UTF_8));
    }

    private static void downloadFile(String urlStr, String outFile) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);

        // The content length is -1 when the server does not send it, and it is passed on unchanged
        // to checkComplete along with the counted bytes.
        int length = conn.getContentLength();

        try (InputStream in = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(outFile)) {
            byte[] buf = new byte[8192];
            int read;
            long total = 0;

            while ((read = in.read(buf)) != -1) {
                fos.write(buf, 0, read);
                total += read;
            }
            // Still inside the try, so both streams are open when the byte count is checked.
            FileManager.checkComplete(urlStr, total, length);
        }
    }
}
