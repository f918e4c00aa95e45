/*
 * Runs LauncherLogic.start against TestServer's loopback server. Before each test the server
 * empties the launcher folder and serves version 1 of every file, plus a zip whose fake java
 * records how it was started. The view records each progress percent, and the tests check the
 * files left on disk, the requests made and the messages thrown.
 */
package launcher.logic;

import static launcher.LauncherConfig.CLIENT_FILE;
import static launcher.LauncherConfig.JAVA_PATH;
import static launcher.LauncherConfig.LAUNCHER_DIR;
import static launcher.LauncherConfig.VERSION_FILE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;

import launcher.LauncherView;
import launcher.TestServer;

public class LauncherLogicTest {

    private final List<Integer> progress = new CopyOnWriteArrayList<>();
    private final LauncherView view = new LauncherView() {
        public void updateStatus(String status) {
        }

        public void updateProgress(int percent) {
            progress.add(percent);
        }
    };

    @Before
    public void serveVersionOne() throws IOException {
        TestServer.reset();
    }

    private static String read(String dir, String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(dir, name)), StandardCharsets.UTF_8);
    }

    @Test
    public void firstStartUpdatesLauncherInstallsJavaAndStartsTheDownloadedClient() throws Exception {
        // An array lets the lambda set a flag, because captured locals must be effectively final.
        boolean[] onLaunch = { false };
        new LauncherLogic(view, () -> onLaunch[0] = true).start();

        assertEquals("launcher 1", read(LAUNCHER_DIR, "arken_launcher.jar"));
        assertEquals("1", read(LAUNCHER_DIR, "launcher_version.txt"));
        assertTrue(Files.isExecutable(Paths.get(JAVA_PATH)));
        assertFalse(Files.exists(Paths.get(LAUNCHER_DIR, "java11.zip")));
        // An empty second part leaves the path as given, so read opens the file named by the
        // constant itself.
        assertEquals("client 1", read(CLIENT_FILE, ""));
        assertEquals("1", read(VERSION_FILE, ""));
        assertTrue(onLaunch[0]);
        assertEquals(JAVA_PATH + " -jar " + CLIENT_FILE, TestServer.awaitLaunch());
        // The last percent comes from start's final updateProgress(100), which runs after the
        // client process is started.
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void sameVersionsDownloadNothingAndNewClientVersionDownloadsAgain() throws Exception {
        new LauncherLogic(view, null).start();
        TestServer.awaitLaunch();
        // The request list is cleared so the next assertion sees only the second start's requests.
        TestServer.requests.clear();

        new LauncherLogic(view, null).start();
        // With equal versions, the jar present and JAVA_PATH already installed, only the two
        // version files are fetched.
        assertEquals(Arrays.asList("launcher_version.txt", "client_version.txt"), TestServer.requests);
        assertEquals(JAVA_PATH + " -jar " + CLIENT_FILE, TestServer.awaitLaunch());

        // A new version string alone is enough to make updateClient fetch the jar again.
        TestServer.serve("client_version.txt", "2\n");
        TestServer.serve("ArkenClient.jar", "client 2");
        new LauncherLogic(view, null).start();
        TestServer.awaitLaunch();
        assertEquals("client 2", read(CLIENT_FILE, ""));
        assertEquals("2", read(VERSION_FILE, ""));
    }

    @Test
    public void missingOrBrokenOffClientFailsAndStartsNoClient() throws Exception {
        TestServer.files.remove("ArkenClient.jar");
        IOException e = assertThrows(IOException.class, () -> new LauncherLogic(view, null).start());
        // TestServer answers 404 for a name that is not in its map, and connect turns that into
        // this message.
        assertTrue(e.getMessage(), e.getMessage().contains("HTTP 404"));

        TestServer.serve("ArkenClient.jar", "client 1");
        // The server sends half the body and then drops the connection, so checkComplete sees
        // fewer bytes than were announced.
        TestServer.cutShort.add("ArkenClient.jar");
        e = assertThrows(IOException.class, () -> new LauncherLogic(view, null).start());
        assertTrue(e.getMessage(), e.getMessage().contains("broke off"));
        // The version file is written only after a full download, and start throws before the
        // process is started, so no launched.txt appears.
        assertFalse(Files.exists(Paths.get(VERSION_FILE)));
        assertFalse(Files.exists(Paths.get(LAUNCHER_DIR, "launched.txt")));
    }

    @Test
    public void failedLauncherDownloadRestoresThePreviousJar() throws Exception {
        new LauncherLogic(view, null).start();
        TestServer.awaitLaunch();
        // Version 2 is announced, but its jar breaks off partway through the download.
        TestServer.serve("launcher_version.txt", "2\n");
        TestServer.serve("ArkenLauncher.jar", "launcher 2");
        TestServer.cutShort.add("ArkenLauncher.jar");
        IOException e = assertThrows(IOException.class, () -> new LauncherLogic(view, null).start());
        assertTrue(e.getMessage(), e.getMessage().startsWith("Launcher update failed"));
        assertEquals("launcher 1", read(LAUNCHER_DIR, "arken_launcher.jar"));
        assertEquals("1", read(LAUNCHER_DIR, "launcher_version.txt"));
    }

    @Test
    public void savedLauncherVersionIsTheOneChecked() throws Exception {
        TestServer.serve("launcher_version.txt", "2\n");
        TestServer.serve("ArkenLauncher.jar", "launcher 2");
        // The served version moves on while this update runs
        LauncherView moving = new LauncherView() {
            public void updateStatus(String status) {
                if (status.equals("Updating launcher...")) {
                    TestServer.serve("launcher_version.txt", "3\n");
                }
            }

            public void updateProgress(int percent) {
            }
        };
        new LauncherLogic(moving, null).start();
        TestServer.awaitLaunch();
        assertEquals("launcher 2", read(LAUNCHER_DIR, "arken_launcher.jar"));
        // The saved version must be the one the check saw (2), not the one served afterwards (3).
        assertEquals("2", read(LAUNCHER_DIR, "launcher_version.txt"));
    }

    @Test(timeout = 30000)
    public void stalledServerFailsTheUpdateCheckInsteadOfHanging() throws Exception {
        // The server takes the request but never answers; the 30 second limit fails the test if
        // start hangs instead of throwing.
        TestServer.stalled.add("launcher_version.txt");
        IOException e = assertThrows(IOException.class, () -> new LauncherLogic(view, null).start());
        assertTrue(e.getMessage(), e.getMessage().startsWith("Launcher update failed"));
    }
}
