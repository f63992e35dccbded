package com.dravilix.topvideo.core.login;

import android.content.Context;
import android.os.Looper;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.login.api.result.RenewSessionResult;
import com.dravilix.topvideo.core.login.provider.LoginProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A mobile login keeps the user across restarts and holds a session that is renewed before it
 * runs out; a renew answer for another user is dropped, and logout ends both.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    private static final String KEY = "0123456789abcdef";

    private HttpServer server;
    private final List<String> paths = new CopyOnWriteArrayList<String>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            paths.add(path);
            long expires = System.currentTimeMillis() / 1000 + 86400;
            String data = path.endsWith("login/mobile")
                    ? "{\"user_id\":\"u9\",\"session_id\":\"s1\",\"session_expire\":30,\"expires\":" + expires
                    + ",\"auth_type\":\"mobile\",\"profile\":{\"nick\":\"nine\",\"uid\":\"u9\"},"
                    + "\"oauth\":[{\"auth_type\":\"mobile\",\"auth_id\":\"13800000000\",\"token\":\"tk\"}]}"
                    : "{\"session_id\":\"s2\",\"session_expire\":7200}";
            byte[] bytes = ("{\"ok\":true,\"data\":\"" + EncryptUtils.encrypt(data, KEY) + "\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        ApiConfig.init("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // Test keys; the real ones are settings of the run.
        CryptConfig.secretKey1001 = KEY;
        CryptConfig.secretKey1002 = KEY;
        Robolectric.setupContentProvider(LoginProvider.class, "com.dravilix.topvideo.core.login.provider.LoginProvider");
        context = RuntimeEnvironment.getApplication();
        SessionManager.release();
        LoginManager.release();
    }

    @After
    public void tearDown() {
        SessionManager.release();
        LoginManager.release();
        server.stop(0);
    }

    private void idleUntil(String path, int count) {
        long end = System.currentTimeMillis() + 10000;
        while (countPaths(path) < count) {
            if (System.currentTimeMillis() > end) {
                fail("no request to " + path);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Lets the answer reach its listener.
        long until = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private int countPaths(String suffix) {
        int n = 0;
        for (String p : paths) {
            if (p.endsWith(suffix)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void mobileLoginSessionIsRenewedBeforeItRunsOut() {
        LoginManager.getInstance(context).loginMobile("13800000000", "1234");
        idleUntil("login/mobile", 1);
        assertTrue(LoginManager.getInstance(context).isLoggedIn());
        assertEquals("u9", LoginManager.getInstance(context).getUserName());

        // 30 seconds is within the renew margin, so the renew request follows at once.
        idleUntil("login/renew/mobile", 1);
        assertEquals("s2", SessionManager.getInstance(context).getSession(false));

        // A restart keeps the login.
        SessionManager.release();
        LoginManager.release();
        assertEquals("nine", LoginManager.getInstance(context).getUserAccount());
        assertEquals("s2", SessionManager.getInstance(context).getSession(false));
    }

    @Test
    public void renewAnswerForAnotherUserIsDroppedAndLogoutEndsTheSession() {
        LoginManager.getInstance(context).loginMobile("13800000000", "1234");
        idleUntil("login/renew/mobile", 1);
        SessionManager sessions = SessionManager.getInstance(context);

        RenewSessionResult stale = new RenewSessionResult();
        stale.session_id = "other";
        stale.session_expire = 7200;
        Request request = new Request(ApiConfig.RENEW_SESSION_URL + "mobile");
        request.setTag("someone-else");
        sessions.onResponse(request.getUrl(), 1, stale, 0, request, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("s2", sessions.getSession(false));

        LoginManager.getInstance(context).logout();
        assertFalse(LoginManager.getInstance(context).isLoggedIn());
        assertNull(sessions.getSession(false));
        LoginManager.release();
        assertFalse(LoginManager.getInstance(context).isLoggedIn());
    }
}
