/*
 * Drives SurfacePlayerController through its full life. The path is given first, and playback
 * starts only after a surface holder arrives; the test then pauses, seeks, resumes and waits for
 * completion, checking positions and the listener's event log. A second test gives the surface
 * first and then an unreadable path, expecting the error status and callback. Status changes
 * happen asynchronously, so waitForStatus polls getStatus while pumping the main looper.
 */
package com.dravilix.player.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceView;

import com.dravilix.topvideo.TestMp4;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The edit/preview player over the native player stand-in: it opens when both a path and a
 * surface are there, plays, pauses, seeks and completes.
 */
@RunWith(RobolectricTestRunner.class)
public class SurfacePlayerControllerTest {

    /**
     * Listener callbacks are logged in order. Buffering and render-start callbacks are left out,
     * so the expected strings hold only size, prepare, play, pause, completion and error entries.
     */
    private final List<String> events = new ArrayList<String>();

    private SurfacePlayerController player() {
        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        SurfacePlayerController player = new SurfacePlayerController(view);
        player.setPlayerListener(new MediaPlayerListener() {
            public void onPrepared() { events.add("prepared"); }
            public void onRenderStart() { }
            public void onPlayed() { events.add("played"); }
            public void onPaused() { events.add("paused"); }
            public void onBufferStart() { }
            public void onBufferUpdate(int percent) { }
            public void onBufferEnd(int sec) { }
            public void onCompleted() { events.add("completed"); }
            public void onError(int error) { events.add("error " + error); }
            public void onVideoSizeChange(int width, int height) { events.add(width + "x" + height); }
        });
        return player;
    }

    /**
     * Polls every 20 ms for up to 5 s, idling the main looper each time so posted callbacks run.
     * On timeout the assert fails with the status still reported in its message.
     */
    private static void waitForStatus(MediaPlayer player, MediaPlayerStatus status) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (player.getStatus() != status) {
            assertTrue("still " + player.getStatus(), System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void opensOnceThereIsASurfaceThenPlaysPausesSeeksAndCompletes() throws Exception {
        SurfacePlayerController player = player();
        player.setVideoPath(TestMp4.write(File.createTempFile("clip", ".mp4"), 600, 320, 240).getPath());
        // With a path but no surface, nothing is opened yet, so the status stays IDLE.
        assertEquals(MediaPlayerStatus.IDLE, player.getStatus());

        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        // A holder from a separate view is enough for surfaceCreated. Once it arrives, the player
        // opens the stored path and reaches PLAYING without a start call.
        player.surfaceCreated(view.getHolder());
        waitForStatus(player, MediaPlayerStatus.PLAYING);
        assertEquals(600, player.getDuration());
        assertEquals(320, player.getVideoWidth());

        Thread.sleep(100);
        player.pause();
        // After 100 ms of play the position lies strictly inside the 600 ms clip. Reading the same
        // value 100 ms later shows the clock stopped while paused.
        int paused = player.getCurrentPosition();
        assertTrue(paused > 0 && paused < 600);
        Thread.sleep(100);
        assertEquals(paused, player.getCurrentPosition());
        assertFalse(player.isPlaying());

        // The seek is read back at once as 500 ms, without waiting for any callback.
        player.seekTo(500);
        assertEquals(500, player.getCurrentPosition());
        player.start();
        assertTrue(player.isPlaying());
        waitForStatus(player, MediaPlayerStatus.COMPLETED);
        // A completed clip reports its full 600 ms duration as the position.
        assertEquals(600, player.getCurrentPosition());
        assertEquals("[320x240, prepared, played, paused, played, completed]", events.toString());
    }

    @Test
    public void aSourceThatCannotBeReadIsReportedAsAnError() throws Exception {
        SurfacePlayerController player = player();
        // Here the surface comes first, so setting the path is what starts the open and its
        // failure.
        player.surfaceCreated(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
        player.setVideoPath(new File("/nonexistent/clip.mp4").getPath());
        waitForStatus(player, MediaPlayerStatus.ERROR);
        assertEquals("[error " + NativePlayer.E_IO + "]", events.toString());
        // After the error, start leaves the player stopped.
        player.start();
        assertFalse(player.isPlaying());
    }
}
