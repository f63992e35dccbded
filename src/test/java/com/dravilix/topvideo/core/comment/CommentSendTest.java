package com.dravilix.topvideo.core.comment;

import android.content.Context;
import android.os.Looper;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.comment.model.Comment;
import com.dravilix.topvideo.core.comment.model.VideoShareInfo;
import com.dravilix.topvideo.ui.comment.VideoInfo;
import com.dravilix.topvideo.ui.comment.listener.RetryListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Posting a comment: an empty comment sends nothing, a comment with a banned word is refused
 * before any request, a good one is posted (encrypted, with md and content) and reported.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentSendTest {
    private static final String KEY = "0123456789abcdef";

    private HttpServer server;
    private final List<String> addBodies = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            String answer = "{\"ok\":false,\"reason\":\"unknown\"}";
            if (path.endsWith("comment/add")) {
                addBodies.add(EncryptUtils.decrypt(body.toString("UTF-8"), KEY));
                answer = "{\"ok\":true,\"reason\":\"\",\"data\":\""
                        + EncryptUtils.encrypt("{\"md\":\"md-1\",\"_id\":\"c-9\",\"toast_type\":0,\"toast\":\"\"}", KEY) + "\"}";
            }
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
        CommentIllegalWordStore.getInstance(RuntimeEnvironment.getApplication()).release();
    }

    private static void idleUntil(java.util.concurrent.Callable<Boolean> done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static VideoInfo video() {
        VideoShareInfo info = new VideoShareInfo();
        info.md = "md-1";
        info.title = "a video";
        return info;
    }

    @Test
    public void bannedWordIsRefusedWithoutRequest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(AppPaths.STORAGE_DIR + File.separator + "Comment");
        dir.mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "illegalword.zip")));
        zip.putNextEntry(new ZipEntry("illegalword.txt"));
        zip.write(EncryptUtils.encrypt("spam|scam", KEY).getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();

        CommentInputController controller = new CommentInputController(context);
        final CommentIllegalWordStore store = CommentIllegalWordStore.getInstance(context.getApplicationContext());
        idleUntil(() -> store.containsIllegalWord("spam"), 10000);
        assertTrue(store.containsIllegalWord("cheap spam here"));

        final String[] failure = new String[2];
        controller.setCallback(new CommentInputController.CommentInputCallback() {
            @Override
            public void onCommentSendSuccess(VideoInfo videoInfo, String commentId, String content, Comment.CommentReply reply, int toastType, String toast) {
                failure[0] = "sent";
            }

            @Override
            public void onCommentSendFailure(String md, String reason) {
                failure[0] = md;
                failure[1] = reason;
            }
        });
        controller.sendComment(video(), "cheap spam here");
        idleUntil(() -> failure[0] != null, 10000);
        assertEquals("md-1", failure[0]);
        assertEquals(context.getString(R.string.yf_comment_illegal_content), failure[1]);
        Thread.sleep(300);
        assertTrue(addBodies.isEmpty());
    }

    @Test
    public void emptyCommentSendsNothingAndGoodCommentIsPosted() throws Exception {
        CommentHelper helper = new CommentHelper(RuntimeEnvironment.getApplication());
        final int[] done = {0};
        helper.setCommentChangeListener(new RetryListener() {
            @Override
            public void onRetry() {
                done[0]++;
            }
        });
        helper.setVideoInfo(video());

        helper.sendComment("");
        idleUntil(() -> !addBodies.isEmpty(), 500);
        assertTrue(addBodies.isEmpty());

        helper.setReply("c-1", "uid-2", null, "first", "bob");
        helper.sendComment("nice video");
        idleUntil(() -> done[0] > 0, 10000);
        assertEquals(1, done[0]);
        assertEquals(1, addBodies.size());
        String body = addBodies.get(0);
        assertTrue(body, body.contains("\"md\":\"md-1\""));
        assertTrue(body, body.contains("\"content\":\"nice video\""));
        assertTrue(body, body.contains("\"reply_pid\":\"c-1\""));
    }
}
