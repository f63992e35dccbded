package com.dravilix.topvideo.ui.record.fragment;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.dravilix.recorder.core.BaseRecorder;
import com.dravilix.recorder.core.config.MediaRecorderConfig;
import com.dravilix.recorder.core.encode.SoftCodecRecorder;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.strategy.StrategyStorage;
import com.dravilix.topvideo.ui.record.activity.MediaWorkShopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording a topic clip (caller -120: 1 s at least) with the segment recorder (strategy record
 * type 2) over the codec stand-in: once the preview surface is there the device's camera previews
 * and the record button is enabled; while recording its frames reach the codec and the timer moves;
 * stopping reports the segment, whose length the timer then shows, and OK appears; OK joins the
 * segments and hands the clip on. Import with no video in the gallery offers to record one. A part
 * asked for just before the preview stops is stopped once it has started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MediaRecorderFragmentTest {

    /** A device that lets the app use the camera, the microphone and the storage, with free space. */
    @Before
    public void device() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @Test
    public void aRecordedSegmentReachesTheCodecAndOkHandsTheClipOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StrategyStorage.setRecordType(app, 2);

        MediaWorkShopActivity shop = Robolectric.buildActivity(MediaWorkShopActivity.class,
                new Intent("com.dravilix.topvideo.MEDIA_RECORDER").putExtra("record_caller", -120)).setup().get();
        View record = shop.findViewById(R.id.record_control);
        TextView timer = (TextView) shop.findViewById(R.id.timer);
        waitFor(record::isEnabled);

        record.performClick();
        waitFor(() -> timer.isShown());
        String first = timer.getText().toString();
        long until = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < until) {
            idle(40);
        }
        assertNotEquals(first, timer.getText().toString());
        record.performClick();
        View ok = shop.findViewById(R.id.record_ok);
        waitFor(() -> ok.isShown() && ok.isEnabled());
        assertTrue(timer.getText().toString(), timer.getText().toString().startsWith("0:01."));

        ok.performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(shop).getNextStartedActivity()) != null);
        assertEquals("com.dravilix.topvideo.ACTION_NEWS_MAKER", next[0].getAction());
        File clip = new File(next[0].getStringExtra("video_path"));
        assertTrue(clip.getPath(), readDuration(clip) > 1000);
    }

    @Test
    public void littleFreeSpaceOnlyWarnsAndRecordingStarts() throws Exception {
        // 20 MiB free: below the 50 MiB warning, far above the 16 KiB that refuses recording
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 5120, 5120);
        StrategyStorage.setRecordType(RuntimeEnvironment.getApplication(), 2);
        MediaWorkShopActivity shop = Robolectric.buildActivity(MediaWorkShopActivity.class,
                new Intent("com.dravilix.topvideo.MEDIA_RECORDER").putExtra("record_caller", -120)).setup().get();
        View record = shop.findViewById(R.id.record_control);
        waitFor(record::isEnabled);
        record.performClick();
        waitFor(() -> shop.findViewById(R.id.timer).isShown());
        record.performClick();
    }

    @Test
    public void importWithNoVideoOffersToRecordOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaWorkShopActivity shop = Robolectric.buildActivity(MediaWorkShopActivity.class,
                new Intent("com.dravilix.topvideo.MEDIA_RECORDER")).setup().get();
        shop.findViewById(R.id.record_import).performClick();

        // an empty gallery: the loading words give way to the offer, whose tap brings the recorder back
        waitFor(() -> shop.findViewById(R.id.yf_media_select_go2record) != null && shop.findViewById(R.id.yf_media_select_go2record).isShown());
        assertFalse(shop.findViewById(R.id.yf_media_select_loading).isShown());
        TextView offer = (TextView) shop.findViewById(R.id.yf_media_select_go2record);
        assertEquals(app.getString(R.string.yf_label_media_select_go2record), offer.getText().toString());
        offer.performClick();
        waitFor(() -> shop.findViewById(R.id.record_import) != null && shop.findViewById(R.id.record_import).isShown());
    }

    @Test
    public void aPartAskedForJustBeforeThePreviewStopsIsStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SoftCodecRecorder recorder = new SoftCodecRecorder(app);
        recorder.setConfig(new MediaRecorderConfig(app, 2));
        int[] stopped = {0};
        recorder.setRecordStateListener(new BaseRecorder.RecordStateListener() {
            public void onRecordStarted() {
            }

            public void onRecordStopped() {
                stopped[0]++;
            }
        });
        recorder.attachView(new SurfaceView(app));
        recorder.startPreview();
        // the part's start waits for the recorder's lock on its thread, so the preview stops first
        synchronized (recorder) {
            recorder.startPart(new File(app.getCacheDir(), "part.mp4").getPath());
            recorder.stopPreview();
        }
        waitFor(() -> stopped[0] == 1);
        recorder.release();
    }

    /** The movie header's duration (ms, timescale 1000) of the clip the codec stand-in wrote. */
    private static int readDuration(File file) throws Exception {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(24 + 8 + 8 + 16);
            return in.readInt();
        }
    }

    private static void idle(long ms) throws Exception {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(20);
        }
    }
}
