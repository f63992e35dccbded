/*
 * Tests the video detail screen, which is opened with a VideoPlayBean whose page config does not
 * play on create. One test posts and deletes a comment against the shared stub server. The other
 * serves a canned detail and comment list from a LoopbackApi. Both read comments only from the
 * ListView's child rows. The @Config qualifier gives a tall screen, which leaves room for those
 * rows to be laid out.
 */
package com.dravilix.topvideo.ui.player.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.ui.comment.VideoDetailPageConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video detail screen opened with a play bean asks for the video's detail and its comments:
 * the header shows the server's title and comment count, the list one row per comment. Against the
 * stand-in server, one's own first comment offers Delete and goes (its id is none of the data's comments).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class VideoDetailActivityTest {

    /**
     * Only rows laid out as children are read, so comments scrolled out of view would be missed.
     * Rows without a content view, such as headers, are skipped.
     */
    private static List<String> comments(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.yf_comment_content);
            if (content != null) {
                texts.add(content.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Returns the whole child row whose content text equals text, or null if none is laid out. The
     * row's children are then clicked through it.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.yf_comment_content);
            if (content != null && text.equals(content.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void ownFirstCommentIsDeleted() throws Exception {
        StubServer server = StubServer.startIfAbsent();
        ApiConfig.init(StubServer.baseUrl());
        InitManager.initBeforeFirstActivityCreate();
        VideoPlayBean bean = new VideoPlayBean();
        bean.md = "v102";
        // Turning off playback on create keeps the test to the detail and comment requests.
        bean.pageConfig = new VideoDetailPageConfig().setPlayAfterCreated(false);
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VideoDetailActivity.class).putExtra("video_play_bean", bean)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.yf_video_detail_comment_list_view);

        // a comment posted from the comment bar's input screen
        String text = "my first comment";
        // The fake comment button starts the input screen. The test answers it with result 4098
        // and the extras that ask the screen to send the text.
        activity.findViewById(R.id.yf_tv_fake_comment_btn).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 4098,
                new Intent().putExtra("content_input", text).putExtra("comment_input_need_send", true));
        idleUntil(() -> row(list, text) != null);
        // Clicking the row's root layout opens the comment's options popup.
        row(list, text).findViewById(R.id.yf_comment_root_layout).performClick();
        // the options popup, the window shown last
        View delete = LoopbackApi.lastWindow().findViewById(R.id.yf_comment_opt_delete);
        assertTrue(delete.isShown());
        delete.performClick();
        // The row leaving the list shows the delete call came back; the server's list for v102 is
        // then checked directly.
        idleUntil(() -> row(list, text) == null);
        assertFalse(server.content.comments("v102").toString().contains(text));
    }

    @Test
    public void detailAndCommentsAreShown() throws Exception {
        // Detail answers carry the title and "cq" 2, comment-list answers carry two comments, and
        // every other path gets empty data.
        LoopbackApi api = new LoopbackApi(path -> LoopbackApi.data(path.endsWith("/video/detail")
                ? "{\"md\":\"m1\",\"title\":\"Title from the server\",\"cq\":2}"
                : path.endsWith("/comment/list")
                ? "{\"total_page\":1,\"total_rows\":2,\"list\":[{\"_id\":\"c1\",\"content\":\"first comment\","
                + "\"user_name\":\"ann\"},{\"_id\":\"c2\",\"content\":\"second comment\",\"user_name\":\"bob\"}]}"
                : "{}"));
        try {
            InitManager.initBeforeFirstActivityCreate();
            VideoPlayBean bean = new VideoPlayBean();
            bean.md = "m1";
            bean.title = "First video";
            bean.refUrl = "http://v/m1";
            bean.pageConfig = new VideoDetailPageConfig().setPlayAfterCreated(false);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                    .putExtra("video_play_bean", bean);
            VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();

            ListView list = (ListView) activity.findViewById(R.id.yf_video_detail_comment_list_view);
            TextView title = (TextView) activity.findViewById(R.id.yf_video_detail_title);
            // Detail and comments arrive in separate requests, so the test waits for both.
            idleUntil(() -> comments(list).size() == 2 && "Title from the server".equals(title.getText().toString()));
            assertEquals(Arrays.asList("first comment", "second comment"), comments(list));
            // The header's count "2" matches the "cq" value in the detail answer, not the number
            // of listed comments.
            assertEquals("2", ((TextView) activity.findViewById(R.id.yf_tv_comment_detail_num)).getText().toString());
            // Both the detail request and the comment-list request must carry the bean's md.
            assertTrue(api.bodies("/video/detail").toString(), api.bodies("/video/detail").get(0).contains("\"md\":\"m1\""));
            assertTrue(api.bodies("/comment/list").toString(), api.bodies("/comment/list").get(0).contains("\"md\":\"m1\""));
        } finally {
            api.stop();
        }
    }
}
