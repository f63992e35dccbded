/*
 * Runs a loopback HTTP server that API tests point the app at, plus static helpers that drive
 * login and the Robolectric main looper. The constructor starts the server, points ApiConfig at
 * its port and sets both crypt keys to KEY. That way the app encrypts request bodies with the key
 * the handler decrypts with, and data() encrypts answers with it too. The handler appends each
 * request to requests on the server's thread, and bodies() later filters them by path; stop()
 * frees the port.
 */
package com.dravilix.topvideo;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.SessionManager;
import com.dravilix.topvideo.core.login.VerifyControl;
import com.dravilix.topvideo.core.login.provider.LoginProvider;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Loopback HTTP server for the API tests: the API base address points at it, each
 * request is noted as "path decrypted-body" and answered by the given function of its path.
 */
public class LoopbackApi {
    public static final String KEY = "0123456789abcdef";
    /**
     * Written by the server's handler thread while the test thread reads it, hence a copy-on-write
     * list; each entry is the path, one space, then the decrypted body.
     */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /** HTTP status of the answers; 200 unless a test wants a failing server. */
    public volatile int status = 200;
    private final HttpServer server;

    public LoopbackApi(Function<String, String> answer) throws Exception {
        // Port 0 lets the system pick a free port, which the constructor reads back for ApiConfig;
        // backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + " " + EncryptUtils.decrypt(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), KEY));
            byte[] bytes = answer.apply(path).getBytes("UTF-8");
            // An empty answer has length 0, which HttpServer sends chunked; status lets a test
            // make every answer fail while keeping the same body.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        ApiConfig.init("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // Test keys; the real ones are settings of the run.
        CryptConfig.secretKey1001 = KEY;
        CryptConfig.secretKey1002 = KEY;
    }

    /** An accepted answer carrying the encrypted data. */
    public static String data(String json) {
        return "{\"ok\":true,\"data\":\"" + EncryptUtils.encrypt(json, KEY) + "\"}";
    }

    /** The data of a login/mobile answer for user 100 ("me"), valid for a day. */
    public static String loginData() {
        // Seconds since the epoch, so expires lies 86400 s (one day) past now, in the same unit.
        long now = System.currentTimeMillis() / 1000;
        return "{\"user_id\":\"100\",\"session_id\":\"s1\",\"session_expire\":7200,\"expires\":" + (now + 86400)
                + ",\"auth_type\":\"mobile\",\"profile\":{\"nick\":\"me\",\"uid\":\"100\"}}";
    }

    /** Logs in as user 100 through a server that answers login/mobile with loginData(). */
    public static void logIn() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(LoginProvider.class, "com.dravilix.topvideo.core.login.provider.LoginProvider");
        // Releasing both singletons makes the getInstance below build fresh managers, so an
        // earlier test's login does not carry over.
        SessionManager.release();
        LoginManager.release();
        LoginManager.getInstance(context).loginMobile("13800000000", "123456");
        idleUntil(() -> LoginManager.getInstance(context).isLoggedIn());
    }

    /** The decrypted bodies of the requests so far whose path ends with the suffix ("" for all). */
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

    /**
     * Logs the number in on the stand-in server as a user does, with the code it sent, from a fresh login state (as a
     * new process has it); the user's name.
     */
    public static String logIn(StubServer server, String mobile) {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(LoginProvider.class, "com.dravilix.topvideo.core.login.provider.LoginProvider");
        SessionManager.release();
        LoginManager.release();
        // Asks for a code as a user would; the loop waits until the stub server's accounts hold
        // the code issued for this number, which the login then sends.
        new VerifyControl(context).requestVerify(1, mobile);
        idleUntil(() -> server.accounts.verifyCode(mobile) != null);
        LoginManager.getInstance(context).loginMobile(mobile, server.accounts.verifyCode(mobile));
        idleUntil(() -> LoginManager.getInstance(context).isLoggedIn());
        return LoginManager.getInstance(context).getUserName();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper, its clock included, until the condition holds (10 s at most). */
    public static void idleUntil(BooleanSupplier done) {
        // The limit is wall-clock time, while each round advances the looper's clock by 50 ms, so
        // delayed tasks come due much faster than in real time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The window shown last (a popup's or a dialog's), as the window manager holds them. */
    public static View lastWindow() throws Exception {
        // WindowManagerGlobal keeps the views of added windows in mViews in the order they were
        // added, so the last entry is the newest window; with no window shown, get(-1) throws.
        List<View> windows = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                Class.forName("android.view.WindowManagerGlobal"), "getInstance"), "mViews");
        return windows.get(windows.size() - 1);
    }
}
