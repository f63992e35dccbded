package com.dravilix.topvideo.ui.record.activity;

import android.content.Intent;
import android.os.Looper;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.AppPaths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing a picked 20 s video: the crop window covers the whole clip (at most 3 min), Next
 * transcodes that window into the record folder and opens the preview screen on the result.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaEditActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theCropWindowIsTranscodedAndPreviewed() throws Exception {
        File source = folder.newFile("picked.mp4");
        writeMp4(source, 20000, 640, 480);
        new File(AppPaths.BAOLIAO_DIR).mkdirs();
        MediaEditActivity activity = Robolectric.buildActivity(MediaEditActivity.class,
                new Intent().putExtra("edit_video_path", source.getPath())).setup().get();

        activity.findViewById(R.id.next).performClick();
        Intent preview = null;
        for (int i = 0; i < 100 && preview == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            preview = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(preview);
        assertEquals("com.dravilix.topvideo.VIDEO_PREVIEW", preview.getAction());
        assertEquals(1, preview.getIntExtra("record_type", 0));
        String output = preview.getStringExtra("video_path");
        assertEquals(AppPaths.BAOLIAO_DIR, new File(output).getParent() + File.separator);
        assertEquals(20000, readDuration(new File(output)));
    }

    /** ftyp + moov(mvhd timescale 1000, trak(tkhd size)), as the codec stand-in reads them. */
    private static void writeMp4(File file, int durationMs, int width, int height) throws Exception {
        ByteBuffer buf = ByteBuffer.allocate(24 + 8 + 108 + 8 + 92);
        buf.putInt(24).put("ftyp".getBytes()).put("isom".getBytes()).putInt(0).put("isommp41".getBytes());
        buf.putInt(8 + 108 + 8 + 92).put("moov".getBytes());
        int mvhd = buf.position();
        buf.putInt(108).put("mvhd".getBytes());
        buf.putInt(mvhd + 8 + 12, 1000).putInt(mvhd + 8 + 16, durationMs);
        buf.position(mvhd + 108);
        buf.putInt(8 + 92).put("trak".getBytes());
        int tkhd = buf.position();
        buf.putInt(92).put("tkhd".getBytes());
        buf.putInt(tkhd + 8 + 76, width << 16).putInt(tkhd + 8 + 80, height << 16);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(buf.array());
        }
    }

    private static int readDuration(File file) throws Exception {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(24 + 8 + 8 + 16);
            return in.readInt();
        }
    }
}
