/*
 * Stand-in server (stubs/server): one request to the stand-in of the app's HTTP API, with its query,
 * headers and body (decrypted with the run's API key where the app encrypted it).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Call {
    public final StubServer server;
    public final HttpExchange exchange;
    public final String method;
    public final String path;
    public final Map<String, String> query = new LinkedHashMap<String, String>();
    public final byte[] raw;
    private String body;
    private Map<String, Object> json;

    Call(StubServer server, HttpExchange exchange) throws IOException {
        this.server = server;
        this.exchange = exchange;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        raw = exchange.getRequestBody().readAllBytes();
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
    }

    /** The body: decrypted with the API key (1002) where it is ciphertext of it, else the raw text. */
    public String body() {
        if (body == null) {
            String text = new String(raw, StandardCharsets.UTF_8);
            String key = StubServer.key(1002);
            String plain = key != null && !text.isEmpty() ? StubServer.decrypt(text, key) : null;
            body = plain != null ? plain : text;
        }
        return body;
    }

    /** The body as a JSON object (empty where the body is none). */
    public Map<String, Object> json() {
        if (json == null) {
            String text = body().trim();
            json = text.startsWith("{") ? Json.parseObject(text) : new LinkedHashMap<String, Object>();
        }
        return json;
    }

    /** A parameter of the query, else of the JSON body; null where neither has it. */
    public String param(String name) {
        if (query.containsKey(name)) {
            return query.get(name);
        }
        return field(name);
    }

    /**
     * A field of the JSON body only; null where it has none. Every request's query carries uid = the device
     * id, while some bodies carry the user (or the session) under the same name.
     */
    public String field(String name) {
        Object value = json().get(name);
        return value == null ? null : value.toString();
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** Sends a response of its own (a file, another status); the route then answers null. */
    public void send(int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
