/*
 * Robolectric tests that build the home screen over channels written to the category database,
 * while a LoopbackApi answers each request by its path: paths ending in "/top" get feed JSON and
 * all others get "{}". Each test seeds its channels with home(), waits with idleUntil until the
 * feed rows are bound, then clicks views and checks started intents, fragment arguments, request
 * bodies or view text. The titles() helper reads the bound rows for these checks. Every test stops
 * its api in a finally block, so a failed assertion still shuts the loopback down.
 */
package com.dravilix.topvideo.ui.video.page;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.category.db.CategoryDao;
import com.dravilix.topvideo.core.category.model.Category;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.ui.video.activity.TopVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The headline tab shows its stored category as a page whose list the feed request fills: video, web,
 * live and series rows with their titles; a pull up at the end of the list asks for the next page and appends
 * it, a tap on the series row opens its link, and a tap on a video's title opens its detail over the list with the video's play bean;
 * a row's "more" link to the first channel selects that channel's tab; a series row without detail opens
 * nothing; two users unfollowed at once both show as unfollowed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class TopvCommonPageTest {

    /**
     * The first feed page has four rows in the order video, web, live, series; the tests reach
     * rows by position, so the series row sits at header count + 3.
     */
    private static final String FIRST = "{\"group\":0,\"tm\":100,\"list\":["
            + "{\"data_type\":1,\"view_type\":1,\"detail\":{\"md\":\"m1\",\"title\":\"First video\",\"url\":\"http://v/m1\"}},"
            + "{\"data_type\":5,\"view_type\":0,\"detail\":{\"web_id\":7,\"title\":\"A web page\",\"url\":\"http://w/7\"}},"
            + "{\"data_type\":6,\"view_type\":3,\"detail\":{\"live_id\":\"L1\",\"title\":\"A live show\"}},"
            + "{\"data_type\":2,\"view_type\":3,\"detail\":{\"series_id\":9,\"title\":\"Week in sport\",\"url\":\"yftv://series?id=9\"}}]}";
    /**
     * The second feed page has one video row, which is appended after the four rows of FIRST and
     * becomes title index 4.
     */
    private static final String NEXT = "{\"group\":0,\"tm\":200,\"list\":["
            + "{\"data_type\":1,\"view_type\":1,\"detail\":{\"md\":\"m3\",\"title\":\"Next video\",\"url\":\"http://v/m3\"}}]}";

    /**
     * Only rows the ListView has laid out as children are read, so a row scrolled off screen would
     * be missing from the result.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        // the rows start under the ad header
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
            // A row without a title view is skipped rather than added as an empty entry.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The home screen over the given channels, stored as ids 10, 11, ... in this order. */
    private static TopVideoActivity home(String... channels) {
        // For example, home("news", "sport") stores news as id 10 at position 0 and sport as id 11
        // at position 1.
        List<Category> stored = new ArrayList<Category>();
        for (int i = 0; i < channels.length; i++) {
            Category category = new Category(10 + i, channels[i], null, 1, 0, i);
            // Each stored channel is marked selected.
            category.selected = 1;
            stored.add(category);
        }
        // The database is overwritten before the activity is built, so the activity reads exactly
        // these channels and no earlier test's channels.
        new CategoryDao(RuntimeEnvironment.getApplication()).overwriteCategoryDb(stored);
        InitManager.initBeforeFirstActivityCreate();
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(TopVideoActivity.class, new Intent("com.dravilix.topvideo.MAIN_DATA")).setup().get();
    }

    @Test
    public void feedRowsPageAndOpenTheDetail() throws Exception {
        // Counts the "/top" requests: the first one gets FIRST and every later one gets NEXT.
        final AtomicInteger feeds = new AtomicInteger();
        LoopbackApi api = new LoopbackApi(path -> LoopbackApi.data(!path.endsWith("/top") ? "{}"
                : feeds.getAndIncrement() == 0 ? FIRST : NEXT));
        try {
            TopVideoActivity activity = home("news");
            // "Week in sport" is the last row of FIRST, so this waits until the whole first page
            // is bound.
            idleUntil(() -> activity.findViewById(R.id.yf_category_list_view) != null
                    && titles((ListView) activity.findViewById(R.id.yf_category_list_view)).contains("Week in sport"));
            ListView list = (ListView) activity.findViewById(R.id.yf_category_list_view);
            // a live row (data type 6) takes its place among the others
            assertEquals(Arrays.asList("First video", "A web page", "【直播】A live show", "Week in sport"), titles(list));
            String body = api.bodies("/top").get(0);
            // The first feed request names channel id 10 with act 1, and the load-more request
            // below carries act 3.
            assertTrue(body, body.contains("\"cid\":10") && body.contains("\"act\":1"));

            // the first praise shows its tip in a box that ends where the praise starts
            View praise = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.praise);
            praise.performClick();
            View tip = LoopbackApi.lastWindow().findViewById(R.id.yf_recommend_popup_rect);
            // The tip's height stays 0 until it has been laid out, so the position check waits for
            // layout.
            idleUntil(() -> tip.getHeight() > 0);
            int[] praiseAt = new int[2];
            int[] tipAt = new int[2];
            praise.getLocationOnScreen(praiseAt);
            tip.getLocationOnScreen(tipAt);
            // The tip's bottom must equal the praise's top: a praise at y 500 under a 120-pixel
            // tip puts the tip's top at 380.
            assertEquals(praiseAt[1], tipAt[1] + tip.getHeight());
            assertEquals(activity.getString(R.string.yf_video_recommend_popup_tips),
                    ((TextView) tip.findViewById(R.id.yf_recommend_popup_txt)).getText().toString());

            // pull up at the end of the list
            View refresh = activity.findViewById(R.id.yf_refresh_layout);
            // All four events share the down time t and are 20 ms apart, which makes them a single
            // gesture.
            long t = SystemClock.uptimeMillis();
            // The finger drags upward from y 300 through y 200 to y 100, a total of 200 pixels.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 100, 0));
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 100, 0));
            // Four rows plus the one appended from NEXT give five titles.
            idleUntil(() -> titles(list).size() == 5);
            assertEquals("Next video", titles(list).get(4));
            assertTrue(api.bodies("/top").get(1), api.bodies("/top").get(1).contains("\"act\":3"));

            // the series row's link opens the series page
            list.getChildAt(list.getHeaderViewsCount() + 3).findViewById(R.id.title).performClick();
            // getNextStartedActivity removes the intent it returns, so each recorded start is read
            // only once.
            Intent series = shadowOf(activity).getNextStartedActivity();
            assertEquals("yftv://series?id=9", series.getDataString());

            // the first row under the ad header
            list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.title).performClick();
            // The detail fragment is added asynchronously, so the test waits for its tag before
            // reading it.
            idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("video_detail_fragment_tag") != null);
            Fragment detail = activity.getSupportFragmentManager().findFragmentByTag("video_detail_fragment_tag");
            VideoPlayBean bean = detail.getArguments().getParcelable("video_play_bean");
            assertEquals("m1", bean.md);
            assertEquals("http://v/m1", bean.refUrl);
        } finally {
            api.stop();
        }
    }

    @Test
    public void tapsOnASeriesRowWithoutDetailOpenNothing() throws Exception {
        // The only row is a series row that has a more link and no detail object.
        LoopbackApi api = new LoopbackApi(path -> LoopbackApi.data(!path.endsWith("/top") ? "{}"
                : "{\"group\":0,\"tm\":100,\"list\":[{\"data_type\":2,\"view_type\":3,\"more_type\":1,"
                + "\"more\":{\"url\":\"yftv://series?id=9\",\"content\":\"More series\"}}]}"));
        try {
            TopVideoActivity activity = home("news");
            // Waiting for the more link to be shown means the row has been bound.
            idleUntil(() -> activity.findViewById(R.id.more_info) != null && activity.findViewById(R.id.more_info).isShown());
            ListView list = (ListView) activity.findViewById(R.id.yf_category_list_view);
            list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.title).performClick();
            // A null result means the tap on the title started no activity.
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
            // its more link still opens its page
            activity.findViewById(R.id.more_info).performClick();
            assertEquals("yftv://series?id=9", shadowOf(activity).getNextStartedActivity().getDataString());
        } finally {
            api.stop();
        }
    }

    @Test
    public void twoUnfollowsBothShowTheirRowUnfollowed() throws Exception {
        // Login answers are wrapped user data, the unfollow answer is raw JSON that is not
        // wrapped, and both feed rows are followed users with different ids, 201 and 202.
        LoopbackApi api = new LoopbackApi(path -> path.endsWith("login/mobile") ? LoopbackApi.data(LoopbackApi.loginData())
                : path.endsWith("follow/cancel") ? "{\"ok\":true}" : LoopbackApi.data(!path.endsWith("/top") ? "{}"
                : "{\"group\":0,\"tm\":100,\"list\":["
                + "{\"data_type\":1,\"view_type\":1,\"detail\":{\"md\":\"m1\",\"title\":\"One\",\"uinfo\":{\"user_id\":\"201\",\"follow_byme\":1}}},"
                + "{\"data_type\":1,\"view_type\":1,\"detail\":{\"md\":\"m2\",\"title\":\"Two\",\"uinfo\":{\"user_id\":\"202\",\"follow_byme\":1}}}]}"));
        try {
            // The user is logged in before the home screen is built, so follow actions are
            // allowed.
            LoopbackApi.logIn();
            TopVideoActivity activity = home("news");
            idleUntil(() -> activity.findViewById(R.id.yf_category_list_view) != null
                    && titles((ListView) activity.findViewById(R.id.yf_category_list_view)).size() == 2);
            ListView list = (ListView) activity.findViewById(R.id.yf_category_list_view);
            // both taps go out before either answer is handled
            list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.operate).performClick();
            // The second tap is made straight after the first, with no idling between them.
            list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.operate).performClick();
            String follow = activity.getString(R.string.yf_add_follow);
            // Both rows must end up showing the follow label, so the answer to one unfollow must
            // not overwrite the other row.
            idleUntil(() -> follow.equals(((TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.operate)).getText().toString())
                    && follow.equals(((TextView) list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.operate)).getText().toString()));
        } finally {
            // The logout runs in the finally block, so later tests start logged out.
            LoginManager.getInstance(RuntimeEnvironment.getApplication()).logout();
            api.stop();
        }
    }

    @Test
    public void moreLinkToTheFirstChannelSelectsItsTab() throws Exception {
        // The more link targets cid 10, which is the first channel stored by home().
        LoopbackApi api = new LoopbackApi(path -> LoopbackApi.data(!path.endsWith("/top") ? "{}"
                : "{\"group\":0,\"tm\":100,\"list\":[{\"data_type\":1,\"view_type\":1,\"more_type\":1,"
                + "\"more\":{\"url\":\"yftv://switchchannel?cid=10\",\"content\":\"More news\"},"
                + "\"detail\":{\"md\":\"m1\",\"title\":\"First video\",\"url\":\"http://v/m1\"}}]}"));
        try {
            // With two channels the pager has two pages, and news (id 10) is page 0.
            TopVideoActivity activity = home("news", "sport");
            idleUntil(() -> activity.findViewById(R.id.more_info) != null && activity.findViewById(R.id.more_info).isShown());
            activity.findViewById(R.id.more_info).performClick();
            ViewPager pager = (ViewPager) activity.findViewById(R.id.topv_data_viewpager);
            assertEquals(2, pager.getAdapter().getCount());
            // The current item is 0 after the click, which is the tab for channel 10.
            assertEquals(0, pager.getCurrentItem());
        } finally {
            api.stop();
        }
    }
}
