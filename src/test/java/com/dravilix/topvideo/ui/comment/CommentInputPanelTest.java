package com.dravilix.topvideo.ui.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.comment.CommentIllegalWordStore;
import com.dravilix.topvideo.core.topic.model.TopicMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Posting through the comment input bar: the text typed in the dialog its edit field opens is
 * sent for the opened item, and on success the bar is cleared, the sending state ends and the
 * list is told.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentInputPanelTest {
    private static final String KEY = "0123456789abcdef";

    private HttpServer server;
    private final List<String> addBodies = new CopyOnWriteArrayList<String>();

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
            String answer = "{\"ok\":false,\"reason\":\"unknown\"}";
            if (exchange.getRequestURI().getPath().endsWith("comment/add")) {
                addBodies.add(EncryptUtils.decrypt(body.toString("UTF-8"), KEY));
                answer = "{\"ok\":true,\"reason\":\"\",\"data\":\""
                        + EncryptUtils.encrypt("{\"md\":\"md-7\",\"_id\":\"c-3\",\"toast_type\":0,\"toast\":\"\"}", KEY) + "\"}";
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

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void typedCommentIsPostedAndTheBarIsCleared() throws Exception {
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        CommentInputPanel panel = new CommentInputPanel(context);
        EditText edit = new EditText(context);
        edit.setId(R.id.yf_comment_fake_input_edt);
        panel.addView(edit);
        CheckBox weibo = new CheckBox(context);
        weibo.setId(R.id.yf_comment_fake_input_weibo);
        panel.addView(weibo);
        ImageButton send = new ImageButton(context);
        send.setId(R.id.yf_comment_fake_input_send);
        panel.addView(send);
        panel.onFinishInflate();

        final List<String> events = new CopyOnWriteArrayList<String>();
        panel.setCommentShowHideCallBack(new CommentInputPanel.CommentShowHideCallback() {
            public void onCommentSendEnd() {
                events.add("end");
            }

            public void onCommentSendStart() {
                events.add("start");
            }
        });
        panel.setCommentChangeListener(new CommentInputPanel.CommentChangeListener() {
            public void onCommentAdded() {
                events.add("added");
            }
        });

        TopicMessage message = new TopicMessage();
        message.md = "md-7";
        message.msg = "a topic video";
        panel.open(message);
        assertFalse(send.isEnabled());

        // Typing happens in the dialog that the bar's edit field opens; its text is mirrored back.
        edit.requestFocus();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.yf_comment_fake_input_edt)).setText("nice video");
        assertEquals("nice video", edit.getText().toString());
        assertTrue(send.isEnabled());
        dialog.findViewById(R.id.yf_comment_fake_input_send).performClick();
        assertFalse(dialog.isShowing());
        idleUntil(() -> events.contains("added"));

        assertEquals("[start, end, added]", events.toString());
        assertEquals(1, addBodies.size());
        assertTrue(addBodies.get(0), addBodies.get(0).contains("\"md\":\"md-7\"")
                && addBodies.get(0).contains("\"content\":\"nice video\""));
        assertEquals("", edit.getText().toString());
        assertFalse(send.isEnabled());
        panel.destroy();
    }
}
