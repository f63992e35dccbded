/*
 * Hosts MediaEditFragment in a bare AppCompatActivity and steers it like a user, with rotate taps
 * on the player, drags on the range bar and a tap on the playback SeekBar, all sent as synthetic
 * touch events. The transcode listener stores the TranscodeInfo that the Next menu item produces
 * in submitted. Each check then reads the rotation or range the fragment would hand on. waitFor
 * sleeps for real and advances the main looper in 10 ms steps, because playback moves on wall
 * time. The second test only pauses and resumes the host to check that playback runs again.
 */
package com.dravilix.topvideo.ui.record.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.dravilix.player.widget.MediaPlayerView;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.TestMp4;
import com.dravilix.topvideo.core.record.stat.PublishStatEvent;
import com.dravilix.topvideo.core.upload.data.TranscodeInfo;
import com.dravilix.topvideo.ui.record.widget.DurationRangeSeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The crop screen on a 20 s clip whose track is turned by 270 degrees: playing starts with the
 * file's turn, each rotate tap turns it one step further (12, 1, 0, 2) and plays on; dragging the
 * range's thumbs plays from the new start; a seek on the control bar lands at that point of the
 * range, and the range's end completes the play, which starts again from the range's start.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaEditFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Overwritten on every Next, and null until the first one.
     */
    private TranscodeInfo submitted;

    @Test
    public void rotateRangeAndSeekChangeWhatPlays() throws Exception {
        File clip = TestMp4.write(folder.newFile("turned.mp4"), 20000, 640, 480);
        // The file is patched in place after writing, so the fragment reads a turned track from
        // the file itself.
        turn270(clip);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(R.style.TopvAppDayTheme);
        controller.create().start().resume().visible();
        Bundle args = new Bundle();
        args.putString("edit_video_path", clip.getPath());
        args.putInt("record_type", 1);
        MediaEditFragment fragment = new MediaEditFragment();
        fragment.setArguments(args);
        fragment.onEvent(new PublishStatEvent());
        // Keeps only the transcode_info parcel from the bundle Next hands over.
        fragment.setTranscodeListener(data -> submitted = data.getParcelable("transcode_info"));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        MediaPlayerView player = (MediaPlayerView) fragment.getView().findViewById(R.id.video_view);
        waitFor(5000, player::isPlaying);
        // 2 is the starting rotation the fragment reads from the matrix turn270 wrote.
        assertEquals(2, player.getDefaultRotation());

        // Four taps step through 12, 1 and 0 and return to 2, so the flipType submitted after the
        // loop equals the starting one.
        int[] turns = {12, 1, 0, 2};
        for (int turn : turns) {
            player.findViewById(R.id.rotate).performClick();
            assertEquals(turn, player.getDefaultRotation());
            // After each turn, playback must resume within 5 s.
            waitFor(5000, player::isPlaying);
        }
        shadowOf(activity).clickMenuItem(R.id.yf_btn_next);
        // Four taps form a full cycle, so flipType is back at the starting value 2.
        assertEquals(2, submitted.flipType);

        // both thumbs dragged a fifth of the way in: playing moves to the new start
        DurationRangeSeekBar range = (DurationRangeSeekBar) fragment.getView().findViewById(R.id.yf_media_edit_duration_range_bar);
        // A zero height would make the drags below touch nothing.
        assertTrue("the range lies on the screen, below the square preview", range.getHeight() > 0);
        // A y just past getThumbnailLayoutSize() puts the touches below the thumbnail strip.
        float y = range.getThumbnailLayoutSize() + 1;
        // Drags the left thumb from x=1 rightward by a fifth of the width, which on 20 s is
        // roughly 4 s, so start must exceed 2000.
        drag(range, 1, range.getWidth() / 5f, y);
        // Drags the right thumb from the last pixel leftward by a fifth, so end must fall below
        // 18000. The loose bounds allow for thumb width.
        drag(range, range.getWidth() - 1, -range.getWidth() / 5f, y);
        shadowOf(activity).clickMenuItem(R.id.yf_btn_next);
        int start = submitted.startPos;
        int end = submitted.endPos;
        assertTrue("range " + start + ".." + end, start > 2000 && end < 18000);
        // Playback has already jumped to the new start, within 300 ms.
        assertTrue("at " + player.getCurrentPosition(), Math.abs(player.getCurrentPosition() - start) < 300);

        // a seek 400 ms before the range's end: its end completes the play, which starts again at the start
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.yf_play_progress);
        // Maps a progress value to an x: usable track width times (range length - 400) / max, plus
        // left padding. For example, a 4000..16000 range gives 11600; with max 12000 that is about
        // 97% along the track.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight())
                * (end - start - 400f) / seekBar.getMax();
        touch(seekBar, MotionEvent.ACTION_DOWN, x, seekBar.getHeight() / 2f);
        touch(seekBar, MotionEvent.ACTION_UP, x, seekBar.getHeight() / 2f);
        // Player position is absolute, while progress counts from the range start, so start is
        // subtracted.
        int seeked = player.getCurrentPosition() - start;
        // Accepts a landing within 100 ms of the bar's progress, and later than 600 ms before the
        // range's end.
        assertTrue("seeked to " + seeked, Math.abs(seeked - seekBar.getProgress()) < 100 && seeked > end - start - 600);
        // Within 1.5 s the remaining ~400 ms play out, completion fires, and playback runs again
        // near the range start.
        waitFor(1500, () -> player.isPlaying() && Math.abs(player.getCurrentPosition() - start) < 300);
        controller.pause().stop().destroy();
    }

    @Test
    public void playingGoesOnWhenTheScreenComesBack() throws Exception {
        File clip = TestMp4.write(folder.newFile("clip.mp4"), 20000, 640, 480);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.TopvAppDayTheme);
        controller.create().start().resume().visible();
        Bundle args = new Bundle();
        args.putString("edit_video_path", clip.getPath());
        MediaEditFragment fragment = new MediaEditFragment();
        fragment.setArguments(args);
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        MediaPlayerView player = (MediaPlayerView) fragment.getView().findViewById(R.id.video_view);
        waitFor(5000, player::isPlaying);
        // A pause/resume cycle of the host; playback must be running again within 5 s.
        controller.pause();
        controller.resume();
        waitFor(5000, player::isPlaying);
        controller.pause().stop().destroy();
    }

    /** The track header's matrix turned by 270 degrees (a = 0, b = -1, c = 1). */
    private static void turn270(File clip) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(clip, "rw")) {
            // Offset 196 (24+8+108+8+8+40) is fixed for the layout TestMp4 writes. The four ints
            // are a, b, u and c in 16.16 fixed point, so 0x10000 is 1.0 and -0x10000 is -1.0.
            file.seek(24 + 8 + 108 + 8 + 8 + 40);
            file.writeInt(0);
            file.writeInt(-0x10000);
            file.writeInt(0);
            file.writeInt(0x10000);
        }
    }

    /**
     * Sends down, one move and up, so the view sees a single jump of dx rather than a gradual
     * drag.
     */
    private static void drag(View view, float x, float dx, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y);
        touch(view, MotionEvent.ACTION_UP, x + dx, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled right after dispatch and is not reused.
        event.recycle();
    }

    /**
     * Fails if done has not held before the deadline, and also if it became true only after the
     * deadline passed.
     */
    private static void waitFor(long ms, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("too late", System.currentTimeMillis() < end);
    }
}
