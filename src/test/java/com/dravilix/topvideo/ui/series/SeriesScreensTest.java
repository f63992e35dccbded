/*
 * Drives the series, top-series and rank-board screens under Robolectric against a LoopbackApi
 * whose answer depends on the request path, then checks the lists built from those answers and the
 * requests the screens sent. setUp starts the server and runs InitManager's pre-activity init
 * before any test builds an activity, and tearDown stops the server. Two tests first set status
 * 500 so the first answer fails. They then use askAgainAfterTheFailure to switch to 200 and press
 * the empty view's button, so each expects exactly two requests to its path.
 */
package com.dravilix.topvideo.ui.series;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.video.api.result.TopVideoItem;
import com.dravilix.topvideo.ui.series.activity.SeriesActivity;
import com.dravilix.topvideo.ui.video.activity.RankBoardActivity;
import com.dravilix.topvideo.ui.video.activity.TopSeriesActivity;
import com.dravilix.topvideo.ui.video.adapter.TopSeriesAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dravilix.topvideo.LoopbackApi.idleUntil;

/**
 * A series link opens the series page: it asks the server for the series by the link's id, sid and
 * module id (after a failed answer, again through the retry button), and the answer's groups become
 * the list (a group title row before each titled group, styles the page can't show left out); a
 * top-series link lists the series' videos under its title and abstract; the rank board action lists
 * the ranked videos (after a failed answer, through the empty view's button).
 */
@RunWith(RobolectricTestRunner.class)
public class SeriesScreensTest {
    /**
     * Replaced in the timeline test, which stops the setUp server and builds its own; tearDown
     * stops whichever server this field holds at the end.
     */
    private LoopbackApi api;
    /**
     * The list recorded by the setUp server; each entry begins with the request path and a space,
     * which the tests' startsWith filters rely on.
     */
    private List<String> requests;

    @Before
    public void setUp() throws Exception {
        // Routes by path: /top/series gets series 5 with two videos, /autotask gets three ranked
        // videos, and every other path (the series request included) gets the Autumn series, whose
        // groups are g1 (style 4, titled Hot, two items), g2 (style 9, no list) and g3 (style 6,
        // empty list).
        api = new LoopbackApi(path -> path.equals("/top/series") ? LoopbackApi.data("{\"series_id\":\"5\",\"title\":\"Week\","
                + "\"abstract\":\"Best of the week\",\"list\":[{\"md\":\"t1\",\"title\":\"First\",\"url\":\"http://v/t1\"},"
                + "{\"md\":\"t2\",\"title\":\"Second\",\"url\":\"http://v/t2\"}]}")
                : path.equals("/autotask") ? LoopbackApi.data("{\"list\":[{\"md\":\"r1\",\"title\":\"Top one\",\"url\":\"http://v/r1\"},"
                + "{\"md\":\"r2\",\"title\":\"Top two\",\"url\":\"http://v/r2\"},{\"md\":\"r3\",\"title\":\"Top three\",\"url\":\"http://v/r3\"}]}")
                : LoopbackApi.data("{\"title\":\"Autumn\",\"description_enable\":1,"
                + "\"description\":\"Leaves\",\"read_count\":12,\"addtime\":1500000000,\"data\":["
                + "{\"id\":\"g1\",\"style\":4,\"show_title\":\"Hot\",\"list\":[{\"md\":\"m1\",\"title\":\"One\"},"
                + "{\"md\":\"m2\",\"title\":\"Two\"}]},{\"id\":\"g2\",\"style\":9},{\"id\":\"g3\",\"style\":6,\"list\":[]}]}"));
        requests = api.requests;
        InitManager.initBeforeFirstActivityCreate();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /** The failed answer leaves the empty view with its button, which asks the now answering server again. */
    private void askAgainAfterTheFailure(Activity activity) {
        View button = activity.findViewById(R.id.empty_view).findViewById(R.id.yf_empty_button);
        // The failed answer arrives after the activity is set up, so this polls until the button
        // is shown before changing the status.
        idleUntil(() -> button.getVisibility() == View.VISIBLE);
        // Switching to 200 before the click lets the retry receive the path's canned data.
        api.status = 200;
        button.performClick();
    }

    @Test
    public void seriesLinkShowsTheSeriesGroups() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("yftv://series?id=7&sid=3&module_id=9"))
                .setClass(RuntimeEnvironment.getApplication(), SeriesActivity.class);
        // The first /series answer fails, which leaves the empty view that askAgainAfterTheFailure
        // needs.
        api.status = 500;
        SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class, intent).setup().get();
        askAgainAfterTheFailure(activity);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.series_recycler_view);
        // The adapter fills only after the second answer is parsed.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);

        // Three rows from three groups: the title row for g1 (Hot), g1's own row of style 4, and
        // g3's row of style 6. g2's style 9 yields no row, and the untitled g3 gets no title row;
        // the rows' view types follow their groups' styles.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(-211, list.getAdapter().getItemViewType(0));
        assertEquals(4, list.getAdapter().getItemViewType(1));
        assertEquals(6, list.getAdapter().getItemViewType(2));
        assertEquals("Autumn", ((TextView) activity.findViewById(R.id.expanded_title)).getText().toString());
        assertEquals("Leaves", ((TextView) activity.findViewById(R.id.series_description)).getText().toString());
        // Keeps only the series requests; the first is the failed one, so the ids are checked on
        // the retry at index 1.
        List<String> asked = requests.stream().filter(r -> r.startsWith("/series ")).collect(Collectors.toList());
        assertEquals(2, asked.size());
        String request = asked.get(1);
        assertTrue(request, request.contains("\"id\":\"7\"")
                && request.contains("\"sid\":\"3\"") && request.contains("\"module_id\":\"9\""));
    }

    @Test
    public void timelineGroupShowsAnItemsPictures() throws Exception {
        // Stops the setUp server before opening one that answers every path with a single style 3
        // group holding one news item with two pictures.
        api.stop();
        api = new LoopbackApi(path -> LoopbackApi.data("{\"title\":\"Autumn\",\"data\":[{\"id\":\"g4\",\"style\":3,"
                + "\"list\":[{\"news_time\":1500000000,\"news_desc\":\"Rain\",\"news_pics\":[\"http://p/1.png\",\"http://p/2.png\"]}]}]}"));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("yftv://series?id=7"))
                .setClass(RuntimeEnvironment.getApplication(), SeriesActivity.class);
        SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.series_recycler_view);
        // The pager exists only once the style 3 row is bound.
        idleUntil(() -> list.findViewById(R.id.auto_scroll_view_pager) != null);

        // news_time is in seconds; only the date's prefix is checked, leaving the day free to
        // shift with the machine's time zone.
        assertTrue(((TextView) list.findViewById(R.id.pub_date)).getText().toString().startsWith("2017-07-1"));
        ViewGroup row = (ViewGroup) list.findViewById(R.id.auto_scroll_view_pager).getParent();
        // One indicator child per entry of news_pics, so two.
        assertEquals(2, ((ViewGroup) row.findViewById(R.id.viewpager_indicator)).getChildCount());
        assertEquals("Rain", ((TextView) row.findViewById(R.id.news_desc)).getText().toString());
    }

    @Test
    public void topSeriesLinkListsTheSeriesVideos() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("yftv://topseries?id=5"))
                .setClass(RuntimeEnvironment.getApplication(), TopSeriesActivity.class);
        TopSeriesActivity activity = Robolectric.buildActivity(TopSeriesActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.data_list);
        TopSeriesAdapter adapter = (TopSeriesAdapter) list.getAdapter();
        // Waits until the /top/series answer has filled the adapter.
        idleUntil(() -> adapter.getItem(0) != null);

        assertEquals("First", adapter.getItem(0).title);
        assertEquals("Second", adapter.getItem(1).title);
        // Past the two videos getItem gives null rather than throwing.
        assertEquals(null, adapter.getItem(2));
        assertEquals("Week", ((TextView) activity.findViewById(R.id.expand_title)).getText().toString());
        assertEquals("Best of the week", ((TextView) activity.findViewById(R.id.series_detail)).getText().toString());
        // The request body must carry the link's id under series_id.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/top/series ")
                && r.contains("\"series_id\":\"5\"")));
    }

    @Test
    public void rankBoardActionListsTheRankedVideos() {
        Intent intent = new Intent("com.dravilix.topvideo.ACTION_RANK_BOARD");
        // Resolving the action through the package manager checks that the manifest maps it to
        // RankBoardActivity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(RankBoardActivity.class.getName(), info.activityInfo.name);
        // The first /autotask answer fails; the retry goes through the empty view's button.
        api.status = 500;
        RankBoardActivity activity = Robolectric.buildActivity(RankBoardActivity.class, intent).setup().get();
        askAgainAfterTheFailure(activity);
        ListView list = (ListView) activity.findViewById(R.id.yf_rank_board_list_view);
        idleUntil(() -> list.getAdapter().getCount() > 0);

        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Top one", ((TopVideoItem) list.getAdapter().getItem(0)).title);
        List<String> asked = requests.stream().filter(r -> r.startsWith("/autotask ")).collect(Collectors.toList());
        assertEquals(2, asked.size());
        // The retry asks for ten ranked videos, although the server answers with three.
        assertTrue(asked.get(1), asked.get(1).contains("\"cnt\":10"));
    }
}
