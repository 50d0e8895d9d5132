// Stand-in for the Blogger API v3, a server that can't be had here: a small HTTP server on
// 127.0.0.1 that serves the posts of a JSON data file ({"items": [post, ...]}, newest first).
// It answers blogs/{blog}/posts/{id}, blogs/{blog}/posts/bypath?path= and blogs/{blog}/posts paged
// by maxResults and pageToken, keeps only the fields asked for, and serves stubs/blogger/image.png
// as /image.png. "{base}" in the data file stands for this server's own address, so image URLs
// point at it.
package blogger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloggerServer {
    private static final String POSTS = "/blogger/v3/blogs/";

    private final HttpServer server;
    private final JSONArray posts;
    private final byte[] image;

    public BloggerServer(File data) throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String text = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        posts = new JSONObject(text.replace("{base}", getUrl())).getJSONArray("items");
        image = Files.readAllBytes(new File("stubs/blogger/image.png").toPath());
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        String[] path = uri.getPath().startsWith(POSTS) ? uri.getPath().substring(POSTS.length()).split("/") : new String[0];
        try {
            JSONObject post = path.length == 3 && path[1].equals("posts") ? find("id", path[2]) : null;
            if (uri.getPath().equals("/image.png")) {
                send(exchange, 200, "image/png", image);
            } else if (path.length == 2 && path[1].equals("posts")) {
                send(exchange, 200, pick(page(query), query.get("fields")));
            } else if (path.length == 3 && path[1].equals("posts") && path[2].equals("bypath")) {
                JSONObject found = find("url", query.get("path"));
                send(exchange, 200, found == null ? new JSONObject() : pick(found, query.get("fields")));
            } else if (post != null) {
                send(exchange, 200, pick(post, query.get("fields")));
            } else {
                send(exchange, 404, new JSONObject().put("error", new JSONObject().put("code", 404).put("message", "Not Found")));
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject page(Map<String, String> query) throws JSONException {
        // The page token is the index of the page's first post, written in decimal; the Blogger
        // API's page tokens are opaque strings.
        int start = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        int end = Math.min(posts.length(), start + (query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 10));
        JSONArray items = new JSONArray();
        for (int i = start; i < end; i++) {
            items.put(posts.get(i));
        }
        JSONObject page = new JSONObject().put("kind", "blogger#postList").put("items", items);
        return end < posts.length() ? page.put("nextPageToken", String.valueOf(end)) : page;
    }

    /** The post whose id, or whose URL's path for "url", is the value; null when none is. */
    private JSONObject find(String field, String value) throws JSONException {
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.getJSONObject(i);
            String own = post.optString(field, null);
            if (own != null && value != null && value.equals(field.equals("url") ? URI.create(own).getPath() : own)) {
                return post;
            }
        }
        return null;
    }

    /** Keeps the comma-separated fields, where "items/labels" keeps labels of each item. */
    private static JSONObject pick(JSONObject from, String fields) throws JSONException {
        if (fields == null) {
            return from;
        }
        JSONObject kept = new JSONObject();
        for (String field : fields.split(",")) {
            // Only the a/b form is split; the parenthesised sub-selection of Google's partial
            // responses, as in items(labels), is not understood here.
            String[] parts = field.split("/", 2);
            Object value = from.opt(parts[0]);
            if (value instanceof JSONArray && parts.length == 2) {
                JSONArray items = new JSONArray();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    items.put(pick(((JSONArray) value).getJSONObject(i), parts[1]));
                }
                value = items;
            }
            if (value != null) {
                kept.put(parts[0], value);
            }
        }
        return kept;
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
