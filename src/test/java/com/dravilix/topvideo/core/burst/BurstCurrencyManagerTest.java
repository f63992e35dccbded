package com.dravilix.topvideo.core.burst;

import android.os.Looper;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.burst.model.ToastModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Currency rules: an earned reward passes its toast on, a reward already given (reason 3002) keeps
 * ok but drops the toast, a failed spend tells the caller nothing, a failed query gives 0.
 */
@RunWith(RobolectricTestRunner.class)
public class BurstCurrencyManagerTest {
    private static final String KEY = "0123456789abcdef";

    private HttpServer server;
    private volatile int status = 200;
    private volatile String answer;
    private volatile String lastPath;
    private volatile String lastBody;
    private final List<Object[]> results = new ArrayList<Object[]>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            lastPath = exchange.getRequestURI().getPath();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            lastBody = EncryptUtils.decrypt(body.toString("UTF-8"), KEY);
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        ApiConfig.init("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        CryptConfig.secretKey1002 = KEY;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String envelope(boolean ok, String reason, String json) {
        return "{\"ok\":" + ok + ",\"reason\":\"" + reason + "\",\"data\":\"" + EncryptUtils.encrypt(json, KEY) + "\"}";
    }

    private void awaitResults(int count, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (results.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    private BurstCurrencyManager.CurrencyCallback callback() {
        return new BurstCurrencyManager.CurrencyCallback() {
            @Override
            public void onResult(boolean ok, ToastModel data) {
                results.add(new Object[]{ok, data});
            }
        };
    }

    @Test
    public void earnedRewardPassesToastOnAndRepeatedRewardDropsIt() {
        BurstCurrencyManager manager = new BurstCurrencyManager(RuntimeEnvironment.getApplication());
        answer = envelope(true, "", "{\"toast_type\":1,\"toast\":\"+5\"}");
        manager.addCurrency(BurstCurrencyManager.TYPE_SHARE, callback());
        awaitResults(1, 10000);
        assertEquals(1, results.size());
        assertTrue((Boolean) results.get(0)[0]);
        assertEquals("+5", ((ToastModel) results.get(0)[1]).toast);
        assertEquals(1, ((ToastModel) results.get(0)[1]).toast_type);
        assertTrue(lastPath.endsWith("add"));
        assertTrue(lastBody, lastBody.contains("\"type\":\"share\""));

        answer = envelope(true, "3002", "{\"toast_type\":1,\"toast\":\"+5\"}");
        manager.addCurrency(BurstCurrencyManager.TYPE_WATCH, callback());
        awaitResults(2, 10000);
        assertTrue((Boolean) results.get(1)[0]);
        assertNull(results.get(1)[1]);
    }

    @Test
    public void failedSpendIsSilentAndFailedQueryGivesZero() throws Exception {
        BurstCurrencyManager manager = new BurstCurrencyManager(RuntimeEnvironment.getApplication());
        status = 500;
        answer = "error";
        manager.spendCurrency("author-1", "md-1", 3, callback());
        final int[] currency = {-1};
        final boolean[] ok = {true};
        manager.queryCurrency(new BurstCurrencyManager.CurrencyQueryCallback() {
            @Override
            public void onResult(boolean success, int value) {
                ok[0] = success;
                currency[0] = value;
                results.add(new Object[]{success, value});
            }
        });
        awaitResults(1, 10000);
        // give the spend answer time to arrive as well
        awaitResults(2, 1500);
        assertEquals(1, results.size());
        assertFalse(ok[0]);
        assertEquals(0, currency[0]);
    }
}
