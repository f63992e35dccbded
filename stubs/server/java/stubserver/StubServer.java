/*
 * Stand-in server (stubs/server): the app's own HTTP API server, which can't be had. It listens where the
 * app's string resource api_base_url points (127.0.0.1, port 8080 unless the setting stubserver.port /
 * STUBSERVER_PORT says otherwise), answers the API's paths in the envelope the app's parsers read
 * ({"ok":..,"reason":..,"data":..}, data AES-encrypted with the run's key TOOLS_1002 where the app decrypts it),
 * serves its content from the plain data files in stubs/server/data/ and keeps what the app posts, so that
 * the app reads it back. JDK only; started by the app's start (StartTest) and by tests.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {
    /** Answers one request: the whole response body (see ok, plain and fail). */
    public interface Route {
        String answer(Call call) throws Exception;
    }

    private static StubServer running;

    /** Each request as "path decrypted-body" (the raw body where it was not encrypted), in arrival order. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /** The users the stand-in knows, by user id: their profiles (nick, avatar), as the user routes make them. */
    public final Map<String, Map<String, Object>> users = new ConcurrentHashMap<String, Map<String, Object>>();
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    private final Map<String, Object> dataCache = new ConcurrentHashMap<String, Object>();
    private final File dataDir;
    private final HttpServer http;
    /** The users of the stand-in: who calls, sessions, verify codes, follows. */
    public final Accounts accounts = new Accounts(this);
    /** The videos, comments and likes of the stand-in. */
    public final Content content = new Content(this);

    private StubServer(int port) throws IOException {
        dataDir = new File(setting("stubserver.data", "STUBSERVER_DATA", "stubs/server/data"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        ContentRoutes.register(this);
        UserRoutes.register(this);
        ChatRoutes.register(this);
        FlvcdRoutes.register(this);
        UploadRoutes.register(this);
        http.start();
    }

    /**
     * The running stand-in of this process; starts it on the port of the setting unless something already
     * answers there (then null: another process's stand-in serves the app).
     */
    public static synchronized StubServer startIfAbsent() throws IOException {
        if (running == null) {
            int port = port();
            try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return null;
            } catch (IOException free) {
                running = new StubServer(port);
            }
        }
        return running;
    }

    public static StubServer running() {
        return running;
    }

    public static int port() {
        return Integer.parseInt(setting("stubserver.port", "STUBSERVER_PORT", "8080"));
    }

    /** The API's base address, as the app's api_base_url setting names it. */
    public static String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public static String setting(String property, String env, String fallback) {
        String value = System.getProperty(property);
        if (value == null) {
            value = System.getenv(env);
        }
        return value != null ? value : fallback;
    }

    /** The run's key TOOLS_code, as the app's CryptUtil stand-in hands it to the app. */
    public static String key(int code) {
        return setting("tools." + code, "TOOLS_" + code, null);
    }

    /** Serves the path; a path ending in "*" serves every path that starts with the part before it. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A plain data file of stubs/server/data, parsed as JSON once. */
    public Object data(String name) {
        return dataCache.computeIfAbsent(name, n -> {
            try {
                return Json.parse(new String(Files.readAllBytes(dataFile(n).toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("stand-in data file " + n, e);
            }
        });
    }

    public File dataFile(String name) {
        return new File(dataDir, name);
    }

    /** A path of this server (as data files name them, e.g. "media/clip.mp4") as the full URL; full URLs stay. */
    public static String absolute(String path) {
        return path == null || path.isEmpty() || path.contains("://") ? path : baseUrl() + path;
    }

    /** The decrypted bodies of the requests so far whose path ends with the suffix. */
    public List<String> bodies(String pathSuffix) {
        List<String> bodies = new ArrayList<String>();
        for (String request : requests) {
            int space = request.indexOf(' ');
            if (request.substring(0, space).endsWith(pathSuffix)) {
                bodies.add(request.substring(space + 1));
            }
        }
        return bodies;
    }

    /** An accepted answer whose data is the JSON of the value, encrypted with the API key (1002). */
    public static String ok(Object data) {
        return "{\"ok\":true,\"data\":" + Json.write(encrypt(Json.write(data), key(1002))) + "}";
    }

    /** An accepted answer whose data is the JSON text of the value, not encrypted. */
    public static String plain(Object data) {
        return "{\"ok\":true,\"data\":" + Json.write(data == null ? null : Json.write(data)) + "}";
    }

    /** A refused answer with the reason the app shows. */
    public static String fail(String reason) {
        return "{\"ok\":false,\"reason\":" + Json.write(reason) + "}";
    }

    /** A refused answer with the reason and data (encrypted with the API key, as ok's) the app reads. */
    public static String fail(String reason, Object data) {
        return "{\"ok\":false,\"reason\":" + Json.write(reason) + ",\"data\":" + Json.write(encrypt(Json.write(data), key(1002))) + "}";
    }

    /** AES/ECB/PKCS5 with the key's UTF-8 bytes, Base64 text: the app's EncryptUtils. */
    public static String encrypt(String text, String key) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text of an encrypted body, or null where the text is no ciphertext of the key. */
    public static String decrypt(String text, String key) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(text.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    private Route find(String path) {
        Route route = routes.get(path);
        String best = null;
        for (String key : routes.keySet()) {
            if (route == null && key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))
                    && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return route != null ? route : best != null ? routes.get(best) : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(this, exchange);
            requests.add(call.path + " " + call.body());
            Route route = find(call.path);
            if (route == null) {
                System.err.println("stubserver: no route for " + call.path);
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String answer = route.answer(call);
            if (answer != null) {
                call.send(200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    public void stop() {
        http.stop(0);
        synchronized (StubServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }
}
