/*
 * Lets the user place, select and delete mosaic elements on a trimmed video clip while previewing
 * it. onCreate reads a TranscodeInfo from the arguments, copies its existing edit elements clipped
 * to the clip range into editElements, and prepares a frame previewer; onViewCreated then sets up
 * the toolbars, the thumbnail seek bar and the GL edit view. The same editElements list is handed
 * to the seek bar (filtered), the edit view and finally the done callback, and adds or deletes
 * update all three together. Seek bar drags drive the player, player progress drives the seek bar,
 * and the editing toolbar and delete button appear while an element is selected.
 */
package com.dravilix.topvideo.ui.record.fragment;

import android.content.DialogInterface;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.utils.ThreadUtils;
import com.dravilix.base.widget.SimpleProgressBar;
import com.dravilix.player.core.PlaybackListener;
import com.dravilix.player.core.edit.EditElementUtils;
import com.dravilix.player.core.edit.OnMediaEditElementClickListener;
import com.dravilix.player.core.edit.model.MediaEditElement;
import com.dravilix.player.core.edit.model.MediaMosaicElement;
import com.dravilix.player.core.edit.widget.GLMediaEditView;
import com.dravilix.recorder.core.preview.PreviewListener;
import com.dravilix.recorder.core.preview.VideoFramePreviewer;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.upload.data.TranscodeInfo;
import com.dravilix.topvideo.ui.record.activity.MediaWorkShopActivity;
import com.dravilix.topvideo.ui.record.widget.MediaEditSeekBar;
import com.dravilix.topvideo.ui.widget.dialog.DialogHelper;

import java.util.ArrayList;

import rx.functions.Action0;

public class MosaicEditFragment extends BaseFragment implements OnMediaEditElementClickListener, GLMediaEditView.OnPlayerProgressChangeListener, PreviewListener, MediaEditSeekBar.PositionChangeListener {
    private static final String TAG = "MosaicEditFragment";
    @BindView(R.id.yf_toolbar)
    Toolbar mToolbar;

    @BindView(R.id.yf_editing_toolbar)
    Toolbar mEditingToolbar;

    @BindView(R.id.media_edit_seek_bar)
    MediaEditSeekBar mMediaEditSeekBar;

    @BindView(R.id.video_view)
    GLMediaEditView mMediaEditView;

    @BindView(R.id.timer)
    TextView mTimer;

    @BindView(R.id.duration)
    TextView mDurationText;

    @BindView(R.id.player_progress)
    SimpleProgressBar mPlayerProgress;

    @BindView(R.id.player_play_btn)
    View mPlayBtn;

    @BindView(R.id.player_pause_btn)
    View mPauseBtn;

    @BindView(R.id.mosaic_del_btn)
    View mMosaicDelBtn;

    @BindView(R.id.mosaic_add_btn)
    View mMosaicAddBtn;

    private TranscodeInfo transcodeInfo;
    private VideoFramePreviewer mediaProcessor;
    /**
     * Working list of mosaic edits: seeded from the arguments in loadTranscodeInfo, grown and
     * shrunk by the add and delete buttons, and passed to the callback when the done menu item is
     * pressed.
     */
    private ArrayList<MediaEditElement> editElements = new ArrayList<>();
    private MediaWorkShopActivity.DubEditResultListener callback;
    /**
     * Guards hideEditingToolbar so repeated calls do not replay the exit animation;
     * showEditingToolbar sets it back to false. It starts false, so the first hide call always
     * runs.
     */
    private boolean toolbarHidden = false;

    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Shared by both toolbars: done sends editElements to the callback, confirm closes the editing
     * state, and any other id returns false so the toolbar leaves it unhandled.
     */
    private Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()){
                case R.id.yf_btn_done:
                    if (callback != null) {
                        callback.onEditDone(editElements);
                    }
                    break;
                case R.id.yf_btn_confirm:
                    hideEditingToolbar();
                    return true;
                default:
                    return false;
            }
            return true;
        }
    };

    /**
     * Keeps the play and pause buttons in step with the player: playing shows pause, and both
     * pausing and reaching the end show play.
     */
    private PlaybackListener playbackListener = new PlaybackListener() {
        @Override
        public void onPlayed() {
            super.onPlayed();
            Log.d(TAG, "onPlayed");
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Runs before any view exists so that editElements and mediaProcessor are ready when
        // initEditor uses them in onViewCreated.
        loadTranscodeInfo();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView container:" + container);
        View view = inflater.inflate(R.layout.yf_frag_gl_media_edit, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated " + transcodeInfo);
        super.onViewCreated(view, savedInstanceState);
        setupToolbars();
        // Must follow ButterKnife binding in onCreateView, since it reads the bound views and
        // transcodeInfo loaded in onCreate.
        initEditor();
    }

    private void setupToolbars() {
        mToolbar.setTitle(R.string.yf_media_edit_mosaic_label);
        mToolbar.setNavigationIcon(R.drawable.yf_selector_comment_back);
        mToolbar.setNavigationOnClickListener(navigationClickListener);
        mToolbar.inflateMenu(R.menu.yf_menu_mosaic_preview);
        mToolbar.setOnMenuItemClickListener(menuItemClickListener);

        mEditingToolbar.setTitle(R.string.yf_media_mosaic_editing_label);
        mEditingToolbar.inflateMenu(R.menu.yf_menu_mosaic_editing);
        mEditingToolbar.setOnMenuItemClickListener(menuItemClickListener);
    }

    /**
     * Configures the seek bar thumbnails, the GL edit view and the progress bar from
     * transcodeInfo; every range here is endPos minus startPos, for example 3000 to 13000 gives a
     * span of 10000.
     */
    private void initEditor() {
        mDurationText.setText(StringUtils.formatDuration(transcodeInfo.endPos - transcodeInfo.startPos));
        // setDuration returns how many thumbnail slots the seek bar will show, and that count is
        // requested from the previewer so each loaded frame has a slot by index.
        int thumbnailCount = mMediaEditSeekBar.setDuration(transcodeInfo.startPos, transcodeInfo.endPos);
        // Caps the decoded frame size at one thumbnail's pixel count; a thumbnail size of 80 gives
        // 6400 pixels.
        int thumbnailArea = mMediaEditSeekBar.getThumbnailSize() * mMediaEditSeekBar.getThumbnailSize();
        mediaProcessor.setMaxPixels(thumbnailArea);
        // Integer division drops any remainder, so a startPos of 2500 is passed as 2.
        mediaProcessor.loadMultiPreview(transcodeInfo.startPos / 1000, transcodeInfo.endPos / 1000, thumbnailCount);
        // The seek bar receives only the elements filterByType keeps for type 2, while the edit
        // view below receives the whole list.
        mMediaEditSeekBar.setEditElements(EditElementUtils.filterByType(editElements, 2));
        mMediaEditSeekBar.setOnCurrentPositionChangeListener(this);
        mMediaEditView.setVideoPath(transcodeInfo.srcPath);
        mMediaEditView.setMediaPlayerListener(playbackListener);
        mMediaEditView.setElements(editElements);
        mMediaEditView.setOnPlayerProgressChangeListener(this);
        mMediaEditView.setVideoFlipType(transcodeInfo.flipType);
        mMediaEditView.setVideoCropType(transcodeInfo.cropType);
        mMediaEditView.setPlayRange(transcodeInfo.startPos, transcodeInfo.endPos);
        mMediaEditView.setMode(2);
        mMediaEditView.setOnMediaEditElementClickListener(this);
        if (transcodeInfo.muteOriginalAudio) {
            mMediaEditView.setVolume(0);
        }
        // The progress bar counts from the clip start, matching the offset that updateProgress
        // subtracts.
        mPlayerProgress.setMax(transcodeInfo.endPos - transcodeInfo.startPos);
    }

    @OnClick(R.id.player_play_btn)
    public void clickPlay(){
        mMediaEditView.start();
    }

    @OnClick(R.id.player_pause_btn)
    public void clickPause(){
        mMediaEditView.pause();
    }

    @OnClick(R.id.mosaic_add_btn)
    public void clickAddMosaic() {
        Log.d(TAG, "clickAddMosaic current:" + mMediaEditView.getCurrentPosition());
        // Adding is refused while an element is already being edited or before the seek bar has a
        // duration.
        if (!mMediaEditSeekBar.isEditing() && mMediaEditSeekBar.hasDuration()) {
            int startPos = mMediaEditSeekBar.getCurrentPosition();
            Log.d(TAG, "clickAddMosaic startPos:" + startPos);
            // Moves the start back so start plus 2000 does not pass the clip end; with endPos
            // 10000 and a current position of 9000 the element starts at 8000.
            startPos = startPos + 2000 > transcodeInfo.endPos? transcodeInfo.endPos - 2000 : startPos;
            MediaMosaicElement mosaicEditElement = new MediaMosaicElement(startPos, mMediaEditView.getSurfaceWidth(), mMediaEditView.getSurfaceHeight());
            // The new element goes into the list, the seek bar and the edit view in that order, so
            // all three agree; clickDelMosaic removes it from the same three.
            editElements.add(mosaicEditElement);
            mMediaEditSeekBar.addEditElement(mosaicEditElement);
            mMediaEditView.addElement(mosaicEditElement);
            showEditingToolbar(mosaicEditElement);
        }
        // Disabled whether or not an element was added; only hideEditingToolbar enables it again.
        mMosaicAddBtn.setEnabled(false);
    }

    @OnClick(R.id.mosaic_del_btn)
    public void clickDelMosaic() {
        Log.d(TAG, "clickDelMosaic");
        // Acts only on the element the seek bar is editing; with none selected the click does
        // nothing.
        if (mMediaEditSeekBar.isEditing()) {
            MediaEditElement element = mMediaEditSeekBar.getEditingElement();
            editElements.remove(element);
            mMediaEditSeekBar.removeEditElement(element);
            mMediaEditView.removeElement(element);
            hideEditingToolbar();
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
     * Enters editing for an element: pauses playback, animates in the editing toolbar and delete
     * button over 300 ms, and marks the element as selected in both the seek bar and the edit
     * view.
     */
    private void showEditingToolbar(MediaEditElement element) {
        // Cleared here so the next hideEditingToolbar call runs in full.
        toolbarHidden = false;
        if (mMediaEditView.isPlaying()) {
            mMediaEditView.pause();
        }
        Animation enterAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.yf_tv_show_top);
        enterAnim.setDuration(300);
        mEditingToolbar.startAnimation(enterAnim);
        mEditingToolbar.setVisibility(View.VISIBLE);
        mMediaEditSeekBar.startEditing(element);
        mMediaEditView.selectElement(element);

        Animation bottomInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
        bottomInAnim.setDuration(300);
        mMosaicDelBtn.startAnimation(bottomInAnim);
        mMosaicDelBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the selection to another element in both the seek bar and the edit view without
     * replaying the toolbar animations, for when editing focus changes while the toolbar is
     * already showing.
     */
    private void refreshElement(MediaEditElement element) {
        if (mMediaEditView.isPlaying()) {
            mMediaEditView.pause();
        }
        mMediaEditSeekBar.startEditing(element);
        mMediaEditView.selectElement(element);
    }

    /**
     * Leaves editing: animates out the editing toolbar and delete button, clears the selection in
     * the seek bar and edit view, refreshes the seek bar and enables the add button again.
     */
    private void hideEditingToolbar() {
        if (toolbarHidden) {
            return;
        }

        toolbarHidden = true;
        Animation exitAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.yf_tv_hide_top);
        exitAnim.setDuration(300);
        mEditingToolbar.startAnimation(exitAnim);
        mEditingToolbar.setVisibility(View.INVISIBLE);
        mMediaEditSeekBar.clearEditing();
        mMediaEditView.clearSelection();
        mMediaEditSeekBar.refresh();

        Animation bottomOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottom);
        bottomOutAnim.setDuration(300);
        mMosaicDelBtn.startAnimation(bottomOutAnim);
        mMosaicDelBtn.setVisibility(View.INVISIBLE);
        mMosaicAddBtn.setEnabled(true);
    }

    /**
     * If the arguments have no TranscodeInfo or its source path is empty, it returns early and
     * mediaProcessor stays null.
     */
    private void loadTranscodeInfo(){
        transcodeInfo = getArguments().getParcelable("transcode_info");
        if (transcodeInfo == null || TextUtils.isEmpty(transcodeInfo.srcPath)){
            return;
        }
        if (transcodeInfo.mediaEditElements != null && editElements != null) {
            // Works on clones rather than the parcelled elements, clamps each one to the clip
            // range and keeps only those with a positive length.
            for (MediaEditElement element : transcodeInfo.mediaEditElements) {
                try {
                    element = element.clone();
                    element.startPos = element.startPos < transcodeInfo.startPos ? transcodeInfo.startPos : element.startPos;
                    element.endPos = element.endPos > transcodeInfo.endPos ? transcodeInfo.endPos : element.endPos;
                    // With a clip of 1000 to 5000, an element of 500 to 3000 becomes 1000 to 3000
                    // and is kept, while one of 6000 to 7000 becomes 6000 to 5000 and is dropped.
                    if (element.endPos - element.startPos > 0) {
                        editElements.add(element);
                    }
                } catch (CloneNotSupportedException e) {
                    // An element that cannot be cloned is left out of editElements.
                    e.printStackTrace();
                }
            }
        }
        // Only configured here; thumbnails are requested later in initEditor, once the seek bar
        // knows its slot count and size.
        mediaProcessor = new VideoFramePreviewer();
        mediaProcessor.setPreviewListener(this);
        mediaProcessor.setVideoPath(transcodeInfo.srcPath);
        mediaProcessor.setFlipType(transcodeInfo.flipType);
    }

    public void setCallback(MediaWorkShopActivity.DubEditResultListener callback) {
        this.callback = callback;
    }

    /**
     * The work is posted to the UI thread because it updates a view, and each bitmap goes into the
     * seek bar slot given by index.
     */
    @Override
    public void onVideoMultiPreviewLoaded(final int index, final double position, final Bitmap bitmap) {
        ThreadUtils.runOnUiThread(new Action0() {
            @Override
            public void call() {
                Log.d(TAG, "onVideoMultiPreviewLoaded index:" + index + " pos:"  + position);
                mMediaEditSeekBar.setThumbnail(index, bitmap);
            }
        });
    }

    @Override
    public void onVideoMultiPreviewLoadFinish(int numThumbnail) {
        Log.d(TAG, "onVideoMultiPreviewLoadFinish size:" + numThumbnail);
    }

    @Override
    public void onVideoOnePreviewLoaded(double position, Bitmap bitmap) {
        Log.d(TAG, "onVideoOnePreviewLoaded pos:" + position);
    }

    /**
     * Converts an absolute player position into one relative to the clip start; startPos 3000 and
     * position 4500 show 1500.
     */
    private void updateProgress(int position) {
        int progress = position - transcodeInfo.startPos;
        mTimer.setText(StringUtils.formatDuration(progress));
        mPlayerProgress.setProgress(progress);
    }

    /**
     * Called when the user moves the seek bar: playback pauses, then the player seeks and the edit
     * view takes the same position.
     */
    @Override
    public void onPositionChanged(int currentPosition) {
        if (mMediaEditView.isPlaying()) {
            mMediaEditView.pause();
        }
        updateProgress(currentPosition);
        mMediaEditView.seekTo(currentPosition);
        mMediaEditView.setPosition(currentPosition);
    }

    /**
     * The opposite direction from onPositionChanged: player progress moves the seek bar and the
     * timer.
     */
    @Override
    public void onProgressChanged(int currentPosition) {
        mMediaEditSeekBar.seekTo(currentPosition);
        updateProgress(currentPosition);
    }

    @Override
    public void onElementClick(MediaEditElement element) {
        showEditingToolbar(element);
    }

    @Override
    public void onEditingElementChanged(MediaEditElement oldElement, MediaEditElement newElement) {
        // Editing focus moves to newElement. oldElement is not used here.
        refreshElement(newElement);
    }

    @Override
    public void onElementEditFinish(MediaEditElement element) {
        hideEditingToolbar();
    }

    @Override
    public void onElementEditClick(MediaEditElement element) {
        // Not used.
    }

    /**
     * Back first closes the editing state if an element is selected; otherwise it asks whether to
     * discard the mosaics. It always returns true, so the event is always consumed here.
     */
    @Override
    public boolean onBackPressed() {
        if (mMediaEditView.hasSelection()){
            hideEditingToolbar();
            return true;
        }
        showDiscardDialog();
        return true;
    }

    private void showDiscardDialog() {
        DialogHelper.DialogParams builder = new DialogHelper.DialogParams();
        builder.setMessage(getString(R.string.yf_media_mosaic_lost_msg));
        builder.setNegativeText(getString(R.string.cancel));
        builder.setPositiveText(getString(R.string.confirm));
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button finishes the activity, and the dialog is dismissed
                // whichever button was pressed.
                switch (which) {
                    case R.id.btn_positive:
                        getActivity().finish();
                        break;
                    case R.id.btn_negative:
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        DialogHelper.create(getActivity(), builder);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The GL edit view follows the fragment lifecycle, resumed here and suspended in onPause.
        mMediaEditView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMediaEditView.suspend();
    }

    /**
     * Releases the edit view, detaches the seek bar listener and shuts down the frame previewer
     * once the views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMediaEditView.release();
        mMediaEditSeekBar.setOnCurrentPositionChangeListener(null);
        releaseProcessor();
    }

    private void releaseProcessor() {
        if (mediaProcessor != null) {
            // The listener is cleared before stopping, so the previewer no longer holds this
            // fragment.
            mediaProcessor.setPreviewListener((PreviewListener)null);
            mediaProcessor.stop();
            mediaProcessor.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Callback type that receives a list of edit elements.
     */
    public interface OnElementsSaveListener {
        void onElementsSaved(ArrayList<MediaEditElement> editElements);
    }

}
