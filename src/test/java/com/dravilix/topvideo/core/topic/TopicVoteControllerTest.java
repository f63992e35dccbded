package com.dravilix.topvideo.core.topic;

import android.os.Looper;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.topic.api.result.TopicVoteResult;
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
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A vote is sent with topic, vote and choice, and the server's result reaches the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicVoteControllerTest {
    private static final String KEY = "0123456789abcdef";

    private HttpServer server;
    private final List<String> bodies = new CopyOnWriteArrayList<String>();
    private final List<String> answers = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            bodies.add(exchange.getRequestURI().getPath() + " " + EncryptUtils.decrypt(body.toString("UTF-8"), KEY));
            String json = answers.isEmpty() ? "{}" : answers.remove(0);
            byte[] bytes = ("{\"ok\":true,\"reason\":\"\",\"data\":\"" + EncryptUtils.encrypt(json, KEY) + "\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        ApiConfig.init("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        CryptConfig.secretKey1002 = KEY;
        useAppContext();
    }

    /**
     * AppPaths (used through DeviceUtils) reads the context that TopVideoApplication.onCreate
     * stores; the test application is a plain one, so the context is handed over here.
     */
    static void useAppContext() throws Exception {
        java.lang.reflect.Field field = com.dravilix.topvideo.TopVideoApplication.class.getDeclaredField("appContext");
        field.setAccessible(true);
        if (field.get(null) == null) {
            field.set(null, RuntimeEnvironment.getApplication());
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void voteIsSentAndItsResultReachesTheListener() throws Exception {
        TopicVoteController controller = new TopicVoteController(RuntimeEnvironment.getApplication());
        final TopicVoteResult[] result = new TopicVoteResult[1];
        controller.setVoteResultListener(new TopicVoteController.VoteResultListener() {
            @Override
            public void onVoteResult(TopicVoteResult voteResult) {
                result[0] = voteResult;
            }
        });
        answers.add("{\"result\":\"again\",\"tanx\":\"http://card\",\"vote\":{\"selected\":\"b\"}}");
        controller.vote(7, 3, "b");
        idleUntil(() -> result[0] != null);
        assertEquals(TopicVoteResult.RESULT_AGAIN, result[0].result);
        assertEquals("http://card", result[0].cardUrl);
        assertEquals("b", result[0].vote.selected);
        String body = bodies.get(0);
        assertTrue(body, body.startsWith("/topic/vote ") && body.contains("\"subject_id\":7")
                && body.contains("\"activity_id\":3") && body.contains("\"selected\":\"b\""));
    }
}
