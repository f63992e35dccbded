/*
 * Builds a CommentInputPanel by hand inside a plain activity. It adds an edit field, a check box
 * and a send button with the ids the panel looks up, then calls onFinishInflate so the panel binds
 * them. The LoopbackApi answers paths ending in comment/add with a success payload and anything
 * else with a failure object. The test opens the panel for a TopicMessage and types in the dialog
 * that focusing the edit field shows. It then sends and checks the callback order, the request
 * body and the cleared bar.
 */
package com.dravilix.topvideo.ui.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.comment.CommentIllegalWordStore;
import com.dravilix.topvideo.core.topic.model.TopicMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Posting through the comment input bar: the text typed in the dialog its edit field opens is
 * sent for the opened item, and on success the bar is cleared, the sending state ends and the
 * list is told.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentInputPanelTest {
    private LoopbackApi api;

    @Before
    public void setUp() throws Exception {
        // Any path except comment/add gets an object with ok false instead of a data payload.
        api = new LoopbackApi(path -> path.endsWith("comment/add")
                ? LoopbackApi.data("{\"md\":\"md-7\",\"_id\":\"c-3\",\"toast_type\":0,\"toast\":\"\"}")
                : "{\"ok\":false,\"reason\":\"unknown\"}");
    }

    @After
    public void tearDown() {
        api.stop();
        CommentIllegalWordStore.getInstance(RuntimeEnvironment.getApplication()).release();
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
        // The views were added in code, not inflated, so onFinishInflate is called by hand to let
        // the panel find them.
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
        // With no text yet, the send button is disabled.
        assertFalse(send.isEnabled());

        // Typing happens in the dialog that the bar's edit field opens; its text is mirrored back.
        edit.requestFocus();
        // Focusing the bar's field shows a dialog; the latest dialog is the one the panel opened,
        // and typing goes into its own edit field.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.yf_comment_fake_input_edt)).setText("nice video");
        // The dialog's text is copied back to the bar, and a non-empty text enables send.
        assertEquals("nice video", edit.getText().toString());
        assertTrue(send.isEnabled());
        dialog.findViewById(R.id.yf_comment_fake_input_send).performClick();
        // The dialog closes on send, before the server answers.
        assertFalse(dialog.isShowing());
        idleUntil(() -> events.contains("added"));

        // The sending state starts and ends before the list is told a comment was added.
        assertEquals("[start, end, added]", events.toString());
        assertEquals(1, api.bodies("comment/add").size());
        assertTrue(api.bodies("comment/add").get(0), api.bodies("comment/add").get(0).contains("\"md\":\"md-7\"")
                && api.bodies("comment/add").get(0).contains("\"content\":\"nice video\""));
        // After success the bar's text is cleared and send is disabled again.
        assertEquals("", edit.getText().toString());
        assertFalse(send.isEnabled());
        panel.destroy();
    }
}
