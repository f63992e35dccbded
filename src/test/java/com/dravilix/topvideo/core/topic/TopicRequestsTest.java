package com.dravilix.topvideo.core.topic;

import android.os.Looper;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.topic.api.result.TopicVoteResult;
import com.dravilix.topvideo.core.topic.model.TopicMessage;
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
 * Topic requests against one loopback server: messages page from the newest down (the first page,
 * then older pages asked for from the last message id, until an empty page ends the list), and a
 * vote is sent with topic, vote and choice and the server's result reaches the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicRequestsTest {
    private static final String KEY = "0123456789abcdef";

    private HttpServer server;
    private final List<String> bodies = new CopyOnWriteArrayList<String>();
    private final List<String> answers = new CopyOnWriteArrayList<String>();
    private final List<String> events = new CopyOnWriteArrayList<String>();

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

    private static String page(int total, int... ids) {
        StringBuilder sb = new StringBuilder("{\"total_rows\":" + total + ",\"list\":[");
        for (int i = 0; i < ids.length; i++) {
            sb.append(i > 0 ? "," : "").append("{\"id\":").append(ids[i]).append(",\"_id\":\"m").append(ids[i])
                    .append("\",\"type\":\"txt\",\"msg\":\"hello ").append(ids[i]).append("\",\"create_time\":").append(1000 + ids[i]).append('}');
        }
        return sb.append("]}").toString();
    }

    private static String ids(List<TopicMessage> list) {
        StringBuilder sb = new StringBuilder();
        for (TopicMessage message : list) {
            sb.append(message.id).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void messagesPageOlderFromTheLastIdUntilAnEmptyPage() throws Exception {
        TopicMsgDataManager manager = new TopicMsgDataManager(RuntimeEnvironment.getApplication(), 7);
        manager.setListener(new TopicMessagePresenter.TopicMessageListener() {
            public void onPageLoaded(String subjectId, int serverTotal, int size, List<TopicMessage> messages) {
                events.add("page " + serverTotal + " " + ids(messages));
            }

            public void onMessagesLoaded(int requestType, int localTotal, List<TopicMessage> msgList) {
                events.add("cache");
            }

            public void onNewerLoaded(int type, int totalCount, List<TopicMessage> msgList) {
                events.add("newer " + ids(msgList));
            }

            public void onOlderLoaded(int type, int totalCount, List<TopicMessage> msgList) {
                events.add("older " + ids(msgList));
            }

            public void onLoadError(String subjectId) {
                events.add("empty");
            }

            public void onNoMoreMessage() {
                events.add("end");
            }

            public void onNoNewerMessage() {
                events.add("no newer");
            }

            public void onRequestError(int type, int errCode) {
                events.add("error " + errCode);
            }

            public void onMessageAdded(TopicMessage message) {
            }

            public void onTopicAdded() {
            }
        });

        answers.add(page(4, 31, 30));
        manager.refresh();
        idleUntil(() -> events.size() >= 1);
        assertEquals("page 4 31 30", events.get(0));
        assertTrue(bodies.get(0), bodies.get(0).contains("\"index\":0") && bodies.get(0).contains("\"newest\":1")
                && bodies.get(0).contains("\"id\":7"));

        answers.add(page(4, 29, 28));
        manager.loadMore();
        idleUntil(() -> events.size() >= 2);
        assertEquals("older 31 30 29 28", events.get(1));
        assertTrue(bodies.get(1), bodies.get(1).contains("\"index\":30") && bodies.get(1).contains("\"newest\":0"));

        answers.add(page(4));
        manager.loadMore();
        idleUntil(() -> events.size() >= 3);
        assertEquals("end", events.get(2));
        assertTrue(bodies.get(2), bodies.get(2).contains("\"index\":28"));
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
