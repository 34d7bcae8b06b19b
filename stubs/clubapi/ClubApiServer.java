/*
 * Stand-in for the club's API server, which can't be had here: a small HTTP server on this
 * machine that answers from the JSON data files of a folder, read anew at each request.
 *   GET  v1/table              table.json
 *   GET  v1/fixtures           fixtures.json
 *   GET  v1/news?since=MILLIS  news.json, only the news updated after since (all when it is empty)
 *   POST v1/registration/android  {token, old_token}: records token, drops old_token; 409 when known
 *   POST v1/unregister         the token as text: forgets it; 404 when unknown
 *   GET  anything else         the file of that name in the folder (logos, news images)
 * "{api}" in a JSON file stands for this server's base URL, so the data can point at its images.
 * Start: java ... clubapi.ClubApiServer DATA_FOLDER [PORT]
 */
package clubapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

public class ClubApiServer {

    private final File dataFolder;
    private final HttpServer server;
    private final Set<String> tokens = new HashSet<>();

    public ClubApiServer(File dataFolder, int port) throws IOException {
        this.dataFolder = dataFolder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ClubApiServer server = new ClubApiServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Club API stand-in: " + server.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            switch (path) {
                case "/v1/table":
                    sendJson(exchange, read("table.json"));
                    break;
                case "/v1/fixtures":
                    sendJson(exchange, read("fixtures.json"));
                    break;
                case "/v1/news":
                    sendJson(exchange, newsSince(exchange.getRequestURI().getQuery()));
                    break;
                case "/v1/registration/android":
                    register(exchange, new JsonParser().parse(body).getAsJsonObject());
                    break;
                case "/v1/unregister":
                    boolean known;
                    synchronized (tokens) {
                        known = tokens.remove(body);
                    }
                    send(exchange, known ? 200 : 404, "text/plain", known ? "unregistered" : "unknown token");
                    break;
                default:
                    File file = new File(dataFolder, path.substring(1));
                    if (file.isFile()) {
                        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                    } else {
                        send(exchange, 404, "text/plain", "not found");
                    }
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void register(HttpExchange exchange, JsonObject request) throws IOException {
        String token = request.get("token").getAsString();
        synchronized (tokens) {
            if (request.has("old_token")) {
                tokens.remove(request.get("old_token").getAsString());
            }
            if (!tokens.add(token)) {
                send(exchange, 409, "text/plain", "token already registered");
                return;
            }
        }
        send(exchange, 200, "text/plain", "registered");
    }

    private String newsSince(String query) throws Exception {
        String since = "";
        if (query != null) {
            for (String parameter : query.split("&")) {
                if (parameter.startsWith("since=")) {
                    since = parameter.substring("since=".length());
                }
            }
        }
        JsonArray all = new JsonParser().parse(read("news.json")).getAsJsonArray();
        if (since.isEmpty()) {
            return all.toString();
        }
        long sinceMillis = Long.parseLong(since);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonArray later = new JsonArray();
        for (JsonElement news : all) {
            String updatedAt = news.getAsJsonObject().get("updatedAt").getAsString();
            if (format.parse(updatedAt).getTime() > sinceMillis) {
                later.add(news);
            }
        }
        return new Gson().toJson(later);
    }

    private String read(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataFolder, name).toPath()), StandardCharsets.UTF_8);
        return text.replace("{api}", getBaseUrl());
    }

    private void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json;charset=UTF-8", json);
    }

    private void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
