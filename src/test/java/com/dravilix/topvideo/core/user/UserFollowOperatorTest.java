package com.dravilix.topvideo.core.user;

import android.os.Looper;

import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.user.model.BaseUserData;
import com.dravilix.topvideo.core.user.storage.UserFollowCache;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Follow and unfollow results and the follow cache follow the server's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class UserFollowOperatorTest {

    private HttpServer server;
    private final ConcurrentLinkedQueue<String> answers = new ConcurrentLinkedQueue<String>();
    private final List<Integer> results = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String answer = answers.poll();
            byte[] bytes = (answer != null ? answer : "{\"ok\":false}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        ApiConfig.init("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        CryptConfig.secretKey1002 = "0123456789abcdef";
        UserFollowCache.getInstance().clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void waitForResults(int size) {
        long end = System.currentTimeMillis() + 10000;
        while (results.size() < size) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Boolean followState(String userId) {
        final Boolean[] state = {null};
        UserFollowCache.getInstance().queryFollowState(userId, (gotData, followByMe) -> state[0] = followByMe);
        return state[0];
    }

    @Test
    public void followBookkeepingFollowsTheServer() {
        UserFollowOperator operator = new UserFollowOperator(RuntimeEnvironment.getApplication());
        operator.setListener(new UserFollowOperator.FollowResultListener() {
            @Override
            public void onResult(BaseUserData user, int resultCode) {
                results.add(resultCode);
            }

            @Override
            public void onResultWithMessage(BaseUserData user, int resultCode, String message) {
                results.add(resultCode);
            }
        });

        answers.add("{\"ok\":true}");
        operator.follow("u1");
        waitForResults(1);
        assertEquals(UserFollowOperator.CODE_OK, (int) results.get(0));
        assertEquals(Boolean.TRUE, followState("u1"));

        // A refusal hands on the server's reason and leaves the cache alone.
        answers.add("{\"ok\":false,\"reason\":1001}");
        operator.follow("u2");
        waitForResults(2);
        assertEquals(UserFollowOperator.CODE_ALREADY_FOLLOWED, (int) results.get(1));
        assertEquals(null, followState("u2"));

        answers.add("{\"ok\":true}");
        operator.unfollow("u1");
        waitForResults(3);
        assertEquals(UserFollowOperator.CODE_OK, (int) results.get(2));
        assertEquals(Boolean.FALSE, followState("u1"));

        answers.add("{\"ok\":false}");
        operator.unfollow("u2");
        waitForResults(4);
        assertEquals(UserFollowOperator.CODE_CANCEL_FAIL, (int) results.get(3));
    }
}
