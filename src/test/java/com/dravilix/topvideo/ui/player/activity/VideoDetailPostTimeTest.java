/*
 * Checks that a seconds-based posttime in the detail answer appears in the header's info text as a
 * date in 2023, with a LoopbackApi serving the detail and stopped in the finally block.
 */
package com.dravilix.topvideo.ui.player.activity;

import android.content.Intent;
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

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertTrue;

/** The video detail header shows the server's posttime (seconds) as the date it is, as the feed row does. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailPostTimeTest {

    @Test
    public void postTimeInSecondsShowsItsDate() throws Exception {
        // Only the detail path carries posttime and ly; every other path gets empty data.
        LoopbackApi api = new LoopbackApi(path -> LoopbackApi.data(path.endsWith("/video/detail")
                ? "{\"md\":\"m1\",\"title\":\"Dated\",\"posttime\":1700000000,\"ly\":\"Desk\",\"cq\":0}" : "{}"));
        try {
            InitManager.initBeforeFirstActivityCreate();
            VideoPlayBean bean = new VideoPlayBean();
            bean.md = "m1";
            bean.refUrl = "http://v/m1";
            bean.pageConfig = new VideoDetailPageConfig().setPlayAfterCreated(false);
            VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                            .putExtra("video_play_bean", bean)).setup().get();
            TextView info = (TextView) activity.findViewById(R.id.yf_video_detail_info_text);
            // "Desk" from ly shows the info line is filled, so the year check reads the final text
            // rather than a placeholder.
            idleUntil(() -> info.getText().toString().contains("Desk"));
            assertTrue(info.getText().toString(), info.getText().toString().contains("2023"));
        } finally {
            api.stop();
        }
    }
}
