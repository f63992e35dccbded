/*
 * Runs the burst tab against a LoopbackApi that answers /burst/data with a fixed two-item feed and
 * every other path with an empty data object. One test opens TopVideoActivity on tab 1, sub-tab 0,
 * and reads the first row the adapter builds. It then taps that row to open the detail fragment
 * and follows the row's source link into BurstDataActivity. The other test opens BurstDataActivity
 * straight from a source link. The api field is created in setUp and stopped in tearDown for each
 * test.
 */
package com.dravilix.topvideo.ui.burst;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.burst.model.BurstVideoModel;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.ui.burst.activity.BurstDataActivity;
import com.dravilix.topvideo.ui.video.activity.TopVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen opened on the burst tab (as MediaRecorderFragment does after a post) asks the
 * server for the burst feed, shows its video rows (topic before the title, source, author), and a
 * tap on a row opens the video's detail page over the tab; its source opens the source's page.
 */
@RunWith(RobolectricTestRunner.class)
public class BurstTabTest {
    private LoopbackApi api;

    @Before
    public void setUp() throws Exception {
        // The first item fills subject, source and nick for the row checks. The second has only
        // md, title, url and nick, so the feed gives two data rows.
        api = new LoopbackApi(path -> path.equals("/burst/data") ? LoopbackApi.data("{\"msg\":\"\",\"list\":["
                + "{\"data_type\":1,\"detail\":{\"md\":\"b1\",\"title\":\"Flood on Main Street\",\"url\":\"http://v/b1\","
                + "\"subject_id\":7,\"subject_title\":\"Weather\",\"ly\":\"Reporter\",\"ly_url\":\"yftv://burst?type=Reporter\",\"nick\":\"Ann\",\"zan\":3,\"cq\":2}},"
                + "{\"data_type\":1,\"detail\":{\"md\":\"b2\",\"title\":\"Market day\",\"url\":\"http://v/b2\",\"nick\":\"Bo\"}}]}")
                : LoopbackApi.data("{}"));
        InitManager.initBeforeFirstActivityCreate();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void burstTabListsTheFeedAndOpensATappedVideo() {
        TopVideoActivity activity = Robolectric.buildActivity(TopVideoActivity.class, new Intent("com.dravilix.topvideo.MAIN_DATA")
                .putExtra("tab_index", 1).putExtra("sub_tab_index", 0)).setup().get();
        // The list view exists only after the burst tab's content is built, so it is checked for
        // null before its adapter is read. The count includes any header rows.
        idleUntil(() -> activity.findViewById(R.id.yf_burst_list_view) != null
                && ((ListView) activity.findViewById(R.id.yf_burst_list_view)).getAdapter().getCount() > 1);
        ListView list = (ListView) activity.findViewById(R.id.yf_burst_list_view);

        List<String> asked = api.bodies("/burst/data");
        // Exactly one feed request means opening the tab loaded the feed once. That request's body
        // carries act 1.
        assertEquals(1, asked.size());
        assertTrue(asked.get(0), asked.get(0).contains("\"act\":1"));
        // Data rows start after the header views, so adapter positions are offset by the header
        // count.
        int first = list.getHeaderViewsCount();
        assertEquals("b1", ((BurstVideoModel) list.getAdapter().getItem(first)).detail.md);
        // getView with a null convertView builds a new row, so the checks read what the adapter
        // binds for item b1.
        View row = list.getAdapter().getView(first, null, list);
        String title = ((TextView) row.findViewById(R.id.video_title)).getText().toString();
        // Topic before title: the text holds the subject title "Weather" and ends with the video
        // title.
        assertTrue(title, title.contains("Weather") && title.endsWith("Flood on Main Street"));
        assertTrue(((TextView) row.findViewById(R.id.source)).getText().toString().contains("Reporter"));
        assertEquals("Ann", ((TextView) row.findViewById(R.id.author_nickname)).getText().toString());

        // Position and id are both the first data row's position, as the list would pass for a
        // real tap.
        list.performItemClick(row, first, first);
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("video_detail_fragment_tag") != null);
        Fragment detail = activity.getSupportFragmentManager().findFragmentByTag("video_detail_fragment_tag");
        // The detail fragment's arguments carry the VideoPlayBean under "video_play_bean"; its md
        // must be the tapped item's.
        VideoPlayBean bean = detail.getArguments().getParcelable("video_play_bean");
        assertEquals("b1", bean.md);

        // its source opens the source's page, whose list takes the screen below the tabs
        row.findViewById(R.id.source).performClick();
        // getNextStartedActivity returns the intent the source tap started. It is then built into
        // a real BurstDataActivity, because Robolectric only records the start.
        Intent source = shadowOf(activity).getNextStartedActivity();
        BurstDataActivity page = Robolectric.buildActivity(BurstDataActivity.class, source).setup().get();
        // The source pager must take more than half the window's height.
        assertTrue(page.findViewById(R.id.yf_vp_burst_source).getHeight() > page.getWindow().getDecorView().getHeight() / 2);
    }

    @Test
    public void sourceLinkWithNoSourcesKnownOpensOnePage() {
        // no sources are stored yet: the link's own page is the only one, and the sources are asked for
        BurstDataActivity page = Robolectric.buildActivity(BurstDataActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("yftv://burst?type=Reporter"))).setup().get();
        ViewPager pager = (ViewPager) page.findViewById(R.id.yf_vp_burst_source);
        // Waits for both the pager's adapter and a /burst/source request, so the page count is
        // read after the sources were requested.
        idleUntil(() -> pager.getAdapter() != null && !api.bodies("/burst/source").isEmpty());
        // With nothing stored, the pager shows only the link's own page.
        assertEquals(1, pager.getAdapter().getCount());
    }
}
