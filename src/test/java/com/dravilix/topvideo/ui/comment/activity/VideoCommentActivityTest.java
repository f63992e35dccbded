package com.dravilix.topvideo.ui.comment.activity;

import android.content.Intent;
import android.widget.EditText;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.topic.model.TopicMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.List;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The topic video comment screen loads the comments of its message, posts a typed comment for it,
 * reloads the list, and hands the new comment count back when it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCommentActivityTest {

    @Test
    public void commentsAreLoadedPostedAndCounted() throws Exception {
        LoopbackApi api = new LoopbackApi(path -> LoopbackApi.data(path.endsWith("comment/add")
                ? "{\"md\":\"md-7\",\"_id\":\"c-3\",\"toast_type\":0,\"toast\":\"\"}"
                : path.endsWith("comment/list")
                ? "{\"total_page\":1,\"total_rows\":1,\"list\":[{\"_id\":\"c-1\",\"content\":\"hi\",\"md\":\"md-7\"}]}"
                : "{}"));
        final List<String> requests = api.requests;
        try {
            InitManager.initBeforeFirstActivityCreate();

            TopicMessage message = new TopicMessage();
            message.md = "md-7";
            message.msg = "a topic video";
            message.cq = 4;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCommentActivity.class);
            intent.putExtra("topic_message", (Serializable) message);
            intent.putExtra("topic_id", 3);
            VideoCommentActivity activity = Robolectric.buildActivity(VideoCommentActivity.class, intent).setup().get();
            idleUntil(() -> requests.toString().contains("/comment/list {\"md\":\"md-7\""));
            assertTrue(requests.toString(), requests.toString().contains("/comment/list {\"md\":\"md-7\""));

            ((EditText) activity.findViewById(R.id.yf_comment_fake_input_edt)).setText("nice");
            activity.findViewById(R.id.yf_comment_fake_input_send).performClick();
            // the post, then the reload of the list after it
            idleUntil(() -> requests.toString().contains("/comment/add ")
                    && requests.get(requests.size() - 1).startsWith("/comment/list "));
            assertTrue(requests.toString(), requests.toString().contains("/comment/add {\"md\":\"md-7\"")
                    && requests.toString().contains("\"content\":\"nice\""));
            assertEquals("/comment/list", requests.get(requests.size() - 1).split(" ")[0]);

            activity.onBackPressed();
            idleUntil(activity::isFinishing);
            assertTrue(activity.isFinishing());
            assertEquals(5, shadowOf(activity).getResultIntent().getIntExtra("comment_count", 0));
        } finally {
            api.stop();
        }
    }
}
