package com.dravilix.topvideo.ui.comment.presenter;

import android.os.Looper;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.comment.model.Comment;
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
 * The comment list of a video: the first page replaces the list, next pages are asked for from
 * the last comment's id and merged without duplicates, a page of only known comments ends paging,
 * a failed first page shows the error.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentDisplayPresenterTest {
    private static final String KEY = "0123456789abcdef";

    private HttpServer server;
    private volatile int status = 200;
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
            bodies.add(EncryptUtils.decrypt(body.toString("UTF-8"), KEY));
            String json = answers.isEmpty() ? "{}" : answers.remove(0);
            byte[] bytes = ("{\"ok\":true,\"reason\":\"\",\"data\":\"" + EncryptUtils.encrypt(json, KEY) + "\"}").getBytes("UTF-8");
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

    private void idleUntil(int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String page(int total, String... ids) {
        StringBuilder sb = new StringBuilder("{\"total_page\":3,\"total_rows\":" + total + ",\"list\":[");
        for (int i = 0; i < ids.length; i++) {
            sb.append(i > 0 ? "," : "").append("{\"_id\":\"").append(ids[i]).append("\",\"content\":\"text ").append(ids[i]).append("\"}");
        }
        return sb.append("]}").toString();
    }

    private static String ids(List<Comment> comments) {
        StringBuilder sb = new StringBuilder();
        for (Comment comment : comments) {
            sb.append(comment._id).append(' ');
        }
        return sb.toString().trim();
    }

    private CommentDisplayPresenter presenter() {
        CommentDisplayPresenter presenter = new CommentDisplayPresenter(RuntimeEnvironment.getApplication());
        presenter.setVideoId("md-5");
        presenter.setView(new CommentDisplayPresenter.CommentDisplayView() {
            public void showEmpty() { events.add("empty"); }
            public void showError() { events.add("error"); }
            public void onLoadMoreEmpty() { events.add("no more"); }
            public void onLoadMoreError() { events.add("more error"); }
            public void onCommentCountChanged(int count) { events.add("count " + count); }
            public void onCommentsLoaded(List<Comment> comments) { events.add("loaded " + ids(comments)); }
            public void onMoreCommentsLoaded(List<Comment> comments) { events.add("more " + ids(comments)); }
            public void onDeleteResult(boolean deleted) { events.add("deleted " + deleted); }
        });
        return presenter;
    }

    @Test
    public void pagesAreMergedWithoutDuplicatesUntilNothingNewComes() throws Exception {
        CommentDisplayPresenter presenter = presenter();
        answers.add(page(5, "a", "b", "c"));
        presenter.loadAllComments();
        idleUntil(2);
        assertEquals("[count 5, loaded a b c]", events.toString());
        assertTrue(bodies.get(0), bodies.get(0).contains("\"md\":\"md-5\"") && bodies.get(0).contains("\"_id\":\"0\""));

        answers.add(page(5, "c", "d", "e"));
        presenter.loadMoreComments();
        idleUntil(4);
        assertEquals("more a b c d e", events.get(3));
        assertTrue(bodies.get(1), bodies.get(1).contains("\"_id\":\"c\""));

        answers.add(page(5, "d", "e"));
        presenter.loadMoreComments();
        idleUntil(6);
        assertEquals("no more", events.get(5));
        assertTrue(bodies.get(2), bodies.get(2).contains("\"_id\":\"e\""));
    }

    @Test
    public void failedFirstPageShowsTheError() throws Exception {
        status = 500;
        presenter().loadAllComments();
        idleUntil(1);
        assertEquals("[error]", events.toString());
    }
}
