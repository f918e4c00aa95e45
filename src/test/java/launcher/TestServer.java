package launcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The tests' hosted file server on loopback: serves the files in a map under
 * /files/, notes each name asked for, and points launcher.server at itself
 * before LauncherConfig loads.
 */
public class TestServer {

    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    // Files whose body breaks off before its announced length
    public static final Set<String> cutShort = ConcurrentHashMap.newKeySet();
    // Files asked for that get no answer at all
    public static final Set<String> stalled = ConcurrentHashMap.newKeySet();

    static {
        try {
            // Port 0 takes any free port; only loopback can reach it
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/files/", TestServer::serve);
            server.start();
            // Set as soon as this class loads, so TestServer must be touched before LauncherConfig
            // loads
            System.setProperty("launcher.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        // Recorded before stalling or 404, so every request shows in the list
        requests.add(name);
        if (stalled.contains(name)) {
            // Neither answered nor closed: the launcher waits until its read timeout
            return;
        }
        byte[] body = files.get(name);
        if (body == null) {
            // -1 sends no body
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        if (cutShort.contains(name)) {
            // Half the body, e.g. 4 of the 8 bytes of "client 1"
            out.write(body, 0, body.length / 2);
            out.flush();
            // Throwing makes the server drop the connection before the announced length
            throw new IOException("cut short");
        }
        out.write(body);
        out.close();
    }

    /** Empties LAUNCHER_DIR and serves version 1 of every file. */
    public static void reset() throws IOException {
        Path dir = Paths.get(LauncherConfig.LAUNCHER_DIR);
        if (Files.exists(dir)) {
            try (Stream<Path> paths = Files.walk(dir)) {
                // Reverse order deletes each file before the folder that holds it
                for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(path);
                }
            }
        }
        requests.clear();
        cutShort.clear();
        stalled.clear();
        // Versions end in a newline, as the launcher reads only the first line, trimmed
        serve("launcher_version.txt", "1\n");
        serve("ArkenLauncher.jar", "launcher 1");
        serve("client_version.txt", "1\n");
        serve("ArkenClient.jar", "client 1");

        // Its jre/bin/java writes down how it was started, in the folder it runs in
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("jre/bin/java"));
            // Written in the working folder, LAUNCHER_DIR, as "JAVA_PATH -jar CLIENT_FILE"; needs
            // /bin/sh
            out.write("#!/bin/sh\necho \"$0 $*\" > launched.txt\n".getBytes(StandardCharsets.UTF_8));
        }
        files.put("java11.zip", zip.toByteArray());
    }

    public static void serve(String name, String content) {
        files.put(name, content.getBytes(StandardCharsets.UTF_8));
    }

    /** The command line the client was started with, once it has run. */
    public static String awaitLaunch() throws Exception {
        Path launched = Paths.get(LauncherConfig.LAUNCHER_DIR, "launched.txt");
        // Up to 100 tries 50 ms apart; an empty file means the script hasn't written its line yet
        for (int i = 0; i < 100 && (!Files.exists(launched) || Files.size(launched) == 0); i++) {
            Thread.sleep(50);
        }
        // Throws if the client never started within the wait
        String line = new String(Files.readAllBytes(launched), StandardCharsets.UTF_8).trim();
        // Deleted so the next launch is awaited afresh
        Files.delete(launched);
        return line;
    }
}
