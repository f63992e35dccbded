/*
 * Checks the video picker's duration gate without a media scan. Three SelectVideoInfo entries are
 * fed straight to onScanned, items are tapped through onItemClick, and Next's enabled state is
 * read after each tap. Once a valid item is picked, Next starts MediaEditActivity with that path,
 * and the incoming record_caller is passed through.
 */
package com.dravilix.topvideo.ui.record.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.record.SelectVideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking a local video: the first scanned one is picked, Next is allowed only for 8 s .. 10 min,
 * and Next opens the edit screen on the picked file.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSelectActivityTest {

    @Test
    public void onlyVideosOfEightSecondsToTenMinutesGoToTheEditor() {
        MediaSelectActivity activity = Robolectric.buildActivity(MediaSelectActivity.class,
                new Intent().putExtra("record_caller", 3)).setup().get();
        List<SelectVideoInfo> videos = new ArrayList<>();
        // These are boundary values: 7999 is one ms under the 8000 minimum, and 10 min + 1 ms is
        // one ms over the maximum, so only the middle entry qualifies.
        videos.add(video("/sdcard/short.mp4", 7999));
        videos.add(video("/sdcard/ok.mp4", 8000));
        videos.add(video("/sdcard/long.mp4", 10 * 60 * 1000 + 1));
        activity.onScanned(videos);
        // Runs any work posted by onScanned so the grid reflects the list before it is counted.
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = (GridView) activity.findViewById(R.id.video_grid_view);
        assertEquals(3, grid.getAdapter().getCount());
        // Nothing is picked yet, so Next starts disabled.
        assertFalse(activity.findViewById(R.id.next).isEnabled());
        // Position 2 is the too-long entry, and picking it must leave Next disabled.
        activity.onItemClick(grid, null, 2, 2);
        assertFalse(activity.findViewById(R.id.next).isEnabled());
        // Position 1 is the 8000 ms entry, exactly at the minimum, and it enables Next.
        activity.onItemClick(grid, null, 1, 1);
        assertTrue(activity.findViewById(R.id.next).isEnabled());

        activity.findViewById(R.id.next).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaEditActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/sdcard/ok.mp4", started.getStringExtra("edit_video_path"));
        // The 3 set at launch must come back unchanged on the edit intent.
        assertEquals(3, started.getIntExtra("record_caller", 0));
    }

    private static SelectVideoInfo video(String path, int duration) {
        SelectVideoInfo info = new SelectVideoInfo();
        info.path = path;
        info.duration = duration;
        return info;
    }
}
