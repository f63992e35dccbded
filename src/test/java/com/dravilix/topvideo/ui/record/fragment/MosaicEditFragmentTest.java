package com.dravilix.topvideo.ui.record.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.dravilix.player.core.edit.model.MediaEditElement;
import com.dravilix.player.core.edit.model.MediaMosaicElement;
import com.dravilix.player.core.edit.model.MediaStickerElement;
import com.dravilix.player.core.edit.widget.GLMediaEditView;
import com.dravilix.player.widget.GLSurfaceRendererView;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.upload.data.TranscodeInfo;
import com.dravilix.topvideo.ui.record.activity.MediaWorkShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Mosaic editing on a clip 2000..8000 ms: the elements handed in are cut to the clip (one wholly
 * outside is dropped), an added mosaic starts at the seek position and lasts 2 s (moved back to
 * end at the clip end), the selected one can be deleted, and done hands the list back. A seek made
 * while the video's GL surface is gone holds when the surface comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class MosaicEditFragmentTest {

    @Test
    public void mosaicsAreAddedCutToTheClipAndDeleted() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(R.style.TopvAppDayTheme);
        controller.create().start().resume().visible();

        MediaMosaicElement inside = new MediaMosaicElement(1000, 720, 1280);
        inside.endPos = 5000;
        MediaMosaicElement outside = new MediaMosaicElement(9000, 720, 1280);
        MediaStickerElement sticker = new MediaStickerElement(3000, 720, 1280);
        TranscodeInfo info = new TranscodeInfo();
        info.srcPath = "/sdcard/clip.mp4";
        info.startPos = 2000;
        info.endPos = 8000;
        info.mediaEditElements = new ArrayList<MediaEditElement>();
        info.mediaEditElements.add(inside);
        info.mediaEditElements.add(outside);
        info.mediaEditElements.add(sticker);
        Bundle args = new Bundle();
        args.putParcelable("transcode_info", info);
        MosaicEditFragment fragment = new MosaicEditFragment();
        fragment.setArguments(args);
        final ArrayList<ArrayList<MediaEditElement>> results = new ArrayList<>();
        fragment.setCallback(new MediaWorkShopActivity.DubEditResultListener() {
            @Override
            public void onEditDone(ArrayList<MediaEditElement> elements) {
                results.add(new ArrayList<>(elements));
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) fragment.getView().findViewById(R.id.yf_toolbar);

        // near the clip end: the new mosaic is moved back so that its 2 s fit
        fragment.onProgressChanged(7500);
        fragment.clickAddMosaic();
        // the seek bar draws the new mosaic selected (its handles) and the cursor
        fragment.getView().findViewById(R.id.media_edit_seek_bar).draw(new Canvas(Bitmap.createBitmap(320, 100, Bitmap.Config.ARGB_8888)));
        toolbar.getMenu().performIdentifierAction(R.id.yf_btn_done, 0);

        ArrayList<MediaEditElement> done = results.get(0);
        assertEquals(3, done.size());
        MediaEditElement kept = done.get(0);
        assertNotSame(inside, kept);
        assertEquals(2000, kept.startPos);
        assertEquals(5000, kept.endPos);
        assertEquals(MediaEditElement.TYPE_STICKER, done.get(1).type);
        MediaEditElement added = done.get(2);
        assertTrue(added instanceof MediaMosaicElement);
        assertEquals(6000, added.startPos);
        assertEquals(8000, added.endPos);

        // the new mosaic is still selected: delete takes it out again
        fragment.clickDelMosaic();
        toolbar.getMenu().performIdentifierAction(R.id.yf_btn_done, 0);
        assertEquals(2, results.get(1).size());
        assertEquals(1000, inside.startPos);
        controller.pause().stop().destroy();
    }

    @Test
    public void aSeekWhileTheSurfaceIsGoneHoldsWhenItComesBack() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.TopvAppDayTheme);
        AppCompatActivity activity = controller.setup().get();
        TranscodeInfo info = new TranscodeInfo();
        info.srcPath = "/sdcard/clip.mp4";
        info.startPos = 2000;
        info.endPos = 8000;
        info.mediaEditElements = new ArrayList<MediaEditElement>();
        info.mediaEditElements.add(new MediaMosaicElement(6000, 720, 1280));
        Bundle args = new Bundle();
        args.putParcelable("transcode_info", info);
        MosaicEditFragment fragment = new MosaicEditFragment();
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // the host has no GL thread: the surface's coming and going is played by hand
        GLMediaEditView editView = (GLMediaEditView) fragment.getView().findViewById(R.id.video_view);
        GLSurfaceRendererView renderer = (GLSurfaceRendererView) editView.getChildAt(0);
        renderer.onSurfaceCreated(null, null);
        renderer.onHolderDestroyed(null);
        fragment.onPositionChanged(7000);
        renderer.onSurfaceCreated(null, null);

        // the mosaic shown at 7000 is tapped (the middle of the surface) and opens for editing
        long now = SystemClock.uptimeMillis();
        renderer.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 360, 640, 0));
        renderer.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 360, 640, 0));
        assertTrue(editView.hasSelection());
        controller.pause().stop().destroy();
    }
}
