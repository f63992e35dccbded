package com.dravilix.topvideo.ui.comment.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.topic.model.TopicMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The topic video comment screen loads the comments of its message, posts a typed comment for it,
 * reloads the list, and hands the new comment count back when it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCommentActivityTest {
    private static final String KEY = "0123456789abcdef";

    private static void idle(int times) throws Exception {
        for (int k = 0; k < times; k++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void commentsAreLoadedPostedAndCounted() throws Exception {
        final List<String> requests = new CopyOnWriteArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            String path = exchange.getRequestURI().getPath();
            requests.add(path + " " + EncryptUtils.decrypt(body.toString("UTF-8"), KEY));
            String json = "{}";
            if (path.endsWith("comment/add")) {
                json = "{\"md\":\"md-7\",\"_id\":\"c-3\",\"toast_type\":0,\"toast\":\"\"}";
            } else if (path.endsWith("comment/list")) {
                json = "{\"total_page\":1,\"total_rows\":1,\"list\":[{\"_id\":\"c-1\",\"content\":\"hi\",\"md\":\"md-7\"}]}";
            }
            byte[] bytes = ("{\"ok\":true,\"reason\":\"\",\"data\":\"" + EncryptUtils.encrypt(json, KEY) + "\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        try {
            ApiConfig.init("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            CryptConfig.secretKey1002 = KEY;
            InitManager.initBeforeFirstActivityCreate();

            TopicMessage message = new TopicMessage();
            message.md = "md-7";
            message.msg = "a topic video";
            message.cq = 4;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCommentActivity.class);
            intent.putExtra("topic_message", (Serializable) message);
            intent.putExtra("topic_id", 3);
            VideoCommentActivity activity = Robolectric.buildActivity(VideoCommentActivity.class, intent).setup().get();
            idle(100);
            assertTrue(requests.toString(), requests.toString().contains("/comment/list {\"md\":\"md-7\""));

            ((EditText) activity.findViewById(R.id.yf_comment_fake_input_edt)).setText("nice");
            activity.findViewById(R.id.yf_comment_fake_input_send).performClick();
            idle(100);
            assertTrue(requests.toString(), requests.toString().contains("/comment/add {\"md\":\"md-7\"")
                    && requests.toString().contains("\"content\":\"nice\""));
            assertEquals("/comment/list", requests.get(requests.size() - 1).split(" ")[0]);

            activity.onBackPressed();
            idle(50);
            assertTrue(activity.isFinishing());
            assertEquals(5, shadowOf(activity).getResultIntent().getIntExtra("comment_count", 0));
        } finally {
            server.stop(0);
        }
    }
}
