/*
 * Drives PlayerView under Robolectric through a listener that turns each callback into a short
 * string in events, then compares the whole list with the expected sequence. Each test builds its
 * own view with playerView(), starts a path at position 0, and runs the main looper so the view's
 * posted callbacks reach the listener before the asserts are made.
 */
package com.dravilix.mediaplayer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravilix.mediaplayer.core.PlayerListener;
import com.dravilix.topvideo.TestMp4;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The player view over the shared FunctionPlayer and the native player stand-in: a path is
 * opened and played, its position is reported while it plays, and its end is reported as
 * finished; a file that cannot be opened is reported as an error.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {

    /**
     * Callbacks are logged in arrival order. The tests compare its toString() exactly, so any
     * extra, missing or reordered callback fails them.
     */
    private final List<String> events = new ArrayList<String>();

    private PlayerView playerView() {
        PlayerView view = new PlayerView(RuntimeEnvironment.getApplication());
        view.setIFunctionPlayerListener(new PlayerListener() {
            // The written clip lasts 1200 ms, so only a progress report at the full duration is
            // labelled as the end. Every earlier report becomes plain progress.
            public void onPlayProgress(int progress) { events.add(progress < 1200 ? "progress" : "progress at end"); }
            public void onPlayPrepared(int width, int height, int duration) { events.add("prepared " + width + "x" + height + " " + duration); }
            public void onPlayFinished(int sourceType) { events.add("finished " + sourceType); }
            public void onPlayStarted() { events.add("started"); }
            public void onPlayPaused() { events.add("paused"); }
            public void onBufferUpdate(int percent, int arg1, int arg2) { }
            public void onTrackInfoChanged(BitSet validJumpPointSet, int source) { }
            public void onPlayError(int errorType) { events.add("error " + errorType); }
            public void onVideoSizeChanged(int width, int height, int extraType) { }
            public void onPlayerClosed() { events.add("closed"); }
        });
        return view;
    }

    @Test
    public void playsToTheEnd() throws Exception {
        PlayerView view = playerView();
        view.playPathAtPosition(TestMp4.write(File.createTempFile("clip", ".mp4"), 1200, 320, 240).getPath(), 0);
        // Idling runs the work the view posted, so the prepared and started callbacks are in
        // events before isPlaying is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(view.isPlaying());
        assertEquals(1200, view.getCurrentMediaItem().duration);
        // The two sleeps give 1300 ms of wall time, which is past the 1200 ms clip. Each idleFor
        // advances the main looper's clock by a second, so the progress and finish callbacks
        // posted meanwhile are delivered.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertFalse(view.isPlaying());
        assertEquals("[prepared 320x240 1200, started, progress, progress at end, finished 1200]",
                events.toString());
    }

    @Test
    public void unreadableFileIsAnError() {
        PlayerView view = playerView();
        // A path in a directory that does not exist cannot be opened. The test expects exactly one
        // error callback with code -1 and no prepared or started event.
        view.playPathAtPosition(new File("/nonexistent/clip.mp4").getPath(), 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(view.isPlaying());
        assertEquals("[error -1]", events.toString());
    }
}
