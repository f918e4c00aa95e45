/*
 * Holds fixed file locations under a hidden folder in the user's home directory, plus the download
 * addresses built from one server base URL. Every value is computed once, when the class is first
 * loaded.
 */
package launcher;

import java.io.File;

public class LauncherConfig {
    public static final String LAUNCHER_NAME = "Arken";

    // Directory structure
    public static final String LAUNCHER_DIR = System.getProperty("user.home") + File.separator + ".arken_launcher";
    public static final String CLIENT_FILE = LAUNCHER_DIR + File.separator + "arken_client.jar";
    public static final String VERSION_FILE = LAUNCHER_DIR + File.separator + "client_version.txt";
    public static final String JAVA_DIR = LAUNCHER_DIR + File.separator + "jre" + File.separator + "bin";
    /**
     * Adds the .exe suffix only when the lowercased os.name contains "win".
     */
    public static final String JAVA_PATH = JAVA_DIR + File.separator + "java" + (isWindows() ? ".exe" : "");

    // Local server address
    public static final String HOST_URL = "http://127.0.0.1/";

    // Hosted server address, set with the launcher.server system property
    public static final String SERVER_URL = System.getProperty("launcher.server", "https://game.example/");

    // Java download, client and launcher jars and version files on the hosted server
    public static final String CLIENT_JAR_URL = SERVER_URL + "files/ArkenClient.jar";
    /**
     * The base is read at class load, so -Dlauncher.server must be set before then. It needs a
     * trailing slash because paths like "files/..." are appended to it directly.
     */
    public static final String CLIENT_VERSION_URL = SERVER_URL + "files/client_version.txt";
    public static final String JAVA_DOWNLOAD = SERVER_URL + "files/java11.zip";
    public static final String LAUNCHER_JAR_URL = SERVER_URL + "files/ArkenLauncher.jar";
    public static final String LAUNCHER_VERSION_URL = SERVER_URL + "files/launcher_version.txt";

    private static boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().contains("win");
    }
}
