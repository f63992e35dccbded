/*
 * Drives DubEditFragment directly, hosted in a bare AppCompatActivity. Playback progress is fed
 * through onProgressChanged, and the hold-to-record button is worked through clickAddBtn with
 * synthetic touch events. The fragment receives the clip range, the material folder and the
 * existing dub as a parcelled TranscodeInfo. When the toolbar's done action runs, it reports its
 * final element list to the result listener.
 */
package com.dravilix.topvideo.ui.record.fragment;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;

import com.dravilix.player.core.edit.model.MediaDubElement;
import com.dravilix.player.core.edit.model.MediaEditElement;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.upload.data.TranscodeInfo;
import com.dravilix.topvideo.ui.record.activity.MediaWorkShopActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording dubs on a clip 0..10000 ms that already holds a dub at 5000..6000: a dub held from
 * 3000 stops by itself one ms before the next dub, a dub shorter than 500 ms is dropped, and done
 * hands back the dubs with their recorded files.
 */
@RunWith(RobolectricTestRunner.class)
public class DubEditFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void dubsStopBeforeTheNextDubAndShortOnesAreDropped() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        // The theme is set before create so the fragment's layout and toolbar inflate with the
        // app's attributes.
        activity.setTheme(R.style.TopvAppDayTheme);
        controller.create().start().resume().visible();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MediaDubElement existing = new MediaDubElement();
        existing.startPos = 5000;
        existing.endPos = 6000;
        TranscodeInfo info = new TranscodeInfo();
        info.srcPath = "/sdcard/clip.mp4";
        info.startPos = 0;
        info.endPos = 10000;
        // Recorded dubs land under this folder, in dubs/dub_ files, as checked below.
        info.materialDir = folder.getRoot().getPath();
        info.mediaEditElements = new ArrayList<MediaEditElement>();
        info.mediaEditElements.add(existing);
        Bundle args = new Bundle();
        args.putParcelable("transcode_info", info);
        DubEditFragment fragment = new DubEditFragment();
        fragment.setArguments(args);
        final ArrayList<ArrayList<MediaEditElement>> results = new ArrayList<>();
        fragment.setResultListener(new MediaWorkShopActivity.DubEditResultListener() {
            @Override
            public void onEditDone(ArrayList<MediaEditElement> elements) {
                // Copies each reported list, so later changes inside the fragment cannot alter
                // what is checked.
                results.add(new ArrayList<>(elements));
            }
        });
        // commitNow attaches the fragment synchronously, so its view exists for the lookup that
        // follows.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) fragment.getView().findViewById(R.id.yf_toolbar);

        fragment.onProgressChanged(3000);
        fragment.clickAddBtn(touch(MotionEvent.ACTION_DOWN));
        fragment.onProgressChanged(4000);
        // Progress passes 5000, the existing dub's start, while the button is still held. The
        // recording therefore ends at 4999, one ms before that dub, and the later release does not
        // extend it.
        fragment.onProgressChanged(5100);
        // This release comes after the automatic stop and must not add another element.
        fragment.clickAddBtn(touch(MotionEvent.ACTION_UP));

        // This dub is held from 8000 to 8300, only 300 ms, under the 500 ms minimum, so it is
        // dropped and only two elements come back.
        fragment.onProgressChanged(8000);
        fragment.clickAddBtn(touch(MotionEvent.ACTION_DOWN));
        fragment.onProgressChanged(8300);
        fragment.clickAddBtn(touch(MotionEvent.ACTION_UP));

        toolbar.getMenu().performIdentifierAction(R.id.yf_btn_done, 0);
        // Done must report synchronously; otherwise get(0) throws.
        ArrayList<MediaEditElement> done = results.get(0);
        assertEquals(2, done.size());
        // The existing dub stays at index 0, so the new one is at index 1.
        MediaDubElement recorded = (MediaDubElement) done.get(1);
        assertEquals(3000, recorded.startPos);
        assertEquals(4999, recorded.endPos);
        assertTrue(recorded.dubPath.startsWith(folder.getRoot().getPath() + "/dubs/dub_"));
        assertTrue(new java.io.File(recorded.dubPath).exists());
        // Runs the rest of the lifecycle so the fragment is destroyed before the next test.
        controller.pause().stop().destroy();
    }

    /**
     * Builds a single-pointer event at (10, 10) whose down time and event time are both now.
     */
    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }
}
