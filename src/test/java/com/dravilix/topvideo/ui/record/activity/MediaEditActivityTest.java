/*
 * Drives the edit screen end to end under Robolectric. A 20 s, 640x480 MP4 is written to a
 * temporary folder, the screen is opened on its path, and Next is pressed. The result arrives
 * asynchronously, so the test polls the main looper until a started intent appears. It then checks
 * where the output landed and how long it is. Finally it builds the preview screen on that same
 * intent and checks that its Next forwards the path and record type.
 */
package com.dravilix.topvideo.ui.record.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.TestMp4;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.ui.preview.VideoPreviewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing a picked 20 s video: the crop window covers the whole clip (at most 3 min), Next
 * transcodes that window into the record folder and opens the preview screen on the result, whose
 * Next opens the description screen on it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaEditActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theCropWindowIsTranscodedAndPreviewed() throws Exception {
        File source = folder.newFile("picked.mp4");
        TestMp4.write(source, 20000, 640, 480);
        // The output folder must exist beforehand, because the output's parent is compared against
        // it below.
        new File(AppPaths.BAOLIAO_DIR).mkdirs();
        MediaEditActivity activity = Robolectric.buildActivity(MediaEditActivity.class,
                new Intent().putExtra("edit_video_path", source.getPath())).setup().get();

        activity.findViewById(R.id.next).performClick();
        Intent preview = null;
        // Polls up to 100 times at 50 ms each, about 5 s, draining main-looper tasks every round
        // so the transcode's completion can start the preview. If nothing starts, preview stays
        // null and assertNotNull fails.
        for (int i = 0; i < 100 && preview == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            preview = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(preview);
        assertEquals("com.dravilix.topvideo.VIDEO_PREVIEW", preview.getAction());
        assertEquals(1, preview.getIntExtra("record_type", 0));
        String output = preview.getStringExtra("video_path");
        // getParent drops the trailing separator that BAOLIAO_DIR carries, so one is appended
        // before comparing.
        assertEquals(AppPaths.BAOLIAO_DIR, new File(output).getParent() + File.separator);
        // 20000 ms equals the source length, which shows the default crop window spans the whole
        // 20 s clip.
        assertEquals(20000, readDuration(new File(output)));

        // the preview screen plays the clip and hands it, with the extras, to the description screen
        assertEquals(VideoPreviewActivity.class.getName(), activity.getPackageManager().resolveActivity(preview, 0).activityInfo.name);
        // Started activities are only recorded, not run, so the preview screen is built by hand on
        // the intent.
        Activity previewScreen = Robolectric.buildActivity(VideoPreviewActivity.class, preview).setup().get();
        previewScreen.findViewById(R.id.next).performClick();
        // No polling here: the description intent must be started directly by the click.
        Intent describe = shadowOf(previewScreen).getNextStartedActivity();
        assertEquals("com.dravilix.topvideo.VIDEO_DESCRIPTION", describe.getAction());
        assertEquals(output, describe.getStringExtra("video_path"));
        assertEquals(1, describe.getIntExtra("record_type", 0));
    }

    private static int readDuration(File file) throws Exception {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // Offset 56 (24+8+8+16) is fixed, and readInt takes four big-endian bytes, the byte
            // order MP4 fields use. It therefore only works on files with the layout these tests
            // write.
            in.seek(24 + 8 + 8 + 16);
            return in.readInt();
        }
    }
}
