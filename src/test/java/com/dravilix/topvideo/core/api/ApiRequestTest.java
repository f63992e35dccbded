/*
 * Tests the API request path end to end against a loopback HttpServer, plus the parser and image
 * URL helper alone. setUp starts the server, points ApiConfig at it and sets the key. The handler
 * records path, raw query and body of the last request and answers with whatever answer holds.
 * requestSpread() clears responses, issues a spread request and runs the main looper until the
 * listener has added one response. Tests set answer first, then call it.
 */
package com.dravilix.topvideo.core.api;

import android.net.Uri;
import android.os.Looper;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.json.encrypt.BaseFullDataResult;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.spread.api.SpreadApi;
import com.dravilix.topvideo.core.spread.api.param.SpreadParam;
import com.dravilix.topvideo.core.spread.api.result.SpreadResult;
import com.dravilix.topvideo.core.spread.model.SpreadInfo;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * An API request carries the common parameters and the encrypted JSON of its parameter object;
 * the {ok, reason, data} answer is decrypted and parsed, and error or undecryptable answers give
 * no result.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private static final String KEY = "0123456789abcdef";

    private HttpServer server;
    /**
     * Set by each test before a request and read on the handler thread, hence volatile.
     */
    private volatile String answer;
    private volatile String requestPath;
    private volatile String requestQuery;
    private volatile byte[] requestBody;
    /**
     * Filled by the listener; requestSpread returns the first entry.
     */
    private final List<Object[]> responses = new ArrayList<Object[]>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requestPath = exchange.getRequestURI().getPath();
            requestQuery = exchange.getRequestURI().getRawQuery();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads the whole body in 4096-byte chunks; read returns -1 at the end of the stream,
            // which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            requestBody = body.toByteArray();
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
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

    private static String envelope(boolean ok, String reason, String data) {
        // E.g. envelope(false, "NO_SPREAD", "") gives {"ok":false,"reason":"NO_SPREAD","data":""};
        // values are not escaped, so they must hold no quotes.
        return "{\"ok\":" + ok + ",\"reason\":\"" + reason + "\",\"data\":\"" + data + "\"}";
    }

    private Object[] requestSpread() {
        responses.clear();
        SpreadApi.requestSpread(RuntimeEnvironment.getApplication(), "device-1", "user-1", new OnRequestListener() {
            @Override
            public void onResponse(String url, int state, Object result, int type) {
                responses.add(new Object[]{state, result});
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (responses.isEmpty()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            // idle() runs only tasks already due without moving the clock; the wall-clock limit is
            // 10 s.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return responses.get(0);
    }

    @Test
    public void requestIsBuiltAndOkAnswerIsParsed() throws Exception {
        String payload = "{\"openbrowser\":{\"status\":true,\"url\":\"http://promo\"},\"toast_type\":1,\"toast\":\"hi\"}";
        answer = envelope(true, "", EncryptUtils.encrypt(payload, KEY));

        Object[] response = requestSpread();

        assertEquals("/spread", requestPath);
        // A dummy base lets Uri parse the raw query as it was sent.
        Uri query = Uri.parse("http://x/?" + requestQuery);
        assertNotNull(query.getQueryParameter(ApiRequestHelper.PARAM_UID));
        assertEquals(String.valueOf(CryptConfig.KEY_VERSION), query.getQueryParameter(ApiRequestHelper.PARAM_KEY_VERSION));
        // The body is the parameter object's JSON encrypted with KEY.
        SpreadParam sent = JacksonUtils.shareJacksonUtils().parseJson2Obj(
                EncryptUtils.decrypt(new String(requestBody, "UTF-8"), KEY), SpreadParam.class);
        assertEquals("device-1", sent.uid);
        assertEquals("user-1", sent.user_id);

        assertEquals(HttpConnectManager.STATE_SUCCESS, response[0]);
        SpreadResult result = (SpreadResult) response[1];
        SpreadInfo info = result.openbrowser;
        assertTrue(info.status);
        assertEquals("http://promo", info.url);
        assertEquals("hi", result.toast);
    }

    @Test
    public void errorAndUndecryptableAnswersGiveNoResult() {
        answer = envelope(false, "NO_SPREAD", "");
        Object[] error = requestSpread();
        assertEquals(HttpConnectManager.STATE_PARSE_FAILED, error[0]);
        assertNull(error[1]);

        // Encrypted with a different key, so decrypting with KEY cannot produce the payload.
        answer = envelope(true, "", EncryptUtils.encrypt("{\"toast\":\"t\"}", "fedcba9876543210"));
        Object[] undecryptable = requestSpread();
        assertEquals(HttpConnectManager.STATE_PARSE_FAILED, undecryptable[0]);
        assertNull(undecryptable[1]);
    }

    @Test
    public void fullDataResultKeepsTheReasonOfAnError() {
        // With true as third argument the parser returns BaseFullDataResult objects, which the
        // casts below rely on.
        EncryptJsonParser<SpreadResult> parser = new EncryptJsonParser<SpreadResult>(SpreadResult.class,
                EncryptJsonParser.TargetType.OBJECT, true, new EncryptKeyProvider(KEY));

        BaseFullDataResult<?> error = (BaseFullDataResult<?>) parser.parseData(envelope(false, "VD_EXISTS", ""));
        assertFalse(error.ok);
        assertEquals("VD_EXISTS", error.reason);
        assertNull(error.getData());

        BaseFullDataResult<?> ok = (BaseFullDataResult<?>) parser.parseData(
                envelope(true, "", EncryptUtils.encrypt("{\"toast\":\"t\"}", KEY)));
        assertTrue(ok.ok);
        assertEquals("t", ((SpreadResult) ok.getData()).toast);

        // Text that is not JSON yields null rather than an error result.
        assertNull(parser.parseData("<html>not json</html>"));
    }

    @Test
    public void imageSizeIsAppendedOnce() {
        String sized = ApiRequestHelper.getSizedImageUrl("http://img/a.jpg", "250x140");
        assertEquals("http://img/a.jpg?size=250x140", sized);
        // An existing size parameter is replaced, not added a second time.
        assertEquals("http://img/a.jpg?size=480x480", ApiRequestHelper.getSizedImageUrl(sized, "480x480"));
        // A URL that already has a query gets the size joined with &.
        assertEquals("http://img/a.jpg?w=1&size=150x150", ApiRequestHelper.getSizedImageUrl("http://img/a.jpg?w=1", "150x150"));
    }
}
