/*
 * Stand-in for the configuration server that MagicCubePull asks: an HTTP server on 127.0.0.1
 * serving a folder of list files. A POST answers {"data":[{"version":N,"file":URL}]} with the
 * version field of each file; a GET of that URL returns the file. Without a folder it answers 500.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigServer {
    private final HttpServer server;
    private final File folder;
    /** Requests answered so far. */
    public final AtomicInteger requests = new AtomicInteger();

    public ConfigServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/query";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        exchange.getRequestBody().readAllBytes();
        byte[] body;
        int status = 200;
        try {
            if (folder == null || !folder.isDirectory()) {
                status = 500;
                body = new byte[0];
            } else if ("POST".equals(exchange.getRequestMethod())) {
                JSONArray data = new JSONArray();
                for (File file : folder.listFiles((dir, name) -> name.endsWith(".json"))) {
                    JSONObject entry = new JSONObject();
                    entry.put("version", new JSONObject(read(file)).optInt("version"));
                    entry.put("file", "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + file.getName());
                    data.put(entry);
                }
                body = new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
                status = file.isFile() ? 200 : 404;
                body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
