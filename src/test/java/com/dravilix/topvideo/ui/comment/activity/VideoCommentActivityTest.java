/*
 * Opens VideoCommentActivity on StubServer for video b3. The existing comment count is read from
 * the server's content store first, so the expectations hold whatever earlier runs added. The test
 * waits for the comment list request, then types and sends through the screen's own input. It
 * waits for the text to show in the list, presses back, and reads the comment_count result.
 */
package com.dravilix.topvideo.ui.comment.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.topic.model.TopicMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The topic video comment screen, against the stand-in server, lists the comments of its video; a
 * typed comment is posted, the list reloads from the server and shows it, and the screen hands the
 * new comment count back when it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCommentActivityTest {

    private static List<String> contents(ListView list) {
        List<String> contents = new ArrayList<String>();
        // Only rows between the header and footer views are read; each is built through getView.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            contents.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.yf_comment_content)).getText().toString());
        }
        return contents;
    }

    @Test
    public void postedCommentReadsBackInTheList() throws Exception {
        StubServer server = StubServer.startIfAbsent();
        ApiConfig.init(StubServer.baseUrl());
        InitManager.initBeforeFirstActivityCreate();
        // The server keeps comments across tests, so the starting count is read from it, not
        // assumed.
        int before = server.content.comments("b3").size();

        TopicMessage message = new TopicMessage();
        message.md = "b3";
        message.msg = "a topic video";
        // cq starts at the server's count, so the count handed back can be checked as before + 1.
        message.cq = before;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCommentActivity.class);
        intent.putExtra("topic_message", (Serializable) message);
        intent.putExtra("topic_id", 7);
        VideoCommentActivity activity = Robolectric.buildActivity(VideoCommentActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.yf_video_comment_list_view);
        // Typing waits until the screen has asked for b3's comments, so the first load doesn't
        // race the post.
        idleUntil(() -> server.requests.toString().contains("/comment/list {\"md\":\"b3\""));

        // Adding the count to the text makes each run's comment unique, so contains() can't match
        // an older one.
        String text = "nice shot " + before;
        ((EditText) activity.findViewById(R.id.yf_comment_fake_input_edt)).setText(text);
        activity.findViewById(R.id.yf_comment_fake_input_send).performClick();
        idleUntil(() -> contents(list).contains(text));
        // The reloaded list shows the new comment first.
        assertEquals(text, contents(list).get(0));

        activity.onBackPressed();
        idleUntil(activity::isFinishing);
        // The result intent carries one more comment than the screen was opened with.
        assertEquals(before + 1, shadowOf(activity).getResultIntent().getIntExtra("comment_count", 0));
    }
}
