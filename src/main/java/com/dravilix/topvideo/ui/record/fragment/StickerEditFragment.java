/*
 * Lets the user place text stickers on a trimmed video clip, move them along a timeline, rewrite
 * their text, and then return the element list through a result listener. onCreate reads the
 * clip's TranscodeInfo and copies its existing elements, clamped to the clip range. onViewCreated
 * then wires up the GL edit view, the timeline seek bar and the frame previewer, so initData must
 * run first. Every add or delete is applied to the editElements list, the seek bar and the edit
 * view together. Player progress moves the seek bar, while a seek bar drag pauses the player and
 * seeks it.
 */
package com.dravilix.topvideo.ui.record.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravilix.base.utils.BitmapUtils;
import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.utils.ThreadUtils;
import com.dravilix.base.widget.SimpleProgressBar;
import com.dravilix.player.core.PlaybackListener;
import com.dravilix.player.core.edit.EditElementUtils;
import com.dravilix.player.core.edit.OnMediaEditElementClickListener;
import com.dravilix.player.core.edit.model.MediaEditElement;
import com.dravilix.player.core.edit.model.MediaStickerElement;
import com.dravilix.player.core.edit.widget.GLMediaEditView;
import com.dravilix.recorder.core.preview.PreviewListener;
import com.dravilix.recorder.core.preview.VideoFramePreviewer;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.upload.data.TranscodeInfo;
import com.dravilix.topvideo.ui.record.activity.MediaWorkShopActivity;
import com.dravilix.topvideo.ui.record.activity.StickerTextInputActivity;
import com.dravilix.topvideo.ui.record.widget.MediaEditSeekBar;
import com.dravilix.topvideo.ui.widget.dialog.DialogHelper;

import java.io.File;
import java.util.ArrayList;

import rx.functions.Action0;

/**
 * Serves as the edit view's element-click and progress listener, the previewer's thumbnail
 * listener and the seek bar's position listener; initData and initViews register it with each of
 * them.
 */
public class StickerEditFragment extends BaseFragment implements OnMediaEditElementClickListener, com.dravilix.player.core.edit.widget.GLMediaEditView.OnPlayerProgressChangeListener, PreviewListener, MediaEditSeekBar.PositionChangeListener {

    private static final String TAG = "StickerEditFragment";

    /**
     * The default sticker image is one shared file that every sticker still showing the
     * placeholder text reuses, so it is never deleted when a sticker's text changes.
     */
    public static final String DEFAULT_STICKER_NAME = "default_sticker";
    /**
     * Custom-text stickers get the prefix plus the current millisecond time, so each rewrite
     * writes a new file instead of overwriting one still in use.
     */
    public static final String STICKER_NAME_PREFIX = "sticker_";

    @BindView(R.id.yf_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.video_view)
    GLMediaEditView mMediaEditView;
    @BindView(R.id.duration)
    TextView mDurationText;
    @BindView(R.id.timer) TextView mTimer;
    @BindView(R.id.media_edit_seek_bar) MediaEditSeekBar mMediaEditSeekBar;
    @BindView(R.id.yf_editing_toolbar)
    Toolbar mEditingToolbar;
    @BindView(R.id.mosaic_del_btn) View mDelBtn;
    @BindView(R.id.mosaic_add_btn) View mAddBtn;
    @BindView(R.id.player_play_btn) View mPlayBtn;
    @BindView(R.id.player_pause_btn) View mPauseBtn;
    @BindView(R.id.player_progress) SimpleProgressBar mPlayerProgress;
    @BindString(R.string.yf_media_sticker_default_str) String mDefaultStickerString;

    /**
     * Read from the fragment arguments in initData; its startPos and endPos bound the clip in
     * milliseconds, and every timeline position here is on that same scale.
     */
    private TranscodeInfo transcodeInfo;
    /**
     * Working copy of the elements, clamped to the clip; it is handed back whole when the user
     * taps done.
     */
    private ArrayList<MediaEditElement> editElements = new ArrayList<>();
    private MediaWorkShopActivity.DubEditResultListener resultCallback;
    private VideoFramePreviewer previewLoader;
    /**
     * Set once the editing toolbar has been hidden, so that exitEditing runs its hide animation
     * and cleanup only once until showEditingElement clears it again.
     */
    private boolean toolbarHidden = false;

    /**
     * The sticker whose text is being changed while the input activity is open; applyStickerText
     * writes the result into it.
     */
    private MediaEditElement editingElement = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Must run before onViewCreated, because initViews reads transcodeInfo, editElements and
        // previewLoader, all of which initData sets.
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView container:" + container);
        View rootView = inflater.inflate(R.layout.yf_frag_gl_media_edit, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated " + transcodeInfo);
        super.onViewCreated(view, savedInstanceState);
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        mToolbar.setTitle(R.string.yf_media_edit_sticker_label);
        mToolbar.setNavigationIcon(R.drawable.yf_selector_comment_back);
        mToolbar.setNavigationOnClickListener(navigationClickListener);
        mToolbar.inflateMenu(R.menu.yf_menu_mosaic_preview);
        mToolbar.setOnMenuItemClickListener(menuItemClickListener);

        mEditingToolbar.setTitle(R.string.yf_media_sticker_editing_label);
        mEditingToolbar.inflateMenu(R.menu.yf_menu_mosaic_editing);
        mEditingToolbar.setOnMenuItemClickListener(menuItemClickListener);
    }

    private void initViews() {
        mDurationText.setText(StringUtils.formatDuration((long) (transcodeInfo.endPos - transcodeInfo.startPos)));
        // The seek bar returns how many thumbnails fit the clip, and the previewer is asked for
        // exactly that many frames across the range.
        int previewCount = mMediaEditSeekBar.setDuration(transcodeInfo.startPos, transcodeInfo.endPos);
        // Caps decoded frames at one thumbnail's area; for example, a 60px thumbnail allows 3600
        // pixels.
        final int pixels = mMediaEditSeekBar.getThumbnailSize() * mMediaEditSeekBar.getThumbnailSize();
        previewLoader.setMaxPixels(pixels);
        // Integer division turns millisecond bounds into whole seconds for the previewer, so 12500
        // becomes 12.
        previewLoader.loadMultiPreview(transcodeInfo.startPos / 1000, transcodeInfo.endPos / 1000, previewCount);
        // The seek bar is given only the elements that pass filterByType with 3, while the edit
        // view below receives the full list.
        mMediaEditSeekBar.setEditElements(EditElementUtils.filterByType(editElements, 3));
        mMediaEditSeekBar.setOnCurrentPositionChangeListener(this);
        mMediaEditView.setVideoPath(transcodeInfo.srcPath);
        mMediaEditView.setMediaPlayerListener(mediaPlayerListener);
        mMediaEditView.setElements(editElements);
        mMediaEditView.setOnPlayerProgressChangeListener(this);
        mMediaEditView.setVideoFlipType(transcodeInfo.flipType);
        mMediaEditView.setVideoCropType(transcodeInfo.cropType);
        mMediaEditView.setPlayRange(transcodeInfo.startPos, transcodeInfo.endPos);
        mMediaEditView.setMode(3);
        mMediaEditView.setOnMediaEditElementClickListener(this);
        // The video keeps its own audio unless the clip was marked to drop it.
        if (transcodeInfo.muteOriginalAudio) {
            mMediaEditView.setVolume(0);
        }
        // Progress is measured from the clip start, matching the offset that updateProgress
        // subtracts.
        mPlayerProgress.setMax(transcodeInfo.endPos - transcodeInfo.startPos);
    }

    public void setResultListener(MediaWorkShopActivity.DubEditResultListener resultListener) {
        this.resultCallback = resultListener;
    }

    private Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                // Confirm only leaves editing mode; the sticker stays in the list.
                case R.id.yf_btn_confirm:
                    exitEditing();
                    return true;
                case R.id.yf_btn_done:
                    // Done hands over the whole list, including elements kept from the incoming
                    // TranscodeInfo, and is ignored if no listener has been set.
                    if (resultCallback != null) {
                        resultCallback.onEditDone(editElements);
                    }
                    return true;
            }
            return false;
        }
    };

    @OnClick(R.id.player_play_btn)
    public void clickPlay() {
        mMediaEditView.start();
    }

    @OnClick(R.id.player_pause_btn)
    public void clickPause() {
        mMediaEditView.pause();
    }

    @OnClick(R.id.mosaic_add_btn)
    public void clickAddBtn() {
        Log.d(TAG, "clickAddMosaic current:" + mMediaEditView.getCurrentPosition());
        // Only one sticker is created per editing session; while one is selected, the tap merely
        // disables the add button.
        if (!mMediaEditSeekBar.isEditing()) {
            int startPos = mMediaEditSeekBar.getCurrentPosition();
            // keep at least 2 seconds before the end of the clip
            if (startPos + 2000 > transcodeInfo.endPos) {
                startPos = transcodeInfo.endPos - 2000;
            }
            MediaStickerElement stickerElement = new MediaStickerElement(startPos, mMediaEditView.getSurfaceWidth(), mMediaEditView.getSurfaceHeight());
            stickerElement.stickerPath = stickerFilePath(DEFAULT_STICKER_NAME);
            stickerElement.stickerStr = mDefaultStickerString;
            // The sticker starts with the placeholder text rendered into the shared default file,
            // and its size is taken from the surface-scaled bitmap.
            int[] size = renderStickerBitmap(stickerElement.stickerStr, stickerElement.stickerPath);
            stickerElement.width = size[0];
            stickerElement.height = size[1];
            // The new element goes into all three holders, then opens straight into editing mode
            // so the user can move it or edit its text.
            editElements.add(stickerElement);
            mMediaEditSeekBar.addEditElement(stickerElement);
            mMediaEditView.addElement(stickerElement);
            showEditingElement(stickerElement);
        }
        // The button is enabled again only in exitEditing.
        mAddBtn.setEnabled(false);
    }

    @OnClick(R.id.mosaic_del_btn)
    public void clickDelBtn() {
        Log.d(TAG, "clickDelMosaic");
        // Deletes whichever element the seek bar is editing, removes it from all three holders,
        // and then closes editing mode.
        if (mMediaEditSeekBar.isEditing()) {
            MediaEditElement editingElement = mMediaEditSeekBar.getEditingElement();
            editElements.remove(editingElement);
            mMediaEditSeekBar.removeEditElement(editingElement);
            mMediaEditView.removeElement(editingElement);
            exitEditing();
        }
    }

    private void showPlayButton() {
        mPauseBtn.setVisibility(View.INVISIBLE);
        mPlayBtn.setVisibility(View.VISIBLE);
    }

    private void showPauseButton() {
        mPauseBtn.setVisibility(View.VISIBLE);
        mPlayBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens editing mode for an element: it pauses playback, animates in the editing toolbar and
     * delete button, and selects the element on both the seek bar and the video. Clearing
     * toolbarHidden lets the next exitEditing run.
     */
    private void showEditingElement(MediaEditElement element) {
        toolbarHidden = false;
        if (mMediaEditView.isPlaying()) {
            mMediaEditView.pause();
        }
        Animation showTop = AnimationUtils.loadAnimation(getActivity(), R.anim.yf_tv_show_top);
        showTop.setDuration(300);
        mEditingToolbar.startAnimation(showTop);
        mEditingToolbar.setVisibility(View.VISIBLE);
        mMediaEditSeekBar.startEditing(element);
        mMediaEditView.selectElement(element);

        Animation slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
        slideIn.setDuration(300);
        mDelBtn.startAnimation(slideIn);
        mDelBtn.setVisibility(View.VISIBLE);
        ((MediaStickerElement) element).rotateType = -1;
    }

    /**
     * Switches the selection to another element without replaying the toolbar and button
     * animations that showEditingElement runs.
     */
    private void refreshEditingElement(MediaEditElement element) {
        if (mMediaEditView.isPlaying()) {
            mMediaEditView.pause();
        }
        mMediaEditSeekBar.startEditing(element);
        mMediaEditView.selectElement(element);
        ((MediaStickerElement) element).rotateType = -1;
    }

    private void exitEditing() {
        // Guards against a second call, for example back pressed after confirm, which would
        // otherwise replay the hide animation on an already hidden toolbar.
        if (toolbarHidden) {
            return;
        }
        toolbarHidden = true;
        Animation hideTop = AnimationUtils.loadAnimation(getActivity(), R.anim.yf_tv_hide_top);
        hideTop.setDuration(300);
        mEditingToolbar.startAnimation(hideTop);
        mEditingToolbar.setVisibility(View.INVISIBLE);
        mMediaEditSeekBar.clearEditing();
        mMediaEditView.clearSelection();
        // The seek bar is refreshed after both selections are cleared, so it redraws without a
        // highlighted element.
        mMediaEditSeekBar.refresh();

        Animation slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottom);
        slideOut.setDuration(300);
        mDelBtn.startAnimation(slideOut);
        mDelBtn.setVisibility(View.INVISIBLE);
        mAddBtn.setEnabled(true);
    }

    private void initData() {
        transcodeInfo = getArguments().getParcelable("transcode_info");
        // With no source path the method returns early, leaving editElements empty and
        // previewLoader null.
        if (transcodeInfo == null || TextUtils.isEmpty(transcodeInfo.srcPath)) {
            return;
        }
        if (transcodeInfo.mediaEditElements != null && editElements != null) {
            for (MediaEditElement element : transcodeInfo.mediaEditElements) {
                try {
                    // Works on clones so that clamping does not touch the objects held by
                    // transcodeInfo; an element that fails to clone is logged and skipped.
                    MediaEditElement editElement = element.clone();
                    editElement.startPos = editElement.startPos < transcodeInfo.startPos ? transcodeInfo.startPos : editElement.startPos;
                    editElement.endPos = editElement.endPos > transcodeInfo.endPos ? transcodeInfo.endPos : editElement.endPos;
                    // Example: for a clip 1000–5000, an element 500–1500 becomes 1000–1500 and is
                    // kept; an element 6000–7000 becomes 6000–5000, has no positive length, and is
                    // dropped.
                    if (editElement.endPos - editElement.startPos > 0) {
                        editElements.add(editElement);
                    }
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        // The previewer decodes timeline thumbnails from the same source and applies the same flip
        // as the player.
        previewLoader = new VideoFramePreviewer();
        previewLoader.setPreviewListener(this);
        previewLoader.setVideoPath(transcodeInfo.srcPath);
        previewLoader.setFlipType(transcodeInfo.flipType);
    }

    @Override
    public void onVideoMultiPreviewLoaded(final int index, final double misc, final Bitmap bmp) {
        // The seek bar is a view, so the thumbnail is applied on the UI thread; index is the
        // thumbnail slot requested in initViews.
        ThreadUtils.runOnUiThread(new Action0() {
            @Override
            public void call() {
                Log.d(TAG, "onVideoMultiPreviewLoaded index:" + index + " pos:" + misc);
                mMediaEditSeekBar.setThumbnail(index, bmp);
            }
        });
    }

    @Override
    public void onVideoMultiPreviewLoadFinish(int previewSize) {
        Log.d(TAG, "onVideoMultiPreviewLoadFinish size:" + previewSize);
    }

    @Override
    public void onVideoOnePreviewLoaded(double misc, final Bitmap bmp) {
        Log.d(TAG, "onVideoOnePreviewLoaded pos:" + misc);
    }

    private void updateProgress(int pos) {
        // Converts an absolute video position to the time since the clip start; for example, pos
        // 7500 with startPos 5000 shows 2500.
        int realPos = pos - transcodeInfo.startPos;
        mTimer.setText(StringUtils.formatDuration(realPos));
        mPlayerProgress.setProgress(realPos);
    }

    @Override
    public void onPositionChanged(int pos) {
        // Called while the user drags the timeline. Playback is paused so the player does not
        // fight the drag, and then both the video and the overlay position follow.
        if (mMediaEditView.isPlaying()) {
            mMediaEditView.pause();
        }
        updateProgress(pos);
        mMediaEditView.seekTo(pos);
        mMediaEditView.setPosition(pos);
    }

    @Override
    public void onProgressChanged(int pos) {
        Log.d(TAG, "onProgressChanged misc:" + pos);
        // Player ticks move the seek bar cursor; this is the reverse direction of
        // onPositionChanged.
        mMediaEditSeekBar.seekTo(pos);
        updateProgress(pos);
    }

    @Override
    public void onElementClick(MediaEditElement element) {
        showEditingElement(element);
    }

    @Override
    public void onElementEditClick(MediaEditElement element) {
        // The element is remembered here because the new text arrives later in onActivityResult.
        editingElement = element;
        openTextInput(((MediaStickerElement) editingElement).stickerStr);
    }

    private void openTextInput(String str) {
        Intent intent = new Intent(getActivity(), StickerTextInputActivity.class);
        // The placeholder text is not passed, so the input screen opens empty for a sticker that
        // has never been given text.
        if (!mDefaultStickerString.equals(str)) {
            intent.putExtra("sticker_content", str);
        }
        startActivityForResult(intent, 8210);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != data) {
            // Only the result of the request made in openTextInput, with result code 4098, is
            // applied; a null intent is ignored.
            if (requestCode == 8210 && resultCode == 4098) {
                applyStickerText(data.getStringExtra("content_input"));
            }
        }
    }

    private void applyStickerText(String str) {
        final String resultStr;
        final String resultPath;
        // Empty input resets the sticker to the placeholder and the shared default image;
        // non-empty text gets a fresh file.
        if (!TextUtils.isEmpty(str)) {
            resultStr = str;
            resultPath = stickerFilePath(STICKER_NAME_PREFIX + System.currentTimeMillis());
        } else {
            resultStr = mDefaultStickerString;
            resultPath = stickerFilePath(DEFAULT_STICKER_NAME);
        }
        MediaStickerElement stickerElement = (MediaStickerElement) editingElement;
        // The old image is deleted only when it was a custom file, because the default file is
        // shared by other stickers.
        if (!mDefaultStickerString.equals(stickerElement.stickerStr)) {
            FileUtils.deleteFile(stickerElement.stickerPath);
        }
        int[] size = renderStickerBitmap(resultStr, resultPath);
        stickerElement.stickerPath = resultPath;
        stickerElement.stickerStr = resultStr;
        stickerElement.width = size[0];
        stickerElement.height = size[1];
        // The edit view is told to redraw the same element object with its new image path and
        // size.
        mMediaEditView.updateElement(editingElement);
    }

    private int[] renderStickerBitmap(String str, String imagePath) {
        // The sticker is scaled by the surface's longer side; for example, on a 720x1280 surface
        // the scale is 1280/480 ≈ 2.67, so a 200x80 bitmap gives 533x213.
        int maxSize = mMediaEditView.getSurfaceHeight() > mMediaEditView.getSurfaceWidth() ? mMediaEditView.getSurfaceHeight() : mMediaEditView.getSurfaceWidth();
        Bitmap bitmap = EditElementUtils.createStickerBitmap(str);
        // The unscaled bitmap is saved at quality 100; only the returned size carries the scale.
        BitmapUtils.saveBitmap(bitmap, imagePath, 100);
        // sticker size is scaled relative to a 480px reference
        float scale = maxSize * 1.0f / 480.0f;
        return new int[]{(int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale)};
    }

    private String stickerFilePath(String fileName) {
        // Sticker images sit in a stickers folder under the clip's material directory.
        return transcodeInfo.materialDir + File.separator + "stickers" + File.separator + fileName + ".png";
    }

    @Override
    public void onEditingElementChanged(MediaEditElement oldElement, MediaEditElement newElement) {
        refreshEditingElement(newElement);
    }

    @Override
    public void onElementEditFinish(MediaEditElement element) {
        exitEditing();
    }

    @Override
    public boolean onBackPressed() {
        // Back always returns true: with a selection it closes editing mode, otherwise it asks
        // before leaving and losing the edits.
        if (mMediaEditView.hasSelection()) {
            exitEditing();
            return true;
        }
        showExitConfirmDialog();
        return true;
    }

    private void showExitConfirmDialog() {
        DialogHelper.DialogParams builder = new DialogHelper.DialogParams();
        builder.setMessage(getString(R.string.yf_media_mosaic_lost_msg));
        builder.setNegativeText(getString(R.string.cancel));
        builder.setPositiveText(getString(R.string.confirm));
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button finishes the host activity; any other button just
                // closes the dialog.
                if (which == R.id.btn_positive) {
                    getActivity().finish();
                }
                dialog.dismiss();
            }
        });
        DialogHelper.create(getActivity(), builder);
    }

    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        mMediaEditView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback resources are suspended while the fragment is hidden and restored in onResume.
        mMediaEditView.suspend();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The seek bar listener is cleared before the view is released, so a late drag cannot seek
        // a released player.
        mMediaEditSeekBar.setOnCurrentPositionChangeListener(null);
        mMediaEditView.release();
        releasePreviewLoader();
    }

    private void releasePreviewLoader() {
        if (previewLoader != null) {
            // The listener is detached before stopping, so no thumbnail callback reaches the
            // fragment after destruction.
            previewLoader.setPreviewListener((PreviewListener) null);
            previewLoader.stop();
            previewLoader.release();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private PlaybackListener mediaPlayerListener = new PlaybackListener() {
        @Override
        public void onPlayed() {
            super.onPlayed();
            Log.d(TAG, "onPlayed");
            // The play and pause buttons swap according to the player's reported state, not
            // according to the button that was tapped.
            showPauseButton();
        }

        @Override
        public void onPaused() {
            super.onPaused();
            Log.d(TAG, "onPaused");
            showPlayButton();
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            Log.d(TAG, "onCompleted");
            showPlayButton();
        }
    };
}
