/*
 * Starts the StubServer or reuses one already running, points ApiConfig at it, and sets up Wi-Fi,
 * a charging battery and free storage before init. It opens the main screen on tab 3 and waits
 * until the download service has fetched every video in the server's autotask list and a finished
 * one shows as the top card. preloads() turns videos.json into a map from each download address to
 * its title. The test uses that map to wait for each fetch and to match the played video's refUrl
 * to the card title, and tearDown uses it to delete the records the downloads left behind. The
 * player's position must advance after a real 300 ms sleep.
 */
package com.dravilix.topvideo.ui.video.fragment;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dravilix.base.utils.BatteryHelper;
import com.dravilix.base.widget.SwipeCardsView;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.core.download.client.TaskServiceProxy;
import com.dravilix.topvideo.core.download.service.storage.AutoTaskVideoDatabase;
import com.dravilix.topvideo.core.download.service.storage.TaskDatabase;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayerCompound;
import com.dravilix.topvideo.core.player.VideoProcessStatus;
import com.dravilix.topvideo.ui.player.activity.FullScreenPlayActivity;
import com.dravilix.topvideo.ui.video.activity.TopVideoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The preload tab on Wi-Fi, charged and with free storage, asks the stand-in server for videos, which
 * the download service parses with the parse script and fetches; the finished one shows as a card, and a
 * tap on its picture plays the downloaded file.
 */
@RunWith(RobolectricTestRunner.class)
public class PreloadPlayTest {

    /**
     * Set at the start of the test; preloads() and tearDown read it.
     */
    private StubServer server;

    /** The stand-in's preload videos (the data files' autotask list) by address. */
    @SuppressWarnings("unchecked")
    private Map<String, String> preloads() {
        // autotask is a list of md keys into the videos map; each key becomes baseUrl + "video/" +
        // md + ".mp4" mapped to that video's title.
        Map<String, Object> videos = (Map<String, Object>) server.data("videos.json");
        Map<String, String> titles = new HashMap<String, String>();
        for (Object md : (List<Object>) videos.get("autotask")) {
            Map<String, Object> video = (Map<String, Object>) ((Map<String, Object>) videos.get("videos")).get(md);
            titles.put(StubServer.baseUrl() + "video/" + md + ".mp4", (String) video.get("title"));
        }
        return titles;
    }

    @After
    public void tearDown() {
        TaskServiceProxy.release();
        // the task records outlive the test; later tests start without them
        for (String address : preloads().keySet()) {
            // Both the task table and the auto task table are keyed by the download address.
            new TaskDatabase(RuntimeEnvironment.getApplication()).deleteTask(address);
            new AutoTaskVideoDatabase(RuntimeEnvironment.getApplication()).delete(address);
        }
    }

    @Test
    public void preloadedVideoDownloadsAndItsCardPlays() throws Exception {
        // startIfAbsent returns the running server if there is one, so the server and its request
        // log can be shared with earlier tests.
        server = StubServer.startIfAbsent();
        ApiConfig.init(StubServer.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // A connected Wi-Fi network is the active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // a charged phone with free storage
        BatteryHelper.getInstance(app).onReceive(app, new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // External storage reports 1 << 20 = 1048576 blocks in all, with 1 << 19 = 524288 free and
        // 524288 available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        InitManager.initBeforeFirstActivityCreate();
        // the download service of an earlier test ended with it
        TaskServiceProxy.release();
        // Tab index 3 opens the preload tab.
        TopVideoActivity activity = Robolectric.buildActivity(TopVideoActivity.class,
                new Intent("com.dravilix.topvideo.MAIN_DATA").putExtra("tab_index", 3)).setup().get();
        idleUntil(() -> activity.findViewById(R.id.card_view) != null && ((SwipeCardsView) activity.findViewById(
                R.id.card_view)).getTopView().findViewById(R.id.auto_task_data).getVisibility() == View.VISIBLE);
        SwipeCardsView cards = (SwipeCardsView) activity.findViewById(R.id.card_view);
        // each of the stand-in's preload videos is fetched from its address
        for (String address : preloads().keySet()) {
            // Cutting at baseUrl.length() - 1 keeps the base's last character onward, so with a
            // base ending in "/" this is the request path, for example "/video/<md>.mp4", as it
            // appears in the server's request log.
            idleUntil(() -> server.requests.toString().contains(address.substring(StubServer.baseUrl().length() - 1)));
        }
        String title = ((TextView) cards.getTopView().findViewById(R.id.title)).getText().toString();

        // The picture tap starts the player; its VideoPlayBean carries the source address as
        // refUrl and the downloaded file as path.
        cards.getTopView().findViewById(R.id.image).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        VideoPlayBean bean = play.getParcelableExtra("video_play_bean");
        assertEquals(preloads().get(bean.refUrl), title);
        // The file that plays must be byte-for-byte the server's media/clip.mp4, which shows that
        // the card plays the downloaded copy.
        assertArrayEquals(Files.readAllBytes(server.dataFile("media/clip.mp4").toPath()), Files.readAllBytes(new File(bean.path).toPath()));
        FullScreenPlayActivity player = Robolectric.buildActivity(FullScreenPlayActivity.class, play).setup().get();
        // playerController is read by reflection, as a private field of the activity.
        VideoPlayerCompound playing = ReflectionHelpers.getField(player, "playerController");
        idleUntil(() -> playing.getProcessStatus() == VideoProcessStatus.PLAY);
        // A real 300 ms sleep, followed by waiting on the main looper, must move the position past
        // its value on entering PLAY.
        int position = playing.getCurrentPosition();
        Thread.sleep(300);
        idleUntil(() -> playing.getCurrentPosition() > position);
    }
}
