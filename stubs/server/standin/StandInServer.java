// Stand-in for the app's theme server (getcallscreen.php and theme files) and its ad server (/json/get*adv.php and ad images).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Run from the project folder: java [-Dport=8080] stubs/server/standin/StandInServer.java */
public class StandInServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("port", "8080"));
        HttpServer server = start(port, Path.of(System.getProperty("standin.root", "stubs/server")));
        System.out.println("Stand-in server at http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Starts the server on port (0 picks a free one); root is the stubs/server folder. */
    public static HttpServer start(int port, Path root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, root);
            } finally {
                exchange.close();
            }
        });
        // Daemon threads, so a test JVM is not held open after stop().
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path root) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (path.equals("/getcallscreen.php")) {
            List<Path> files = list(root.resolve("themes"));
            List<String> items = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                String name = files.get(i).getFileName().toString();
                items.add("{\"image\":\"" + host + "/themes/" + name + "\",\"label\":\""
                        + name.substring(0, name.lastIndexOf('.')) + "\",\"ad_id\":\"" + (i + 1) + "\"}");
            }
            send(exchange, "application/json", "{\"application\":[" + String.join(",", items) + "]}");
        } else if (path.matches("/json/get(big|dialog|small|sliding)adv\\.php")) {
            if (query != null && ("&" + query).contains("&ad_id=")) {
                send(exchange, "application/json", "{\"success\":1}");
            } else {
                String kind = path.substring("/json/get".length(), path.length() - "adv.php".length());
                send(exchange, "application/json", "{\"application\":" + ads(root, kind, host) + "}");
            }
        } else if (path.equals("/policy.html") || path.equals("/like.html")) {
            send(exchange, "text/html", "<html><body><p>Stand-in page " + path + "</p></body></html>");
        } else if (path.startsWith("/themes/") || path.startsWith("/ads/")) {
            String dir = path.substring(1, path.indexOf('/', 1));
            sendFile(exchange, root.resolve(dir), path.substring(dir.length() + 2));
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    /** The array for kind in ads/ads.json, with each relative image name made a URL under /ads/. */
    private static String ads(Path root, String kind, String host) throws IOException {
        String text = Files.readString(root.resolve("ads/ads.json"));
        int start = text.indexOf('[', text.indexOf("\"" + kind + "\""));
        String array = text.substring(start, text.indexOf(']', start) + 1);
        return array.replaceAll("\"image\"\\s*:\\s*\"", Matcher.quoteReplacement("\"image\":\"" + host + "/ads/"));
    }

    private static List<Path> list(Path dir) throws IOException {
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Streams dir/name with its length; a name that is not a plain file name gets 404. */
    private static void sendFile(HttpExchange exchange, Path dir, String name) throws IOException {
        Path file = dir.resolve(name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")
                || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".gif") ? "image/gif" : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }
}
