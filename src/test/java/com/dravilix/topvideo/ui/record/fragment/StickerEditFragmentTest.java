/*
 * Runs StickerEditFragment on a 0..10000 ms clip whose materialDir is a JUnit temporary folder, so
 * every sticker bitmap lands in a fresh stickers subdirectory. A sticker added at a seek position
 * is read back through the done callback. Its text is then edited twice by handing
 * onActivityResult the result directly, and after each step the test checks which files exist in
 * that directory.
 */
package com.dravilix.topvideo.ui.record.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.player.core.edit.model.MediaEditElement;
import com.dravilix.player.core.edit.model.MediaStickerElement;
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

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Text stickers: a new one shows the default text from the shared default bitmap; a typed text is
 * rendered into a file of its own, and the custom file it replaces is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerEditFragmentTest {
    /**
     * TemporaryFolder gives each test a new empty directory and removes it afterwards, so files
     * from other runs cannot satisfy the exists checks.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void stickerTextGetsItsOwnBitmap() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(R.style.TopvAppDayTheme);
        controller.create().start().resume().visible();

        TranscodeInfo info = new TranscodeInfo();
        info.srcPath = "/sdcard/clip.mp4";
        info.startPos = 0;
        info.endPos = 10000;
        info.materialDir = folder.getRoot().getPath();
        Bundle args = new Bundle();
        args.putParcelable("transcode_info", info);
        StickerEditFragment fragment = new StickerEditFragment();
        fragment.setArguments(args);
        final ArrayList<ArrayList<MediaEditElement>> results = new ArrayList<>();
        fragment.setResultListener(new MediaWorkShopActivity.DubEditResultListener() {
            @Override
            public void onEditDone(ArrayList<MediaEditElement> elements) {
                results.add(new ArrayList<>(elements));
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        fragment.onProgressChanged(3000);
        // Added at 3000, the sticker lasts 2 s and so ends at 5000.
        fragment.clickAddBtn();
        ((Toolbar) fragment.getView().findViewById(R.id.yf_toolbar)).getMenu().performIdentifierAction(R.id.yf_btn_done, 0);
        MediaStickerElement sticker = (MediaStickerElement) results.get(0).get(0);
        assertEquals(3000, sticker.startPos);
        assertEquals(5000, sticker.endPos);
        assertEquals(activity.getString(R.string.yf_media_sticker_default_str), sticker.stickerStr);
        String stickerDir = folder.getRoot().getPath() + File.separator + "stickers" + File.separator;
        assertEquals(stickerDir + "default_sticker.png", sticker.stickerPath);
        assertTrue(new File(sticker.stickerPath).exists());
        // a transparent sticker must be written as PNG, not JPEG
        assertEquals("PNG", new String(FileUtils.readBytes(sticker.stickerPath), 1, 3, "US-ASCII"));

        // Marks this sticker as the one being edited, so the result delivered next is applied to
        // it; no input screen is started, the result is passed straight in.
        fragment.onElementEditClick(sticker);
        fragment.onActivityResult(8210, 4098, new Intent().putExtra("content_input", "hello"));
        String firstText = sticker.stickerPath;
        assertEquals("hello", sticker.stickerStr);
        // A typed text gets a new file whose name starts with sticker_, while the shared default
        // file stays in place.
        assertTrue(firstText.startsWith(stickerDir + "sticker_"));
        assertTrue(new File(firstText).exists());
        // Replacing the default bitmap must not delete it, since other stickers share it.
        assertTrue(new File(stickerDir + "default_sticker.png").exists());

        Thread.sleep(5); // the file name carries the time in ms
        // Sleeping first makes the second name differ from the first; with equal names the first
        // path would still exist and the deletion check below would fail.
        fragment.onElementEditClick(sticker);
        fragment.onActivityResult(8210, 4098, new Intent().putExtra("content_input", "hello world"));
        assertEquals("hello world", sticker.stickerStr);
        assertTrue(new File(sticker.stickerPath).exists());
        // The custom file of the first text is deleted once the second text replaces it.
        assertFalse(new File(firstText).exists());
        controller.pause().stop().destroy();
    }
}
