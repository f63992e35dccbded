/*
 * Sends Requests through HttpConnectManager to a loopback server that records the last raw query
 * and body. The server answers /fail with 500, /garbage with non-JSON, and every other path with
 * one JSON object plus an X-Test header. send installs both listeners, starts a GET or POST, then
 * runs the Robolectric main looper until the short listener fires, so callbacks posted to the main
 * thread are delivered inside the test. The tests check parameter encoding, the posted bytes, the
 * success, failure and parse-failure states, and that WebUtils throws with the status code on a
 * 500.
 */
package com.dravilix.base.utils.http;

import android.os.Looper;

import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.base.utils.json.JsonParser;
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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Requests really go out to a loopback server and come back parsed on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectManagerTest {

    private HttpServer server;
    private String base;
    /**
     * These are written on the server's handler thread and read by the test thread, hence
     * AtomicReference.
     */
    private final AtomicReference<String> lastQuery = new AtomicReference<String>();
    private final AtomicReference<byte[]> lastBody = new AtomicReference<byte[]>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            lastQuery.set(exchange.getRequestURI().getRawQuery());
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // The request body is read to its end even for GET, so lastBody then holds an empty
            // array.
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            lastBody.set(bos.toByteArray());
            String path = exchange.getRequestURI().getPath();
            // The JSON answer is also sent with the 500, so a failure state cannot come from the
            // body itself.
            int code = path.equals("/fail") ? 500 : 200;
            byte[] answer = (path.equals("/garbage") ? "<html>" : "{\"ok\":true,\"reason\":\"fine\",\"data\":\"d1\",\"extra\":1}").getBytes("UTF-8");
            exchange.getResponseHeaders().add("X-Test", "yes");
            exchange.sendResponseHeaders(code, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static class Answer {
        /**
         * done ends the polling loop in send; the other fields are only read after it is set.
         */
        volatile boolean done;
        int state;
        Object result;
        int type;
        Map<String, String> headers;
        boolean onMainThread;
        Object shortResult;
    }

    private Answer send(Request request, boolean post) {
        final Answer answer = new Answer();
        // The detailed listener records state, parsed result, request type, response headers and
        // whether it ran on the main looper.
        request.setOnRequestMoreListener((url, state, result, type, req, headers) -> {
            answer.state = state;
            answer.result = result;
            answer.type = type;
            answer.headers = headers;
            answer.onMainThread = Looper.myLooper() == Looper.getMainLooper();
        });
        // Only this listener sets done, so send returns once it has run.
        request.setOnRequestListener((url, state, result, type) -> {
            answer.shortResult = result;
            answer.done = true;
        });
        HttpConnectManager manager = HttpConnectManager.getInstance(RuntimeEnvironment.getApplication());
        // doPost or doGet must return true when the request is accepted; the answer arrives later
        // through the listeners.
        assertTrue(post ? manager.doPost(request, "body-bytes".getBytes()) : manager.doGet(request));
        long end = System.currentTimeMillis() + 10000;
        while (!answer.done) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            // idle runs whatever has been posted to the main looper, which is how the listeners
            // get called; the 10 second deadline turns a missing answer into a failure.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }

    @Test
    public void postHandsParsedAnswerToBothListenersOnMainThread() {
        Request request = new Request(base + "/api");
        Map<String, String> params = new HashMap<String, String>();
        // The space and the ampersand test encoding: the server must see uid=a+b%26c, form style,
        // with + for the space.
        params.put("uid", "a b&c");
        request.setUriParam(params);
        request.setParser(new JsonParser(BaseResult.class));
        // The request type is handed back to the listener unchanged, checked below as 7.
        request.setRequestType(7);

        Answer answer = send(request, true);

        assertEquals("uid=a+b%26c", lastQuery.get());
        assertArrayEquals("body-bytes".getBytes(), lastBody.get());
        assertEquals(HttpConnectManager.STATE_SUCCESS, answer.state);
        assertEquals(7, answer.type);
        assertTrue(answer.onMainThread);
        BaseResult result = (BaseResult) answer.result;
        assertTrue(result.ok);
        assertEquals("d1", result.data);
        // Both listeners must receive the same parsed object, not two separate parses.
        assertSame(answer.result, answer.shortResult);
        assertEquals("yes", answer.headers.get("X-Test"));
    }

    @Test
    public void failuresReportTheirState() throws Exception {
        Request failing = new Request(base + "/fail");
        failing.setParser(new JsonParser(BaseResult.class));
        Answer answer = send(failing, false);
        assertEquals(HttpConnectManager.STATE_FAILED, answer.state);
        // A 500 yields no parsed result even though the body is valid JSON.
        assertNull(answer.result);

        Request garbage = new Request(base + "/garbage");
        garbage.setParser(new JsonParser(BaseResult.class));
        answer = send(garbage, false);
        // /garbage answers 200 with <html>, so the parser failing gives STATE_PARSE_FAILED rather
        // than STATE_FAILED.
        assertEquals(HttpConnectManager.STATE_PARSE_FAILED, answer.state);

        try {
            // WebUtils is called directly here, without HttpConnectManager; the HTTP status
            // reaches the caller as the exception's error code.
            WebUtils.doPostConnect(base + "/fail", "x", null, null, -1);
            fail("HTTP 500 must throw");
        } catch (HttpConnectionResultException e) {
            assertEquals(500, e.getErrorCode());
        }
        assertNotNull(WebUtils.doGet(base + "/api", null));
    }
}
