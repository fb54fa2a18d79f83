package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's servers: the content version (/cdn2.jsp), the content zips
 * (/pp/restaurant/&lt;version&gt;/&lt;country&gt;.zip), push registration (/myres/renew.jsp) and the
 * user icons (/myres/icon/...), all served from one folder on 127.0.0.1. The app's fixed
 * addresses reach it through the JVM proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
 *
 * Start: java stubs/server/GameServer.java PORT FOLDER
 */
public class GameServer {
    private final HttpServer server;
    private final File root;
    // each d that renew.jsp received, oldest first
    public final List<String> pushes = new CopyOnWriteArrayList<>();

    public GameServer(int port, File root) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cdn2.jsp", exchange -> {
            String version = newestVersion();
            answer(exchange, version == null ? 500 : 200, version == null ? "no content\n" : version + "\n");
        });
        server.createContext("/myres/renew.jsp", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String d = query != null && query.startsWith("d=") ? query.substring(2) : "";
            pushes.add(d);
            System.out.println("renew.jsp d=" + d);
            answer(exchange, 200, "0\n");
        });
        server.createContext("/", exchange -> {
            File file = new File(this.root, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!file.isFile() || !file.getPath().startsWith(this.root.getPath() + File.separator)) {
                answer(exchange, 404, "not found\n");
                return;
            }
            answer(exchange, 200, Files.readAllBytes(file.toPath()));
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // The highest numbered folder under pp/restaurant/, or null when there is none.
    private String newestVersion() {
        File[] folders = new File(root, "pp/restaurant").listFiles();
        int newest = -1;
        for (File folder : folders == null ? new File[0] : folders) {
            if (folder.isDirectory() && folder.getName().matches("\\d+")) {
                newest = Math.max(newest, Integer.parseInt(folder.getName()));
            }
        }
        return newest < 0 ? null : String.valueOf(newest);
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        answer(exchange, status, text.getBytes("UTF-8"));
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("game servers stand-in on 127.0.0.1:" + server.port() + ", serving " + server.root);
    }
}
