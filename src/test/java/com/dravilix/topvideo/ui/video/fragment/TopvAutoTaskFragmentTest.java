package com.dravilix.topvideo.ui.video.fragment;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravilix.base.widget.SwipeCardsView;
import com.dravilix.download.core.task.TaskInfo;
import com.dravilix.download.core.task.TaskSchedulerStatus;
import com.dravilix.download.core.task.TaskType;
import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.download.client.TaskServiceProxy;
import com.dravilix.topvideo.core.download.service.auto.AutoTaskInfo;
import com.dravilix.topvideo.core.download.service.storage.AutoTaskVideoDatabase;
import com.dravilix.topvideo.core.download.service.storage.TaskDatabase;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.ui.player.activity.FullScreenPlayActivity;
import com.dravilix.topvideo.ui.video.activity.TopVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen opened on the preload ("free flow") tab shows the auto-downloaded videos as cards:
 * the download service matches its auto task records with the finished downloads, and only finished
 * ones become cards, followed by the closing empty card. Tapping a card's picture opens the player,
 * and its result comes back to the tab. A kept card leaves the cards and the next one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class TopvAutoTaskFragmentTest {
    private LoopbackApi api;

    @Before
    public void setUp() throws Exception {
        api = new LoopbackApi(path -> LoopbackApi.data("{\"list\":[]}"));
        TaskServiceProxy.release();
        InitManager.initBeforeFirstActivityCreate();
    }

    @After
    public void tearDown() {
        TaskServiceProxy.release();
        api.stop();
    }

    private static void preloaded(Application app, String md, String name, String localPath) {
        AutoTaskInfo record = new AutoTaskInfo();
        record.md = md;
        record.name = name;
        record.refUrl = "http://v/" + md;
        record.source = "News";
        new AutoTaskVideoDatabase(app).addAutoTaskInfo(record);
        TaskInfo task = new TaskInfo();
        task.md = md;
        task.name = name;
        task.refUrl = record.refUrl;
        task.taskType = TaskType.AUTO;
        task.localPath = localPath;
        task.schedulerStatus = localPath != null ? TaskSchedulerStatus.COMPLETE : TaskSchedulerStatus.PAUSE;
        new TaskDatabase(app).addTask(task);
    }

    @Test
    public void preloadTabShowsTheFinishedAutoDownloadsAsCards() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        preloaded(app, "a1", "Finished video", "/sdcard/a1.mp4");
        preloaded(app, "a0", "Second video", "/sdcard/a0.mp4");
        preloaded(app, "a2", "Half done video", null);

        TopVideoActivity activity = Robolectric.buildActivity(TopVideoActivity.class,
                new Intent("com.dravilix.topvideo.MAIN_DATA").putExtra("tab_index", 3)).setup().get();
        idleUntil(() -> activity.findViewById(R.id.card_view) != null && ((SwipeCardsView) activity.findViewById(
                R.id.card_view)).getTopView().findViewById(R.id.auto_task_data).getVisibility() == View.VISIBLE);
        SwipeCardsView cards = (SwipeCardsView) activity.findViewById(R.id.card_view);

        assertEquals("Finished video", ((TextView) cards.getTopView().findViewById(R.id.title)).getText().toString());
        assertEquals("Second video", ((TextView) cards.getChildAt(cards.getChildCount() - 2).findViewById(R.id.title)).getText().toString());
        View next = cards.getChildAt(cards.getChildCount() - 3);
        assertEquals(View.VISIBLE, next.findViewById(R.id.auto_task_empty).getVisibility());

        // tapping a card's picture plays it; the player's result reaches the tab, which shows the
        // one-time tip
        cards.getTopView().findViewById(R.id.image).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenPlayActivity.class.getName(), play.getComponent().getClassName());
        VideoPlayBean bean = play.getParcelableExtra("video_play_bean");
        assertEquals("a1", bean.md);
        shadowOf(activity).receiveResult(play, FullScreenPlayActivity.RESULT_CODE,
                new Intent().putExtra("video_play_bean", bean));
        idleUntil(() -> SettingHelper.isAutoTaskTips(app));
        // the tip, the window shown last, says what the buttons under the cards do
        ArrayList<View> tips = new ArrayList<View>();
        LoopbackApi.lastWindow().findViewsWithText(tips, app.getString(R.string.yf_label_auto_task_tips), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(tips.size() == 1 && tips.get(0).isShown());

        // kept, the card leaves the cards (one dot each) and the next one shows at once
        activity.findViewById(R.id.collect).performClick();
        assertEquals(View.VISIBLE, cards.getTopView().getVisibility());
        idleUntil(() -> ((ViewGroup) activity.findViewById(R.id.dots_container)).getChildCount() == 2);
        assertEquals(View.VISIBLE, cards.getTopView().findViewById(R.id.auto_task_data).getVisibility());
        assertEquals("Second video", ((TextView) cards.getTopView().findViewById(R.id.title)).getText().toString());
    }
}
