/*
 * Lets the user record voice-over dubs against a trimmed video and then edit them. onCreate reads
 * a TranscodeInfo from the arguments, clamps copies of its edit elements to the trim range and
 * prepares a frame previewer. onViewCreated wires up the toolbars, the seek bar thumbnails and the
 * GL player. Holding the add button records a WAV file while the video plays, and the player's
 * progress callbacks extend the dub's end until the button is released or the seek bar's limit is
 * reached. The seek bar reports which dub lies under its cursor, which drives the edit, delete and
 * volume controls, and the done menu item passes the element list to the result listener.
 */
package com.dravilix.topvideo.ui.record.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.utils.ThreadUtils;
import com.dravilix.base.widget.SimpleProgressBar;
import com.dravilix.player.core.PlaybackListener;
import com.dravilix.player.core.edit.EditElementUtils;
import com.dravilix.player.core.edit.model.MediaDubElement;
import com.dravilix.player.core.edit.model.MediaEditElement;
import com.dravilix.player.core.edit.widget.GLMediaEditView;
import com.dravilix.recorder.core.audio.AudioRecorder;
import com.dravilix.recorder.core.preview.PreviewListener;
import com.dravilix.recorder.core.preview.VideoFramePreviewer;
import com.dravilix.recorder.util.RecorderUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.upload.data.TranscodeInfo;
import com.dravilix.topvideo.ui.record.activity.MediaWorkShopActivity;
import com.dravilix.topvideo.ui.record.widget.MediaEditSeekBar;
import com.dravilix.topvideo.ui.widget.dialog.DialogHelper;
import com.dravilix.topvideo.utils.PermissionUtil;
import com.dravilix.topvideo.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

import rx.functions.Action0;

/**
 * Receives the player's progress callback, the previewer's thumbnail callbacks, and the seek bar's
 * cursor-position and element-under-cursor callbacks, all handled below.
 */
public class DubEditFragment extends BaseFragment implements GLMediaEditView.OnPlayerProgressChangeListener, PreviewListener, MediaEditSeekBar.OverElementListener, MediaEditSeekBar.PositionChangeListener {
    private static final String TAG = DubEditFragment.class.getSimpleName();
    /**
     * Prefix of every WAV file name built by createDubFilePath.
     */
    public static final String DUB_FILE_PREFIX = "dub_";
    /**
     * Passed to the edit view's setMode in setupPlayback.
     */
    private static final int MODE_EDIT = 1;
    @BindView(R.id.yf_toolbar)
    Toolbar mToolbar;

    /**
     * Format string with one integer argument, filled by updateVolumePercent with the 0–100 dub
     * volume.
     */
    @BindString(R.string.yf_topic_vote_percent)
    String percentStr;

    @BindView(R.id.video_view)
    GLMediaEditView mMediaEditView;

    @BindView(R.id.mosaic_add_btn)
    View mAddBtn;
    @BindView(R.id.player_play_btn)
    View mPlayBtn;
    @BindView(R.id.player_pause_btn)
    View mPauseBtn;

    @BindView(R.id.timer)
    TextView mTimer;
    @BindView(R.id.duration)
    TextView mDurationText;
    @BindView(R.id.mute_switcher)
    ToggleButton mMuteBtn;
    @BindView(R.id.player_progress)
    SimpleProgressBar mPlayerProgress;
    @BindView(R.id.yf_editing_toolbar)
    Toolbar mEditingToolbar;
    @BindView(R.id.media_edit_seek_bar)
    MediaEditSeekBar mMediaEditSeekBar;
    @BindView(R.id.mosaic_del_btn)
    View mDelBtn;
    @BindView(R.id.edit_btn)
    View mEditBtn;
    @BindView(R.id.dub_volume_layout)
    View mDubVolumeLayout;
    @BindView(R.id.dub_volume_seekbar)
    SeekBar mDubVolumeSeekBar;
    @BindView(R.id.dub_volume_percent)
    TextView mDubVolumePercent;
    @BindView(R.id.audio_tips)
    View  mAudioTips;

    /**
     * Created in loadTranscodeInfo; it loads the seek bar thumbnails and reports back through the
     * PreviewListener methods below.
     */
    private VideoFramePreviewer mPreviewer;
    /**
     * A new recorder is created on each press of the add button and stopped in finishAddDub.
     */
    private AudioRecorder mAudioRecorder;
    private TranscodeInfo mTranscodeInfo;

    /**
     * Elements under edit: clamped copies of the incoming ones plus each kept dub. The same list
     * goes to the edit view and to the result listener.
     */
    private ArrayList<MediaEditElement> mElements = new ArrayList<>();

    /**
     * Non-null only while the add button is held and recording; onProgressChanged moves its
     * endPos.
     */
    private MediaDubElement mRecordingDub;
    /**
     * Dub under the seek bar cursor as reported by onOverElement, or null; the edit button and
     * volume slider act on it.
     */
    private MediaDubElement mSelectedDub = null;

    /**
     * Makes exitEditMode run its hide animations once per editing session; startEditing resets it.
     */
    private boolean mEditingToolbarHidden = false;
    /**
     * Set only on versions before Android M, once recording has been judged possible, so later
     * presses skip the checks.
     */
    private boolean mPermissionGranted = false;
    private MediaWorkShopActivity.DubEditResultListener mResultListener;

    private View.OnClickListener mNavClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Shared by both toolbars: confirm leaves editing, and done hands mElements to the result
     * listener if one is set.
     */
    private Toolbar.OnMenuItemClickListener mMenuClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.yf_btn_confirm:
                    exitEditMode();
                    return true;
                case R.id.yf_btn_done:
                    if (mResultListener != null) {
                        mResultListener.onEditDone(mElements);
                    }
                    return true;
            }
            return false;
        }
    };

    /**
     * Range is 0–100 from setupPlayback. Each change also sets the edit view's dub volume, even
     * when no dub is selected, and setProgress in startEditing triggers it as well.
     */
    private SeekBar.OnSeekBarChangeListener mVolumeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mSelectedDub != null) {
                mSelectedDub.volume = progress;
            }
            updateVolumePercent(progress);
            mMediaEditView.setDubVolume(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) { }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Runs before the views exist, so mTranscodeInfo and mPreviewer are ready when
        // setupPlayback runs in onViewCreated.
        loadTranscodeInfo();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView container:" + container);
        View root = inflater.inflate(R.layout.yf_frag_dub_edit, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated " + mTranscodeInfo);
        super.onViewCreated(view, savedInstanceState);

        setupToolbars();
        setupPlayback();
    }

    private void setupToolbars() {
        mToolbar.setTitle(R.string.yf_media_edit_dub_label);
        mToolbar.setNavigationIcon(R.drawable.yf_selector_comment_back);
        mToolbar.setNavigationOnClickListener(mNavClickListener);
        mToolbar.inflateMenu(R.menu.yf_menu_mosaic_preview);
        mToolbar.setOnMenuItemClickListener(mMenuClickListener);

        mEditingToolbar.setTitle(R.string.yf_media_dub_editing_label);
        mEditingToolbar.inflateMenu(R.menu.yf_menu_mosaic_editing);
        mEditingToolbar.setOnMenuItemClickListener(mMenuClickListener);
    }

    private void setupPlayback() {
        // The visible length is the trim span: with startPos 3000 and endPos 13000 the label shows
        // 10000 formatted as a duration, and the progress bar max below is the same 10000.
        mDurationText.setText(StringUtils.formatDuration(mTranscodeInfo.endPos - mTranscodeInfo.startPos));

        int duration = mMediaEditSeekBar.setDuration(mTranscodeInfo.startPos, mTranscodeInfo.endPos);
        // Caps preview frames at the area of one square thumbnail; for example, a size of 60 gives
        // 3600 pixels.
        int thumbSquare = mMediaEditSeekBar.getThumbnailSize() * mMediaEditSeekBar.getThumbnailSize();
        mPreviewer.setMaxPixels(thumbSquare);
        // The previewer takes the range divided by 1000 (3000–13000 becomes 3–13) plus the
        // thumbnail count the seek bar returned from setDuration.
        mPreviewer.loadMultiPreview(mTranscodeInfo.startPos / 1000, mTranscodeInfo.endPos / 1000, duration);

        // The seek bar gets only elements of type 4, while the edit view below gets the whole
        // list.
        mMediaEditSeekBar.setEditElements(EditElementUtils.filterByType(mElements, 4));
        mMediaEditSeekBar.setOnCurrentPositionChangeListener(this);
        mMediaEditSeekBar.setOnCurrentOverElementListener(this);

        mMediaEditView.setVideoPath(mTranscodeInfo.srcPath);
        mMediaEditView.setMediaPlayerListener(mPlayerListener);
        mMediaEditView.setElements(mElements);
        mMediaEditView.setOnPlayerProgressChangeListener(this);
        mMediaEditView.setVideoFlipType(mTranscodeInfo.flipType);
        mMediaEditView.setVideoCropType(mTranscodeInfo.cropType);
        mMediaEditView.setPlayRange(mTranscodeInfo.startPos, mTranscodeInfo.endPos);
        mMediaEditView.setMode(MODE_EDIT);

        mPlayerProgress.setMax(mTranscodeInfo.endPos - mTranscodeInfo.startPos);

        // Volume runs 0–100; the label starts at 50 before any dub is selected.
        mDubVolumeSeekBar.setMax(100);
        mDubVolumeSeekBar.setOnSeekBarChangeListener(mVolumeListener);
        updateVolumePercent(50);

        // Restores the saved mute choice; if this changes the button state, clickMute runs and
        // applies the matching player volume.
        mMuteBtn.setChecked(mTranscodeInfo.muteOriginalAudio);
    }

    private void showRecordAudioFailedDialog() {
        DialogHelper.DialogParams builder = new DialogHelper.DialogParams();
        builder.setMessage(getString(R.string.yf_rc_record_audio_failed))
                .setPositiveText((CharSequence) getString(R.string.i_know))
                .setStyle(DialogHelper.DialogActStyle.CANCEL_AND_OUTSIDE)
                .setDismissOnClick(true);
        // A NullPointerException while creating the dialog is caught and only logged.
        try {
            DialogHelper.create(getActivity(), builder);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void updateVolumePercent(int  volume) {
        mDubVolumePercent.setText(String.format(percentStr, volume));
    }

    public void setResultListener(MediaWorkShopActivity.DubEditResultListener listener) {
        mResultListener = listener;
    }

    @OnClick({R.id.player_play_btn})
    public void clickPlay() {
        mMediaEditView.start();
    }

    @OnClick({R.id.player_pause_btn})
    public void clickPause() {
        mMediaEditView.pause();
    }

    @OnClick({R.id.edit_btn})
    public void clickEdit() {
        startEditing(mSelectedDub);
    }

    @OnCheckedChanged({R.id.mute_switcher})
    public void clickMute(boolean mute) {
        // Stored on the shared TranscodeInfo, then applied as player volume 0 or 1.
        mTranscodeInfo.muteOriginalAudio = mute;
        if (mute) {
            muteVideoAudio();
        } else {
            restoreVideoAudio();
        }
    }

    @OnTouch({R.id.mosaic_add_btn})
    public boolean clickAddBtn(MotionEvent ev) {
        Log.d(TAG, "clickAddMosaic motionEvent:" + ev.toString() + "  pos:" + mMediaEditView.getCurrentPosition());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "startAddDub ACTION_DOWN");
                startAddDub();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.d(TAG, "finishAddDub ACTION_UP");
                finishAddDub();
                break;
        }
        return true;
    }

    private void startAddDub() {
        // The mute button is locked while recording, so its checked state in finishAddDub is the
        // same one used here to decide whether audio was muted.
        mMuteBtn.setEnabled(false);
        // Before Android M, check the reported record-audio state and whether recording actually works
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            int state = PermissionUtil.checkPermissionMode(getActivity(), 27);
            // Mode 0 counts as granted and 1 as refused; any other value falls through to the
            // direct recording probe unless an earlier press already passed.
            if (state > -1 && state == 0) {
                mPermissionGranted = true;
            } else if (state > -1 && state == 1) {
                showRecordAudioFailedDialog();
                return;
            }
            if (!mPermissionGranted && !RecorderUtils.isAudioPermissionGranted()) {
                showRecordAudioFailedDialog();
                return;
            }
            mPermissionGranted = true;
        }
        // When this reports true, no recording starts: mRecordingDub stays null and the matching
        // release only re-enables the mute button.
        if (PermissionUtil.requestPermissions(this, 1, true, "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return;
        }

        Log.d(TAG, "startAddDub start");
        // Silences the video while recording unless the user already muted it; finishAddDub undoes
        // this under the same condition.
        if (!mMuteBtn.isChecked()) {
            muteVideoAudio();
        }

        mRecordingDub = new MediaDubElement();
        mRecordingDub.dubPath = createDubFilePath();
        // The dub starts at the seek bar position and its end is filled in by onProgressChanged
        // as playback advances.
        mRecordingDub.startPos = mMediaEditSeekBar.getCurrentPosition();

        // Each press writes to a fresh timestamped file from createDubFilePath.
        mAudioRecorder = new AudioRecorder(mRecordingDub.dubPath);
        mAudioRecorder.setChannelConfig(12);
        mAudioRecorder.setSampleRate(44100);
        mAudioRecorder.start();

        // The seek bar shows the growing dub at once; the dub joins mElements and the edit view
        // only if finishAddDub finds it long enough.
        mMediaEditSeekBar.addEditElement(mRecordingDub);
        mMediaEditSeekBar.setNewlyAddedPreviewing(true);

        // Dub playback is off while recording and is turned back on at the end of finishAddDub.
        mMediaEditView.setDubPlayEnable(false);
        mMediaEditView.start();
        Log.d(TAG, "startAddDub end");
    }

    private void finishAddDub() {
        Log.d(TAG, "finishAddDub start");
        mMuteBtn.setEnabled(true);
        // A release with no recording in progress, such as after a permission prompt or after
        // onProgressChanged already finished it, only re-enables the mute button.
        if (mRecordingDub == null) {
            Log.d(TAG, "finishAddDub end already");
            return;
        }

        if (!mMuteBtn.isChecked()) {
            restoreVideoAudio();
        }

        mMediaEditSeekBar.setNewlyAddedPreviewing(false);
        Log.d(TAG, "wav recorder end  duration:" + (mRecordingDub.endPos - mRecordingDub.startPos));
        // Dubs spanning 500 or more position units are kept and opened for editing; shorter ones
        // are dropped from the seek bar with a toast. For example, start 2000 and end 2400 give
        // 400, so that dub is discarded.
        if (mRecordingDub.endPos - mRecordingDub.startPos >= 500) {
            mElements.add(mRecordingDub);
            mMediaEditView.addElement(mRecordingDub);
            startEditing(mRecordingDub);
        } else {
            mMediaEditSeekBar.removeEditElement(mRecordingDub);
            ToastUtil.createToast(getActivity(), R.string.yf_media_dub_min_duration, 2000);

            showAddControls();

            mMediaEditSeekBar.invalidate();
        }

        // Cleared before pausing so no later progress callback extends this dub; the recorder is
        // stopped after either branch.
        mRecordingDub = null;
        mMediaEditView.pause();
        mAudioRecorder.stop();
        mMediaEditView.setDubPlayEnable(true);
        Log.d(TAG, "finishAddDub end");
    }

    private void muteVideoAudio() {
        mMediaEditView.setVolume(0);
    }

    private void restoreVideoAudio() {
        mMediaEditView.setVolume(1);
    }

    private String createDubFilePath() {
        // Gives materialDir/dubs/dub_<current millis>.wav.
        return mTranscodeInfo.materialDir + File.separator + "dubs" + File.separator +
                DUB_FILE_PREFIX + System.currentTimeMillis() + ".wav";
    }

    @OnClick({R.id.mosaic_del_btn})
    public void clickDelBtn() {
        Log.d(TAG, "clickDelMosaic");
        // Acts only on the element the seek bar is editing: it is removed from the list, the seek
        // bar and the player, and then edit mode ends with add or edit controls chosen by
        // mSelectedDub.
        if (mMediaEditSeekBar.isEditing()) {
            MediaEditElement element = mMediaEditSeekBar.getEditingElement();
            mElements.remove(element);
            mMediaEditSeekBar.removeEditElement(element);
            mMediaEditView.removeElement(element);
            if (element == mSelectedDub) {
                mSelectedDub = null;
            }
            exitEditMode();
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

    private void startEditing(MediaEditElement element) {
        Log.d(TAG, "startEdit   element:" + element);
        // Reset before the null check, so even a null request re-arms exitEditMode.
        mEditingToolbarHidden = false;
        // clickEdit passes mSelectedDub, which is null when no dub lies under the cursor.
        if (element == null) {
            return;
        }

        if (mMediaEditView.isPlaying()) {
            mMediaEditView.pause();
        }

        Animation top = AnimationUtils.loadAnimation(getActivity(), R.anim.yf_tv_show_top);
        top.setDuration(300);
        mEditingToolbar.startAnimation(top);
        mEditingToolbar.setVisibility(View.VISIBLE);

        mMediaEditSeekBar.startEditing(element);

        mMediaEditView.selectElement(element);

        Animation bottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
        bottom.setDuration(300);
        mDelBtn.startAnimation(bottom);
        mDelBtn.setVisibility(View.VISIBLE);
        mEditBtn.setVisibility(View.INVISIBLE);

        // The volume slider is shown only when a dub is selected; setting its progress fires
        // mVolumeListener, which updates the label and the player's dub volume.
        if (mSelectedDub != null) {
            mDubVolumeLayout.setVisibility(View.VISIBLE);
            mDubVolumeSeekBar.setProgress(mSelectedDub.volume);
        }
    }

    private void exitEditMode() {
        // Returns early when already hidden, so confirm, back and delete can all call this without
        // replaying the hide animation.
        if (mEditingToolbarHidden) {
            return;
        }

        mEditingToolbarHidden = true;
        Animation top = AnimationUtils.loadAnimation(getActivity(), R.anim.yf_tv_hide_top);
        top.setDuration(300);
        mEditingToolbar.startAnimation(top);
        mEditingToolbar.setVisibility(View.INVISIBLE);

        mMediaEditSeekBar.clearEditing();
        mMediaEditView.clearSelection();
        mMediaEditSeekBar.refresh();

        Animation bottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottom);
        bottom.setDuration(300);
        mDelBtn.startAnimation(bottom);
        mDelBtn.setVisibility(View.INVISIBLE);
        mAddBtn.setEnabled(true);

        // Which button shows afterwards depends on whether a dub is still under the cursor.
        if (mSelectedDub == null) {
            mEditBtn.setVisibility(View.INVISIBLE);
            mAddBtn.setVisibility(View.VISIBLE);
            mAudioTips.setVisibility(View.VISIBLE);
        } else {
            mEditBtn.setVisibility(View.VISIBLE);
            mAddBtn.setVisibility(View.INVISIBLE);
            mAudioTips.setVisibility(View.INVISIBLE);
        }
        mDubVolumeLayout.setVisibility(View.INVISIBLE);
    }

    private void loadTranscodeInfo() {
        // A null value or an empty srcPath stops here, leaving no elements and no previewer.
        mTranscodeInfo = getArguments().getParcelable("transcode_info");
        if (mTranscodeInfo == null || TextUtils.isEmpty(mTranscodeInfo.srcPath)) {
            return;
        }
        if (mTranscodeInfo.mediaEditElements != null && mElements != null) {
            for (MediaEditElement element : mTranscodeInfo.mediaEditElements) {
                try {
                    MediaEditElement copy = element.clone();
                    // Each clone is clamped to the trim range and kept only if some length
                    // remains. With range 3000–13000, an element at 1000–5000 becomes 3000–5000,
                    // while one at 14000–15000 becomes 14000–13000 and is dropped. Cloning leaves
                    // the elements in mTranscodeInfo unclamped.
                    copy.startPos = copy.startPos < mTranscodeInfo.startPos ? mTranscodeInfo.startPos : copy.startPos;
                    copy.endPos = copy.endPos > mTranscodeInfo.endPos ? mTranscodeInfo.endPos : copy.endPos;
                    if(copy.endPos - copy.startPos > 0){
                        mElements.add(copy);
                    }
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        mPreviewer = new VideoFramePreviewer();
        mPreviewer.setPreviewListener(this);
        mPreviewer.setVideoPath(mTranscodeInfo.srcPath);
        mPreviewer.setFlipType(mTranscodeInfo.flipType);
    }

    @Override
    public void onVideoMultiPreviewLoaded(final int index, final double pos, final Bitmap bitmap) {
        // The previewer callback posts to the UI thread before it changes the seek bar view.
        ThreadUtils.runOnUiThread(new Action0() {
            @Override
            public void call() {
                Log.d(TAG, "onVideoMultiPreviewLoaded index:" + index + " pos:" + pos);
                mMediaEditSeekBar.setThumbnail(index, bitmap);
            }
        });
    }

    @Override
    public void onVideoMultiPreviewLoadFinish(int count) {
        Log.d(TAG, "onVideoMultiPreviewLoadFinish size:" + count);
    }

    @Override
    public void onVideoOnePreviewLoaded(double pos, Bitmap bitmap) {
        Log.d(TAG, "onVideoOnePreviewLoaded pos:" + pos);
    }

    /**
     * Keeps the play and pause buttons in step with the player: playing shows pause, while pause
     * and completion show play.
     */
    private PlaybackListener mPlayerListener = new PlaybackListener() {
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

    private void updateProgress(int currentPosition) {
        // Converts an absolute position to time within the trim; for example, 5500 with startPos
        // 3000 gives 2500 for the timer and the progress bar.
        int current = currentPosition - mTranscodeInfo.startPos;
        mTimer.setText(StringUtils.formatDuration(current));
        mPlayerProgress.setProgress(current);
    }

    @Override
    public void onPositionChanged(int currentPosition) {
        if (mMediaEditView.isPlaying()) {
            mMediaEditView.pause();
        }

        updateProgress(currentPosition);
        mMediaEditView.seekTo(currentPosition);
        mMediaEditView.setPosition(currentPosition);
    }

    @Override
    public void onProgressChanged(int currentPosition) {
        // While recording, the dub's end follows playback. Once the seek bar's max end position
        // (used only when positive) is reached, the dub ends one unit before it and recording
        // finishes. For example, a limit of 8000 and a position of 8050 give endPos 7999.
        if (mRecordingDub != null) {
            int maxEndPos = mMediaEditSeekBar.getMaxEndPos();
            if (maxEndPos > 0 && currentPosition >= maxEndPos) {
                Log.d(TAG, "onProgressChanged misc:" + currentPosition + " maxEndPos:" + maxEndPos);
                mRecordingDub.endPos = maxEndPos - 1;
                finishAddDub();
            } else {
                mRecordingDub.endPos = currentPosition;
            }
        }

        // The seek bar follows player progress whether or not a recording is in progress.
        mMediaEditSeekBar.seekTo(currentPosition);
        updateProgress(currentPosition);
    }

    @Override
    public boolean onBackPressed() {
        // Back with a selection leaves edit mode; otherwise it asks whether to discard and leave.
        // True is returned in both cases.
        if (mMediaEditView.hasSelection()) {
            exitEditMode();
            return true;
        } else {
            showDiscardDialog();
        }
        return true;
    }

    private void showDiscardDialog() {
        DialogHelper.DialogParams builder = new DialogHelper.DialogParams();
        builder.setMessage(getString(R.string.yf_media_mosaic_lost_msg));
        builder.setNegativeText((CharSequence) getString(R.string.cancel));
        builder.setPositiveText((CharSequence) getString(R.string.confirm));
        // Finishes the hosting activity when called with the positive button id, and dismisses the
        // dialog in every case.
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.btn_positive:
                        getActivity().finish();
                        break;
                    case R.id.btn_negative:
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
        // The player resumes with the fragment and is suspended in onPause.
        mMediaEditView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMediaEditView.suspend();
    }

    @Override
    public void onDestroy() {
       super.onDestroy();
        // Clears the seek bar listener, then releases the player and the previewer;
        // releasePreviewer does nothing if no previewer was created.
        mMediaEditSeekBar.setOnCurrentPositionChangeListener(null);
        mMediaEditView.release();
        releasePreviewer();
    }

    private void releasePreviewer() {
        if (mPreviewer != null) {
            // Detaching the listener first keeps thumbnails from arriving after stop.
            mPreviewer.setPreviewListener((PreviewListener) null);
            mPreviewer.stop();
            mPreviewer.release();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onOverElement(MediaEditElement element) {
        Log.d(TAG, "onCurrentOverElement " + element);
        // While an element is selected for editing, cursor moves don't change mSelectedDub, and a
        // repeat of the current element does nothing.
        if (mMediaEditView.hasSelection()) {
            return;
        }

        if (mSelectedDub == element) {
            return;
        }

        // The cast relies on the seek bar holding only the elements given to it here; a null
        // element switches back to the add controls.
        mSelectedDub = (MediaDubElement) element;

        if (element == null) {
            showAddControls();
        } else {
            showEditControls();
        }

    }

    private void showEditControls() {
        mEditBtn.setVisibility(View.VISIBLE);
        mAddBtn.setVisibility(View.INVISIBLE);
        mAudioTips.setVisibility(View.INVISIBLE);
    }

    private void showAddControls() {
        mEditBtn.setVisibility(View.INVISIBLE);
        mAddBtn.setVisibility(View.VISIBLE);
        mAudioTips.setVisibility(View.VISIBLE);
    }
}
