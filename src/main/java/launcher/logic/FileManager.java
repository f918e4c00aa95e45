/*
 * Fetches and stores the launcher's files over HTTP. connect opens a URL and turns an unreachable
 * host, or any status other than 200, into an IOException with a readable message. download builds
 * on connect to stream the body to disk while reporting percent progress to the view, then uses
 * checkComplete to reject a body whose size differs from the announced length. unzip extracts an
 * archive under a destination folder one entry at a time.
 */
package launcher.logic;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import launcher.LauncherView;

public class FileManager {

    public static void ensureDirectoryExists(String dir) throws IOException {
        // createDirectories does nothing when the folder already exists, so this can run on every
        // start.
        Files.createDirectories(Paths.get(dir));
    }

    // Opens a URL on the server, failing with a readable message when it can't be had
    public static HttpURLConnection connect(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        int code;
        try {
            // getResponseCode sends the request, so connection and timeout failures surface here
            // rather than later at getInputStream.
            code = conn.getResponseCode();
        } catch (IOException e) {
            throw new IOException("Cannot reach " + url + " (" + e.getMessage() + ")", e);
        }
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("Server answered HTTP " + code + " for " + url);
        }
        return conn;
    }

    public static void download(String url, String outFile, LauncherView view) throws IOException {
        HttpURLConnection conn = connect(url);
        // This is -1 when the server sends no length, and then both progress reporting and the
        // completeness check are skipped.
        long length = conn.getContentLengthLong();

        try (InputStream in = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(outFile)) {
            byte[] buf = new byte[8192];
            int read;
            long total = 0;

            while ((read = in.read(buf)) != -1) {
                fos.write(buf, 0, read);
                total += read;
                if (length > 0) {
                    // The byte count is multiplied before dividing so partial chunks still
                    // register; for example, 4096 of 8192 bytes gives 409600 / 8192 = 50.
                    view.updateProgress((int) (total * 100 / length));
                }
            }
            checkComplete(url, total, length);
        }
    }

    // Fails a download whose body ended before the length the server announced
    public static void checkComplete(String url, long total, long length) throws IOException {
        if (length >= 0 && total != length) {
            throw new IOException("Download of " + url + " broke off after " + total + " of " + length + " bytes");
        }
    }

    public static void unzip(String zipFile, String destDir) throws IOException {
        try (ZipFile zip = new ZipFile(zipFile)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                Path target = Paths.get(destDir, entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                    continue;
                }
                // An archive can list a file inside a folder that has no directory entry of its
                // own, so the parent folders are created first.
                Files.createDirectories(target.getParent());
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
