/*
 * Plays an offline clip to its end in the landscape player. The test writes a short MP4 and builds
 * a cache MediaItem for it with PlayHelper. It opens the full-screen player from a plain caller
 * activity and checks the started intent. It then runs that intent as LandscapePlayerActivity.
 * Because the player works off the main thread, the test advances both real time and the
 * Robolectric main looper. Finally it checks that playback stopped and that the play record for
 * the URL is complete.
 */
package com.dravilix.topvideo.ui.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.TestMp4;
import com.dravilix.topvideo.core.player.PlayHelper;
import com.dravilix.topvideo.ui.player.widget.ApplicableVideoView;
import com.dravilix.topvideo.ui.player.widget.ProxyVideoView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An offline video opened through PlayHelper plays in the landscape player to its end, and the
 * play record then says it is complete.
 */
@RunWith(RobolectricTestRunner.class)
public class LandscapePlayerActivityTest {

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due; idle(0) runs only
     * those already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void offlineVideoPlaysToTheEnd() throws Exception {
        // Writes the clip that the test later expects to last 800 ms.
        String path = TestMp4.write(File.createTempFile("offline", ".mp4"), 800, 320, 240).getPath();
        MediaItem item = PlayHelper.getMediaItemForCache("clip", "md1", "http://video.example/1", null, 0, path);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PlayHelper.gotoOfflineFullScreenPlayer(caller, item);
        // gotoOfflineFullScreenPlayer starts the player from the caller, and the shadow keeps the
        // intent so it can be checked and reused.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(LandscapePlayerActivity.class.getName(), intent.getComponent().getClassName());

        LandscapePlayerActivity activity = Robolectric.buildActivity(LandscapePlayerActivity.class, intent).setup().get();
        ApplicableVideoView videoView = (ApplicableVideoView) activity.findViewById(R.id.yf_tv_videoview);
        ProxyVideoView playerView = videoView.getPlayerView();

        // the parse-free task gets a player and asks to start once the surface is there
        long end = System.currentTimeMillis() + 5000;
        while (!playerView.isRequestStarted()) {
            assertTrue("not started", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(20);
        }
        // Runs any start work posted by the last loop pass before the state checks.
        idle(0);
        assertNotNull(playerView.getPlayer());
        assertTrue(playerView.isPlaying());
        assertEquals(800, playerView.getDuration());

        // 900 ms of real time passes the 800 ms clip, and a further second of looper time delivers
        // the completion to the main thread.
        Thread.sleep(900);
        idle(1000);

        assertFalse(playerView.isPlaying());
        assertTrue(PlayHelper.getRecordItem("http://video.example/1").isComplete());
    }
}
