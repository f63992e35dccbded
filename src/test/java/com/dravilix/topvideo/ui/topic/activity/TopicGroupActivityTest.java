/*
 * Runs the topic group screen and a video control holder under Robolectric. The three activity
 * tests each start their own LoopbackApi answering by path suffix and run InitManager's init
 * before building TopicGroupActivity from the TOPIC_GROUP action with topic_id and topic_title
 * extras. Each stops its server in finally, so a failed assertion still frees it. The row helper
 * finds a bound message row by its content text, letting idleUntil wait for rows to appear. The
 * last test drives ControlViewHolder directly with touch events and the main looper clock.
 */
package com.dravilix.topvideo.ui.topic.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.topic.TopicMsgCache;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.stat.StatPageManager;
import com.dravilix.topvideo.ui.emoji.EmojiInputActivity;
import com.dravilix.topvideo.ui.topic.widget.ControlViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A topic group opened by its action with the topic id and title (as the burst feed opens it)
 * loads the topic and its messages and shows them as rows; replying to a row sends the typed text
 * for that message; a topic whose destroy time has passed says how long ago it was destroyed; a
 * video's held forward button stops seeking on release even when seeking was switched off meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicGroupActivityTest {

    /**
     * Scans only the children the RecyclerView has laid out, so a message outside them is not
     * found; children without the content view, or with other text, are skipped, and null means no
     * match yet.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.yf_topic_msg_content);
            if (content != null && text.equals(content.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void messagesAreListedAndAReplyIsSentForItsMessage() throws Exception {
        // topic/get answers topic 7, topic/message/list answers two text messages (31 on floor 2,
        // 30 on floor 1), and topic/reply answers with new id 32; any other path gets an empty
        // object.
        LoopbackApi api = new LoopbackApi(path -> LoopbackApi.data(path.endsWith("topic/get")
                ? "{\"id\":7,\"title\":\"Cats\",\"member\":3,\"reply_count\":2}"
                : path.endsWith("topic/message/list")
                ? "{\"total_rows\":2,\"list\":[{\"id\":31,\"_id\":\"m31\",\"type\":\"txt\",\"msg\":\"hello 31\",\"floor\":2,"
                + "\"create_time\":1031},{\"id\":30,\"_id\":\"m30\",\"type\":\"txt\",\"msg\":\"hello 30\",\"floor\":1,\"create_time\":1030}]}"
                : path.endsWith("topic/reply") ? "{\"id\":32,\"subject_id\":7,\"toast_type\":0,\"toast\":\"\"}" : "{}"));
        try {
            InitManager.initBeforeFirstActivityCreate();
            // rows an earlier test cached for topic 7 would show before the server's answer
            TopicMsgCache.saveMessages(7, null, true);
            Intent open = new Intent("com.dravilix.topvideo.TOPIC_GROUP").putExtra("topic_id", 7).putExtra("topic_title", "Cats");
            // Resolving the action checks that the manifest routes it to this activity.
            assertEquals(TopicGroupActivity.class.getName(),
                    RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
            TopicGroupActivity activity = Robolectric.buildActivity(TopicGroupActivity.class, open).setup().get();
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.yf_topic_group_recycler_view);
            // Both rows must be bound before any click, since they come from the message list
            // answer.
            idleUntil(() -> row(list, "hello 31") != null && row(list, "hello 30") != null);
            assertTrue(api.bodies("topic/get").get(0).contains("7"));
            // The list request names the topic by id 7.
            assertTrue(api.bodies("topic/message/list").get(0).contains("\"id\":7"));

            // Replying to message 31 starts the emoji input screen for the text.
            row(list, "hello 31").findViewById(R.id.yf_topic_msg_reply_btn).performClick();
            Intent input = shadowOf(activity).getNextStartedActivity();
            assertEquals(EmojiInputActivity.class.getName(), input.getComponent().getClassName());
            // Delivers the input's result under request code 4098, with the typed text and the
            // flag asking for it to be sent.
            shadowOf(activity).receiveResult(input, 4098,
                    new Intent().putExtra("content_input", "me too").putExtra("comment_input_need_send", true));
            // Waits until the server has recorded a reply body.
            idleUntil(() -> !api.bodies("topic/reply").isEmpty());
            String reply = api.bodies("topic/reply").get(0);
            // The body ties the reply to the topic and to the replied message through its _id m31
            // and its floor 2.
            assertTrue(reply, reply.contains("\"subject_id\":7") && reply.contains("\"content\":\"me too\"")
                    && reply.contains("\"_id\":\"m31\"") && reply.contains("\"to_floor\":2"));
        } finally {
            api.stop();
        }
    }

    @Test
    public void aDestroyedTopicSaysHowLongAgo() throws Exception {
        // Now in seconds minus 12600 (3 × 3600 + 1800), three and a half hours ago; the expected
        // text counts whole hours, and the extra half hour keeps that count at 3 even if the test
        // runs slowly.
        long destroyTime = System.currentTimeMillis() / 1000 - 3 * 3600 - 1800;
        LoopbackApi api = new LoopbackApi(path -> LoopbackApi.data(path.endsWith("topic/get")
                ? "{\"id\":8,\"title\":\"Dogs\",\"destroy_time\":" + destroyTime + "}" : "{}"));
        try {
            InitManager.initBeforeFirstActivityCreate();
            // Cleared for the same reason as topic 7's cache in the first test.
            TopicMsgCache.saveMessages(8, null, true);
            Intent open = new Intent("com.dravilix.topvideo.TOPIC_GROUP").putExtra("topic_id", 8).putExtra("topic_title", "Dogs");
            TopicGroupActivity activity = Robolectric.buildActivity(TopicGroupActivity.class, open).setup().get();
            // The destroyed text view may not exist until topic/get answers, so both its presence
            // and its visibility are polled.
            idleUntil(() -> activity.findViewById(R.id.yf_topic_destroyed_txt) != null
                    && activity.findViewById(R.id.yf_topic_destroyed_txt).isShown());
            assertEquals("Destroyed 3 hours ago", ((TextView) activity.findViewById(R.id.yf_topic_destroyed_txt)).getText().toString());
        } finally {
            api.stop();
        }
    }

    /** The page hidden by hand while shown (as a video's detail hides it) is reported again when the screen comes back. */
    @Test
    public void aPageHiddenByHandIsReportedAgainAfterAPause() throws Exception {
        LoopbackApi api = new LoopbackApi(path -> LoopbackApi.data(path.endsWith("topic/get") ? "{\"id\":9,\"title\":\"Birds\"}" : "{}"));
        try {
            InitManager.initBeforeFirstActivityCreate();
            Intent open = new Intent("com.dravilix.topvideo.TOPIC_GROUP").putExtra("topic_id", 9).putExtra("topic_title", "Birds");
            ActivityController<TopicGroupActivity> screen = Robolectric.buildActivity(TopicGroupActivity.class, open).setup();
            // Marks the page as left while the screen stays resumed.
            screen.get().trackDisappear();
            // The record current after the hide, compared below by identity.
            StatPageManager.PageRecord hidden = StatPageManager.currentPage();
            // A pause and resume must start a fresh record for the page.
            screen.pause().resume();
            assertNotSame(hidden, StatPageManager.currentPage());
            assertEquals("topic", StatPageManager.currentPage().getName());
        } finally {
            api.stop();
        }
    }

    @Test
    public void aHeldForwardButtonStopsSeekingWhenSeekingIsSwitchedOff() {
        // Inflated without a parent; only the holder's own views are exercised.
        View controls = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.yf_view_item_video_control, null);
        ControlViewHolder holder = new ControlViewHolder(RuntimeEnvironment.getApplication(), controls);
        // Sets up the controls before the listener is attached and touches arrive.
        holder.initControls();
        // A one-slot array, so the anonymous listener can change the count.
        int[] seeks = {0};
        holder.setControlViewListener(new ControlViewHolder.ControlViewListener() {
            public void onStartHoldToSeek() { }
            // Counts each hold-to-seek call and returns a growing time (1000, 2000, ...), so any
            // call after release shows up in seeks[0].
            public int onHoldToSeek(int seekTime) { return ++seeks[0] * 1000; }
            public void onHoldToSeekEnd() { }
            public void onSeekEnd() { }
            public boolean onReplayClick() { return true; }
            public boolean onPauseClick() { return true; }
            public boolean onTransferEnd() { return true; }
        });
        View forward = controls.findViewById(R.id.yf_item_control_forward);
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A second of looper time lets the hold start and seek repeatedly.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the video starts while the button is held, which switches seeking off; then the finger lifts
        holder.setSeekEnabled(false);
        // Release 1000 ms after the press, once seeking has been switched off.
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 0, 0, 0));
        int seeksAtRelease = seeks[0];
        // Five more seconds of looper time; any seek still scheduled would raise the count.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(seeksAtRelease, seeks[0]);
        // The release also leaves the controls unlocked.
        assertFalse(holder.isControlLocked());
    }
}
