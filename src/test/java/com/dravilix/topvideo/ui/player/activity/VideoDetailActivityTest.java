package com.dravilix.topvideo.ui.player.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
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

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The video detail screen opened with a play bean asks for the video's detail and its comments:
 * the header shows the server's title and comment count, the list one row per comment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class VideoDetailActivityTest {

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

    @Test
    public void detailAndCommentsAreShown() throws Exception {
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
            idleUntil(() -> comments(list).size() == 2 && "Title from the server".equals(title.getText().toString()));
            assertEquals(Arrays.asList("first comment", "second comment"), comments(list));
            assertEquals("2", ((TextView) activity.findViewById(R.id.yf_tv_comment_detail_num)).getText().toString());
            assertTrue(api.bodies("/video/detail").toString(), api.bodies("/video/detail").get(0).contains("\"md\":\"m1\""));
            assertTrue(api.bodies("/comment/list").toString(), api.bodies("/comment/list").get(0).contains("\"md\":\"m1\""));
        } finally {
            api.stop();
        }
    }
}
