// Stand-in for the app's API server, which can't be had here: answers song_details from
// stubs/api/catalogue.json (refusing undecodable requests and refused users), records song_download and serves the catalogue's audio and image files.
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {
    private final File dataDir;
    private final List<String> downloads = Collections.synchronizedList(new ArrayList<>());
    /** Users whose requests the server refuses as unauthorized. */
    public final Set<String> refusedUsers = ConcurrentHashMap.newKeySet();
    private HttpServer server;
    private String base;

    public ApiServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) and returns the base address. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/api/v4/song_details", this::songDetails);
        server.createContext("/api/v4/song_download", this::songDownload);
        server.createContext("/files/", this::file);
        server.start();
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** The post_ids that song_download received, in order. */
    public List<String> downloads() {
        return downloads;
    }

    private void songDetails(HttpExchange ex) throws IOException {
        JsonObject answer = new JsonObject();
        JsonArray songs = new JsonArray();
        JsonObject data = readData(ex);
        if (data == null || refusedUsers.contains(data.has("user_id") ? data.get("user_id").getAsString() : "")) {
            answer.addProperty("status", "0");
            answer.addProperty("message", "-1");
            answer.addProperty("error_message", "Unauthorized access");
        } else {
            String id = data.has("song_id") ? data.get("song_id").getAsString() : "";
            for (JsonElement e : catalogue()) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("id").getAsString().equals(id)) {
                    JsonObject s = new JsonObject();
                    s.addProperty("id", id);
                    s.addProperty("url", base + "/files/" + c.get("audio").getAsString());
                    s.addProperty("image", base + "/files/" + c.get("image").getAsString());
                    s.addProperty("title", c.get("title").getAsString());
                    s.addProperty("rating", c.get("rating").getAsString());
                    s.addProperty("views", "0");
                    s.addProperty("downloads", String.valueOf(Collections.frequency(downloads, id)));
                    s.addProperty("favourite", false);
                    songs.add(s);
                }
            }
            answer.addProperty("status", "1");
            answer.addProperty("message", "success");
            answer.addProperty("error_message", "");
        }
        answer.add("songs", songs);
        send(ex, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void songDownload(HttpExchange ex) throws IOException {
        JsonObject data = readData(ex);
        if (data != null && data.has("post_id")) {
            downloads.add(data.get("post_id").getAsString());
        }
        send(ex, "application/json", "{\"status\":\"1\"}".getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex) throws IOException {
        File f = new File(dataDir, new File(ex.getRequestURI().getPath()).getName());
        if (!f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        send(ex, f.getName().endsWith(".png") ? "image/png" : "audio/wav", Files.readAllBytes(f.toPath()));
    }

    private JsonArray catalogue() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "catalogue.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray();
    }

    /** The multipart part named "data", decoded from Base64 JSON; null when missing or undecodable. */
    private static JsonObject readData(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] bytes = ex.getRequestBody().readAllBytes();
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String body = new String(bytes, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
            int split = part.indexOf("\r\n\r\n");
            if (split > 0 && part.substring(0, split).contains("name=\"data\"")) {
                try {
                    String value = part.substring(split + 4, part.lastIndexOf("\r\n"));
                    return JsonParser.parseString(new String(Base64.getDecoder().decode(value.trim()),
                            StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new ApiServer(new File("stubs/api")).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }
}
