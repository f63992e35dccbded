package com.dravilix.topvideo.ui.video.page;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.stat.StatManager;
import com.dravilix.stat.service.StatService;
import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.core.category.db.CategoryDao;
import com.dravilix.topvideo.core.category.model.Category;
import com.dravilix.topvideo.core.download.client.TaskInfoModel;
import com.dravilix.topvideo.core.download.client.TaskServiceProxy;
import com.dravilix.topvideo.core.download.service.storage.TaskDatabase;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.SessionManager;
import com.dravilix.topvideo.core.login.provider.LoginProvider;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayerCompound;
import com.dravilix.topvideo.core.player.VideoProcessStatus;
import com.dravilix.topvideo.core.user.UserPlayHistoryController;
import com.dravilix.topvideo.core.user.model.PlayHistoryModel;
import com.dravilix.topvideo.core.user.storage.UserPlayHistoryDao;
import com.dravilix.topvideo.ui.download.activity.TopvTaskMainActivity;
import com.dravilix.topvideo.ui.download.fragment.TopvFinishTaskFragment;
import com.dravilix.topvideo.ui.comment.VideoDetailPageConfig;
import com.dravilix.topvideo.ui.player.activity.FullScreenPlayActivity;
import com.dravilix.topvideo.ui.player.activity.VideoDetailActivity;
import com.dravilix.topvideo.ui.user.activity.UserPlayHistoryActivity;
import com.dravilix.topvideo.ui.video.activity.TopVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The headline feed of the stand-in server: a row's video is parsed by the parse script and played from
 * its address on the stand-in, inline in the list and then in the detail page its title opens; the
 * full-screen player's download reaches the finished page and plays from the file; an address the script
 * can't answer ends in the player's error toast. What plays is listed in my page's history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class FeedPlayTest {
    private StubServer server;
    private ActivityController<TopVideoActivity> screen;
    private TopVideoActivity activity;
    private byte[] clip;
    /** the address of the first row's video (v101 of the data files) */
    private static final String VIDEO = StubServer.baseUrl() + "video/v101.mp4";

    @Before
    public void setUp() throws Exception {
        server = StubServer.startIfAbsent();
        ApiConfig.init(StubServer.baseUrl());
        clip = Files.readAllBytes(server.dataFile("media/clip.mp4").toPath());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // the stand-in's home category, as the launch stores it
        Category category = new Category(1, "recommend", null, 1, 0, 0);
        category.selected = 1;
        new CategoryDao(app).overwriteCategoryDb(new ArrayList<Category>(Arrays.asList(category)));
        InitManager.initBeforeFirstActivityCreate();
        // the feed cached by earlier tests: its rows showed before the stand-in's answer, whose new rows stop what plays
        new File(AppPaths.TOPS_DIR, "cate_1.data").delete();
        // the download service of an earlier test ended with it
        TaskServiceProxy.release();
        screen = Robolectric.buildActivity(TopVideoActivity.class, new Intent("com.dravilix.topvideo.MAIN_DATA"));
        activity = screen.setup().get();
        idleUntil(() -> row(0) != null);
        assertEquals("Morning market in the old town", ((TextView) row(0).findViewById(R.id.title)).getText().toString());
    }

    @After
    public void tearDown() {
        TaskServiceProxy.release();
        // the download's records outlive the test; later tests start without them
        new TaskDatabase(RuntimeEnvironment.getApplication()).deleteTask(VIDEO);
    }

    /** A row of the feed page in view (a logged-in user's categories add pages beside it). */
    private View row(int index) {
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.topv_data_viewpager);
        ListView list = null;
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            list = page.getLeft() == pager.getScrollX() ? (ListView) page.findViewById(R.id.yf_category_list_view) : list;
        }
        int at = list == null ? -1 : list.getHeaderViewsCount() + index;
        return at >= 0 && at < list.getChildCount() ? list.getChildAt(at) : null;
    }

    /** The player of the row's video frame. */
    private VideoPlayerCompound player(View row) {
        Object presenter = ReflectionHelpers.getField(row.findViewById(R.id.video_view), "playPresenter");
        return ReflectionHelpers.getField(presenter, "videoPlayer");
    }

    private static boolean inside(View view, ViewGroup group) {
        return view != null && (view.getParent() == group || view.getParent() instanceof View && inside((View) view.getParent(), group));
    }

    private static void assertPlaying(VideoPlayerCompound player) throws Exception {
        idleUntil(() -> player.getProcessStatus() == VideoProcessStatus.PLAY);
        int position = player.getCurrentPosition();
        Thread.sleep(300);
        idleUntil(() -> player.getCurrentPosition() > position);
    }

    private static ListView finishedList(TopvTaskMainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TopvFinishTaskFragment && fragment.getView() != null) {
                return (ListView) fragment.getView().findViewById(R.id.listview);
            }
        }
        return null;
    }

    /** The finished page's row of the clip (earlier tests may have left rows of their own). */
    private static int finishedRow(TopvTaskMainActivity activity) {
        ListView list = finishedList(activity);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (VIDEO.equals(((TaskInfoModel) list.getAdapter().getItem(i)).refUrl)) {
                return i;
            }
        }
        return -1;
    }

    /** The play event ("v_play") of the video among the statistics batches the stand-in kept, or null. */
    private static String playEvent(List<String> batches, String md) {
        Matcher event = Pattern.compile("\\{[^{}]*\"ID\":\"v_play\"[^{}]*\\}").matcher(batches.toString());
        while (event.find()) {
            if (event.group().contains("\"vid\":\"" + md + "\"")) {
                return event.group();
            }
        }
        return null;
    }

    @Test
    public void rowPlaysInlineAndInItsDetail() throws Exception {
        row(0).findViewById(R.id.yf_play).performClick();
        VideoPlayerCompound player = player(row(0));
        assertPlaying(player);
        assertTrue(server.requests.toString(), server.requests.toString().contains("/video/v101.mp4"));
        // the row's controls give the clip's length (15 s), not the time played
        assertEquals("00:15", ((TextView) row(0).findViewById(R.id.yf_mp_txt_duration)).getText().toString());

        row(0).findViewById(R.id.title).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("video_detail_fragment_tag") != null);
        Fragment detail = activity.getSupportFragmentManager().findFragmentByTag("video_detail_fragment_tag");
        ViewGroup frame = (ViewGroup) detail.getView().findViewById(R.id.video_view_wrapper);
        idleUntil(() -> inside(player.getPlayerView(), frame));
        assertSame(player, player(row(0)));
        assertPlaying(player);
    }

    /** A row playing when the user leaves the app is paused while away; back in the app it plays on, and turning the phone may turn it full screen again. */
    @Test
    public void aRowPlayingWhenTheAppIsLeftRestsAndStillTurns() throws Exception {
        row(0).findViewById(R.id.yf_play).performClick();
        VideoPlayerCompound player = player(row(0));
        assertPlaying(player);
        int turning = activity.getRequestedOrientation();
        screen.pause();
        assertEquals(VideoProcessStatus.PAUSE, player.getProcessStatus());
        screen.resume();
        assertEquals(turning, activity.getRequestedOrientation());
        assertPlaying(player);
    }

    /** A row played again after the user left it for the next row goes on where it was left. */
    @Test
    public void aRowPlayedAgainResumesWhereItWasLeft() throws Exception {
        row(0).findViewById(R.id.yf_play).performClick();
        VideoPlayerCompound player = player(row(0));
        assertPlaying(player);
        idleUntil(() -> player.getCurrentPosition() > 2000);
        row(1).findViewById(R.id.yf_play).performClick();
        assertPlaying(player(row(1)));

        row(0).findViewById(R.id.yf_play).performClick();
        VideoPlayerCompound again = player(row(0));
        idleUntil(() -> again.getProcessStatus() == VideoProcessStatus.PLAY);
        assertTrue(String.valueOf(again.getCurrentPosition()), again.getCurrentPosition() >= 2000);
    }

    /** A play the user ends by starting the next row reaches the stand-in's statistics as switched, not completed. */
    @Test
    public void aPlayLeftForTheNextRowIsReportedAsSwitched() throws Exception {
        // the statistics of an earlier test belong to its application
        StatManager.destroyInstance();
        ReflectionHelpers.setStaticField(StatService.class, "statProcessor", null);
        StatManager.getInstance(activity).getRecordStorage().setStatUrl(StubServer.baseUrl() + "stat");
        int from = server.bodies("/stat").size();
        try {
            row(0).findViewById(R.id.yf_play).performClick();
            assertPlaying(player(row(0)));
            row(1).findViewById(R.id.yf_play).performClick();
            assertPlaying(player(row(1)));
            idleUntil(() -> {
                List<String> stats = server.bodies("/stat");
                return playEvent(stats.subList(from, stats.size()), "v101") != null;
            });
            List<String> stats = server.bodies("/stat");
            String event = playEvent(stats.subList(from, stats.size()), "v101");
            // end reasons: 0 completed, 2 switched
            assertTrue(event, event.contains("\"rea\":2"));
        } finally {
            StatManager.destroyInstance();
        }
    }

    /**
     * A logged-in user's two plays from the feed reach the stand-in's history, and my page's history lists them,
     * the newest first; the one deleted in the screen's edit mode leaves the list and the stand-in's history.
     */
    @Test
    public void playsAreListedInTheHistory() throws Exception {
        // the history of earlier tests of this run (their plays are recorded too) stays in the cached table
        UserPlayHistoryController.release();
        new UserPlayHistoryDao(activity).clear();
        Robolectric.setupContentProvider(LoginProvider.class, "com.dravilix.topvideo.core.login.provider.LoginProvider");
        SessionManager.release();
        LoginManager.release();
        String me = LoopbackApi.logIn(server, "13900000310");
        // the user's categories replace the feed's pages
        ViewGroup categories = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.category_indicator)).getChildAt(0);
        idleUntil(() -> categories.getChildCount() > 1 && row(1) != null
                && ((TextView) row(0).findViewById(R.id.title)).getText().toString().startsWith("Morning"));
        int adds = server.bodies("/user/history/add").size();
        try {
            for (int i = 0; i < 2; i++) {
                row(i).findViewById(R.id.yf_play).performClick();
                assertPlaying(player(row(i)));
                // the history keeps the play time in seconds
                Thread.sleep(1000);
            }
            idleUntil(() -> server.bodies("/user/history/add").size() == adds + 2);
            String played = server.bodies("/user/history/add").subList(adds, adds + 2).toString();
            assertTrue(played, played.contains("\"md\":\"v101\"") && played.contains("\"md\":\"v102\"")
                    && played.contains("\"uid\":\"" + me + "\""));

            ((ViewGroup) activity.findViewById(R.id.yf_main_tab_group)).getChildAt(4).performClick();
            idleUntil(() -> activity.findViewById(R.id.user_goto_history) != null && activity.findViewById(R.id.user_goto_history).isShown());
            activity.findViewById(R.id.user_goto_history).performClick();
            UserPlayHistoryActivity history = Robolectric.buildActivity(UserPlayHistoryActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            ListView list = (ListView) history.findViewById(R.id.listview);
            idleUntil(() -> list.getAdapter().getCount() == 2);
            assertEquals("Street drummer plays the bridge", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
            assertEquals("Morning market in the old town", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

            shadowOf(history).clickMenuItem(R.id.topv_edit);
            list.performItemClick(list.getChildAt(0), 0, 0);
            int gets = server.bodies("/user/history/get").size();
            View delete = history.findViewById(R.id.delete);
            assertTrue(delete.isShown() && delete.isEnabled());
            delete.performClick();
            idleUntil(() -> server.bodies("/user/history/get").size() > gets && list.getAdapter().getCount() == 1);
            assertEquals("v101", ((PlayHistoryModel) list.getAdapter().getItem(0)).md);
            assertFalse(history.isEditing());
            List<String> deleted = server.bodies("/user/history/delete");
            assertTrue(deleted.toString(), deleted.get(deleted.size() - 1).contains("\"md\":[\"v102\"]"));
        } finally {
            LoginManager.getInstance(activity).logout();
            SessionManager.release();
        }
    }

    /** The full-screen player's download ends on the download screen's finished page, and plays from there. */
    @Test
    public void downloadFromThePlayerPlaysFromTheFinishedPage() throws Exception {
        row(0).findViewById(R.id.yf_play).performClick();
        VideoPlayerCompound player = player(row(0));
        idleUntil(() -> player.getProcessStatus() == VideoProcessStatus.PLAY);
        activity.findViewById(R.id.yf_full_screen).performClick();
        // the host turns the screen as the player asks
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        idleUntil(() -> activity.findViewById(R.id.yf_tv_btn_download) != null
                && activity.findViewById(R.id.yf_tv_btn_download).isShown());
        activity.findViewById(R.id.yf_tv_btn_download).performClick();

        RuntimeEnvironment.setQualifiers("+port");
        TopvTaskMainActivity downloads = Robolectric.buildActivity(TopvTaskMainActivity.class,
                new Intent("com.dravilix.topvideo.DOWNLOAD_TASK")).setup().get();
        idleUntil(() -> finishedRow(downloads) >= 0);
        ListView finished = finishedList(downloads);
        int at = finishedRow(downloads);
        TaskInfoModel done = (TaskInfoModel) finished.getAdapter().getItem(at);
        assertArrayEquals(clip, Files.readAllBytes(new File(done.localPath).toPath()));

        finished.performItemClick(finished.getChildAt(at), at, 0);
        Intent play = shadowOf(downloads).getNextStartedActivity();
        FullScreenPlayActivity local = Robolectric.buildActivity(FullScreenPlayActivity.class, play).setup().get();
        VideoPlayerCompound localPlayer = ReflectionHelpers.getField(local, "playerController");
        assertPlaying(localPlayer);
        assertEquals(done.localPath, ((VideoPlayBean) play.getParcelableExtra("video_play_bean")).path);
    }

    /** A video whose address is a web page (as a link may hand one over) ends in the player's error toast. */
    @Test
    public void addressTheScriptCannotAnswerEndsInTheErrorToast() {
        VideoPlayBean bean = new VideoPlayBean();
        bean.md = "v102";
        bean.title = "Street drummer plays the bridge";
        bean.refUrl = StubServer.baseUrl() + "media/page.html";
        bean.pageConfig = new VideoDetailPageConfig().setPlayAfterCreated(true);
        Robolectric.buildActivity(VideoDetailActivity.class, new Intent(activity, VideoDetailActivity.class)
                .putExtra("video_play_bean", bean)).setup();
        String error = activity.getString(R.string.yf_play_toast_error);
        idleUntil(() -> ShadowToast.getLatestToast() != null && error.equals(((TextView) ShadowToast.getLatestToast()
                .getView().findViewById(R.id.yf_toast_content)).getText().toString()));
    }
}
