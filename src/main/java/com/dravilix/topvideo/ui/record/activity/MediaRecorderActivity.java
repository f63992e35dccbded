/*
 * Records video from the camera in parts, shows the running total on a segmented progress ring,
 * then turns the parts into one file and opens the next screen. onCreate reads the intent extras,
 * builds the views, registers a receiver that closes the screen, picks a recorder backend and
 * creates a MediaObject in a fresh folder. Surface callbacks start and stop the preview, and the
 * record button is enabled only once the preview has started and the recorder is prepared. Each
 * press records one part, and a Handler refreshes the UI every 30 ms and stops recording at the
 * length cap. Short mode (caller -120) joins the parts behind a spinner with a 60 s timeout; other
 * callers transcode behind a progress dialog.
 */
package com.dravilix.topvideo.ui.record.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.Md5Util;
import com.dravilix.recorder.core.BaseRecorder;
import com.dravilix.recorder.core.ConfigRecorderPresenter;
import com.dravilix.recorder.core.concat.ConcatCallback;
import com.dravilix.recorder.core.concat.VideoConcatPresenter;
import com.dravilix.recorder.core.config.MediaRecorderConfig;
import com.dravilix.recorder.core.encode.SoftCodecRecorder;
import com.dravilix.recorder.core.mediacodec.MediaCodecRecorder;
import com.dravilix.recorder.core.system.MediaSystemRecorder;
import com.dravilix.recorder.core.transcode.MediaTranscoder;
import com.dravilix.recorder.core.transcode.TranscodeListener;
import com.dravilix.recorder.core.transcode.TranscodeParams;
import com.dravilix.recorder.model.MediaObject;
import com.dravilix.recorder.util.CameraUtil;
import com.dravilix.recorder.util.RecorderUtils;
import com.dravilix.recorder.view.CameraGLView;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.AppConfig;
import com.dravilix.topvideo.config.StoragePaths;
import com.dravilix.topvideo.core.burst.model.BurstTopicModel;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.strategy.StrategyStorage;
import com.dravilix.topvideo.core.login.UserManager;
import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;
import com.dravilix.topvideo.ui.record.widget.CameraPreview;
import com.dravilix.topvideo.ui.record.widget.CircleBlockProgressBar;
import com.dravilix.topvideo.ui.record.widget.CircleButton;
import com.dravilix.topvideo.ui.widget.dialog.DialogHelper;
import com.dravilix.topvideo.ui.widget.dialog.ProgressDialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the secondary buttons, and as the callback for both concat and
 * transcode results.
 */
public class MediaRecorderActivity extends Activity implements View.OnClickListener, ConcatCallback,
        TranscodeListener {
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_ALT = 1;

    /**
     * 180 000 ms (three minutes) is the default cap on total recorded length, used unless short
     * mode replaces it in initViews.
     */
    private static final int MAX_DURATION = 180 * 1000;
    /**
     * 8000 ms is the default value of minDuration and also the cap used in short mode.
     */
    private static final int DEFAULT_MAX_DURATION = 8000;
    public static final int SHORT_MIN_DURATION = 1000;
    public static final int SHORT_MAX_DURATION = DEFAULT_MAX_DURATION;

    /**
     * 3000 ms is the default guideMinDuration, the length from which the change-preview guide may
     * show.
     */
    private static final int MIN_RECORD_DURATION = 2000 + 1000;
    /**
     * In short mode this 2000 ms replaces guideMinDuration.
     */
    private static final int GUIDE_MIN_DURATION = 2000;

    private static final String OUTPUT_DIR = StoragePaths.BURST_DIR;

    /**
     * After 60 000 ms the encode timer fires; in short mode it then reports the encode as failed.
     */
    private static final int ENCODE_TIMEOUT = 60 * 1000;

    private static final String TAG = "MediaRecorderActivity";

    /**
     * Compared with FileUtils.getAvailableSpace() in startRecord; a value at or below it refuses
     * to record. openImport repeats the same literal.
     */
    protected static final long MIN_FREE_STORAGE = 16 * 1024;

    private static final int REQUEST_CODE = 1234;
    private MediaObject mediaObject;

    private BaseRecorder mediaRecorder;
    private MediaRecorderConfig recorderConfig;

    private VideoConcatPresenter mediaEncoder;
    private CameraPreview cameraPreview;
    private MediaTranscoder transcoder;
    private Handler handler;
    private Dialog progressDialog;

    private ImageButton flashButton;
    private View recordingView;
    private ImageButton switchCameraButton;
    private CircleButton recordOkButton;
    private CircleBlockProgressBar progressBar;
    private CircleButton deleteButton;
    private CircleButton recordControlButton;
    private TextView timerText;
    private TextView promptText;
    private BroadcastReceiver resultReceiver;
    private long lastClickTime;
    private Timer encodeTimer;
    private Animation promptShowAnim;
    private Animation promptHideAnim;
    private Animation blinkAnimation;
    private View importButton;
    /**
     * 是否正在启动录制
     */
    private volatile boolean startingRecord = false;
    /**
     * Set by markStopping only while a started recording is running, and cleared by
     * onRecordStopped or onRecordError; startRecord does nothing while it is set.
     */
    private volatile boolean stoppingRecord = false;

    /**
     * Loaded from settings in onCreate and turned off for good by startEncode; it picks the guide
     * texts shown by showPrompt callers.
     */
    private boolean showGuide = false;
    /**
     * Each guide prompt shows at most once per screen, tracked by these two flags.
     */
    private boolean changePreviewGuideShown = false;
    private boolean nextGuideShown = false;

    /**
     * Taken from the intent; -120 selects short mode (see isShortMode) and is passed on to the
     * screens this one opens.
     */
    private int recordCaller = 0;
    private ConfigRecorderPresenter recorderPresenter;
    /**
     * False while the camera preview shows its focus progress; showPrompt ignores requests until
     * it turns true again.
     */
    private boolean promptCanShow = true;
    private boolean isRecording = false;
    /**
     * Set by Handler message 1 when the cap is reached, so that the following onRecordStopped
     * starts encoding.
     */
    private boolean autoEncode = false;

    private BurstTopicModel topicModel;
    /**
     * surfaceReady and lastSurfaceReady let the surface listener act only on real transitions, so
     * repeated create or destroy callbacks do not start or stop the preview twice.
     */
    private boolean surfaceReady = false;
    /**
     * The record button is enabled only when recorderPrepared and previewing are both true (see
     * tryEnableRecordControl).
     */
    private boolean recorderPrepared = false;
    private boolean previewing = false;
    /**
     * Once set, startRecord no longer checks the audio permission; it is set whenever that check
     * is passed.
     */
    private boolean storageChecked = false;
    private boolean lastSurfaceReady = false;

    /**
     * These three limits are in milliseconds and are replaced by the short-mode values in
     * initViews before the progress bar reads them.
     */
    private int maxDuration = MAX_DURATION;
    private int minDuration = DEFAULT_MAX_DURATION;
    private int guideMinDuration = MIN_RECORD_DURATION;
    private String topvUrl;
    /**
     * Holds the joined video handed to the preview screen; onResume deletes it when the user comes
     * back.
     */
    private String lastVideoPath = null;
    /**
     * Set in onStart so that the next onResume restarts the preview exactly once.
     */
    private boolean resumeEncodePending = false;

    /**
     * Shows the recording indicator while the blink animation runs and hides it when the animation
     * ends, which happens when resetRecordUi clears it.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            recordingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            recordingView.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Handles the flash toggle and the main record button; any exception is logged so that a
     * failed click cannot crash the screen.
     */
    private View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.flash_light:
                        if (recorderPresenter != null) {
                            recorderPresenter.toggleFlash();
                            if (recorderPresenter.isTorchOn()) {
                                // The icon follows the torch state read back after toggling, not
                                // the state that was requested.
                                flashButton.setImageResource(R.drawable.yf_btn_rc_light_open);
                            } else {
                                flashButton.setImageResource(R.drawable.yf_btn_rc_light_close);
                            }
                        }
                        break;
                    case R.id.record_control:
                        // Disabled at once to block double taps while a start or stop is in
                        // flight; onRecordStarted or resetRecordUi turns it back on.
                        recordControlButton.setEnabled(false);
                        Log.i("MediaRecorderActivity", "isRecording : " + isRecording);
                        if (isRecording) {
                            stopRecording();
                            // When the recorded total already reached the cap, clicking OK starts
                            // the encode.
                            if (mediaObject.getDuration() >= maxDuration) {
                                recordOkButton.performClick();
                            }
                        } else {
                            // The interval since the previous press is only logged.
                            long interval = System.currentTimeMillis() - lastClickTime;
                            lastClickTime = System.currentTimeMillis();
                            Log.e(TAG, "onTouch interval: " + interval);
                            // At the cap no new part can fit, so the press encodes instead of
                            // recording.
                            if (mediaObject != null && mediaObject.getDuration() >= maxDuration) {
                                startEncode();
                            } else {
                                // A part marked for deletion is unmarked before a new part begins,
                                // so the next delete press works on the new part.
                                discardPendingRemove();
                                startRecord();
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    };
    private CameraGLView.OnSurfaceListener surfaceListener = new CameraGLView.OnSurfaceListener() {

        @Override
        public void onSurfaceDestroyed() {
            Log.i(TAG, "onSurfaceDestroyed.");
            // The previous state is kept so that the preview stops only when a ready surface is
            // lost and starts only when a surface appears after none.
            lastSurfaceReady = surfaceReady;
            surfaceReady = false;
            if (lastSurfaceReady) {
                stopPreview();
            }
        }

        @Override
        public void onSurfaceCreated() {
            Log.i(TAG, "onSurfaceCreated.");
            lastSurfaceReady = surfaceReady;
            surfaceReady = true;
            if (!lastSurfaceReady) {
                startPreview();
            }
        }

        @Override
        public void onSurfaceChanged(int width, int height) {
            Log.i(TAG, "onSurfaceChanged.");
        }
    };
    private BaseRecorder.RecordStateListener recordStateListener = new BaseRecorder.RecordStateListener() {
        @Override
        public void onRecordStarted() {
            Log.d(TAG, "onRecordStarted  mStartingRecord: " + startingRecord + " mMediaObject: "
                    + mediaObject);
            // startingRecord is cleared first so that markStopping can flag a stop from here on.
            startingRecord = false;
            // Without a current part the event is only logged, so isRecording stays false and the
            // record button stays disabled.
            if (mediaObject == null || mediaObject.getCurrentPart() == null) {
                Log.e(TAG, "录制时 mMediaObject 出错");
            } else {
                isRecording = true;
                mediaObject.startCurPartRecord();
                updateProgressBlocks();
                if (handler != null) {
                    // Restarts the 30 ms refresh loop of message 0, and removes any earlier copy
                    // first so that two loops never run at once.
                    handler.removeMessages(0);
                    handler.sendEmptyMessage(0);

                    handler.removeMessages(1);
                    // Schedules the automatic stop for the time left. For example, with a cap of
                    // 8000 ms and 5000 ms recorded, message 1 fires after 3000 ms.
                    handler.sendEmptyMessageDelayed(1, maxDuration -
                            mediaObject.getDuration());
                }
                recordingView.startAnimation(blinkAnimation);
                // The button shows the pause look while recording; resetRecordUi restores the
                // start look.
                recordControlButton.setContentDrawable(getResources().getDrawable(R.drawable.yf_btn_rc_pause));
                recordControlButton.setColor(getResources().getColor(R.color.yf_record_pause_bg));

                recordControlButton.setEnabled(true);
            }
        }

        @Override
        public void onRecordStopped() {
            // Clears both flags before touching the UI, so that startRecord accepts the next
            // press.
            isRecording = false;
            stoppingRecord = false;
            if (mediaObject != null) {
                mediaObject.stopCurPartRecord();
                updateProgressBlocks();
            }
            resetRecordUi();
            Log.i(TAG, "autoEncode : " + autoEncode);
            // The flag is consumed here so that only the stop caused by the cap leads to an
            // automatic encode.
            if (autoEncode) {
                autoEncode = false;
                // Encoding starts 1000 ms after the stop rather than at once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startEncode();
                    }
                }, 1000);
            }

        }
    };
    private BaseRecorder.RecordErrorListener recordErrorListener = new BaseRecorder.RecordErrorListener() {
        @Override
        public void onRecordError(int what, String msg) {
            // Error codes 3, 4 and 5 choose the video, audio and camera messages; every other code
            // shows the generic message.
            int message;
            switch (what) {
                case 3:
                    message = R.string.yf_rc_record_video_error;
                    break;
                case 4:
                    message = R.string.yf_rc_record_audio_error;
                    break;
                case 5:
                    message = R.string.yf_rc_record_camera_error;
                    break;
                default:
                    message = R.string.yf_rc_record_error;
                    break;
            }
            Toast.makeText(MediaRecorderActivity.this, message, Toast.LENGTH_SHORT).show();
            // markStopping removes the refresh and auto-stop messages; the three flags are then
            // reset directly, because no stop callback is expected.
            markStopping();
            isRecording = false;
            stoppingRecord = false;
            startingRecord = false;
            if (mediaObject != null) {
                // The part that failed is dropped, and the ring is redrawn without it.
                mediaObject.forceDeleteCurPart();
                updateProgressBlocks();
            }
            // error 5 is a camera failure: recording stays disabled
            if (what == 5) {
                recordControlButton.setEnabled(false);
            } else {
                resetRecordUi();
            }
        }
    };
    BaseRecorder.RecorderPreparedListener recorderPreparedListener = new BaseRecorder.RecorderPreparedListener() {
        @Override
        public void onRecorderPrepared() {
            // A camera switch clears this flag and disables the button until this callback fires
            // again.
            recorderPrepared = true;

            if (mediaObject != null) {
                // With recorder type 2 (the soft codec backend), the media object is also given
                // the config's tail part together with the fixed value 4.
                if (recorderConfig.getRecorderType() == 2) {
                    mediaObject.setTailPart(4, recorderConfig.getTailPart());
                }
            }
            tryEnableRecordControl();
        }
    };
    BaseRecorder.PreviewListener previewStateListener = new BaseRecorder.PreviewListener() {
        @Override
        public void onPreviewStarted() {
            previewing = true;
            // A new presenter is built on every preview start around the current recorder, and the
            // preview widget uses it for camera controls.
            recorderPresenter = new ConfigRecorderPresenter(mediaRecorder);
            cameraPreview.setConfigRecorderPresenter(recorderPresenter);
            // The flash button is shown only when the camera supports flash, with its icon set to
            // the current torch state.
            if (recorderPresenter.isFlashSupported()) {
                flashButton.setVisibility(View.VISIBLE);
                if (recorderPresenter.isTorchOn()) {
                    flashButton.setImageResource(R.drawable.yf_btn_rc_light_open);
                } else {
                    flashButton.setImageResource(R.drawable.yf_btn_rc_light_close);
                }
            } else {
                flashButton.setVisibility(View.GONE);
            }

            cameraPreview.focusCenter();
            tryEnableRecordControl();
        }

        @Override
        public void onPreviewStopped() {
            // While there is no preview, recording cannot start; tryEnableRecordControl re-enables
            // the button after the next preview start.
            recordControlButton.setEnabled(false);
            previewing = false;
        }
    };

    /**
     * Puts the screen into one of three states by total duration. With the default minDuration of
     * 8000 ms, a duration of 0 gives the start prompt with OK hidden, 5000 gives the
     * minimum-length prompt with OK visible but disabled, and 9000 enables OK.
     */
    private void updateRecordControls() {
        if (!isFinishing() && mediaObject != null) {
            int duration = mediaObject.getDuration();
            Log.i(TAG, "duration : " + duration);
            if (duration < minDuration) {
                if (duration <= 0) {
                    showPrompt(R.string.yf_rc_start_by_pressed);
                    showRecordStartState();
                    recordOkButton.setVisibility(View.INVISIBLE);
                } else {
                    showPrompt(showGuide ? R.string.yf_rc_guide_min_duration
                            : R.string.yf_rc_min_duration);
                    showRecordingState();
                    recordOkButton.setEnabled(false);
                    recordOkButton.setVisibility(View.VISIBLE);
                }
            } else {
                showRecordingState();
                recordOkButton.setEnabled(true);
                recordOkButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showStartGuide() {
        Log.d(TAG, "checkGuide1 mShowGuide: " + showGuide);
        if (showGuide) {
            showPrompt(R.string.yf_rc_guide_start);
        }
    }

    /**
     * Runs every 30 ms from the refresh loop, and each flag keeps its prompt to a single showing.
     * By default the change-preview guide shows between 3000 and 7999 ms and the next guide from
     * 8000 ms; in short mode guideMinDuration 2000 exceeds minDuration 1000, so the first
     * condition cannot hold there.
     */
    private void showGuides() {
        if (showGuide) {
            int duration = 0;
            if (mediaObject != null) {
                duration = mediaObject.getDuration();
            }
            if (!changePreviewGuideShown && duration >= guideMinDuration && duration < minDuration) {
                showPrompt(R.string.yf_rc_guide_change_previw);
                changePreviewGuideShown = true;
            }
            if (!nextGuideShown && duration >= minDuration) {
                showPrompt(R.string.yf_rc_guide_next);
                nextGuideShown = true;
            }
        }
    }

    /**
     * Builds a non-cancelable dialog around an inflated frame animation and starts that animation.
     * Nothing happens if a dialog is already showing.
     */
    private void showEncodingDialog() {
        Log.d(TAG, "onEncodeStart mProgressDialog: " + progressDialog);
        if (progressDialog == null || !progressDialog.isShowing()) {
            ImageView dialogView = (ImageView) LayoutInflater.from(MediaRecorderActivity.this).inflate(R.layout.yf_dialog_video_encoding, null);
            ((AnimationDrawable) dialogView.getDrawable()).start();
            progressDialog = new Dialog(MediaRecorderActivity.this, R.style.TopvDialogTheme);
            progressDialog.setContentView(dialogView);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * The reference is cleared so that the next show builds a new dialog.
     */
    private void dismissEncodingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Deletes whatever exists at dirName, whether folder or file, and creates it again so that
     * each session starts empty. The MediaObject field is replaced only when mkdirs succeeds;
     * otherwise the current value of the field is returned unchanged, which may be null.
     */
    private MediaObject createMediaObject(String fName, String dirName) {
        if (!StringUtils.isEmpty(dirName)) {
            File destDir = new File(dirName);
            if (destDir != null) {
                if (destDir.exists()) {
                    if (destDir.isDirectory()) {
                        FileUtils.deleteFile(destDir);
                    } else {
                        FileUtils.deleteFile(destDir);
                    }
                }
                Log.i(TAG, "file : " + destDir);
                if (destDir.mkdirs()) {
                    mediaObject = MediaObject.create(dirName + File.separator, fName);
                } else {
                    Log.e(TAG, "make dirs faild.");
                }
            }
        }
        Log.i(TAG, "createMediaObject : " + mediaObject);
        return mediaObject;
    }

    /**
     * Opens the next screen through an implicit intent action. Any exception, such as no activity
     * matching the action, is only printed.
     */
    private void startNewsMaker(String startVideoPath, int type) {
        try {
            Intent intent = new Intent("com.dravilix.topvideo.ACTION_NEWS_MAKER");
            intent.putExtra("video_path", startVideoPath);
            intent.putExtra("record_type", type);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs before initViews, because recordCaller decides the duration limits that initViews sets.
     */
    private void readIntentExtras() {
        topicModel = getIntent().getParcelableExtra("topic_model");
        recordCaller = getIntent().getIntExtra("record_caller", 0);
        topvUrl = getIntent().getStringExtra("topv_url");
    }

    /**
     * A null path, which is what a failed concat passes, opens nothing; a failed start is ignored.
     */
    private void startVideoPreview(String startVideoPath, int videoSourceType) {
        if (startVideoPath != null) {
            try {
                Intent intent = new Intent("com.dravilix.topvideo.VIDEO_PREVIEW");
                intent.putExtra("video_path", startVideoPath);
                intent.putExtra("record_caller", recordCaller);
                Log.d(TAG, "videoSourceType=" + videoSourceType);
                intent.putExtra("record_type", videoSourceType);
                if (topicModel != null) {
                    intent.putExtra("topic_model", topicModel);
                }
                intent.putExtra("topv_url", topvUrl);
                startActivity(intent);
            } catch (Exception ex) {
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.yf_act_media_recorder);
        cameraPreview = (CameraPreview) findViewById(R.id.record_camera);
        // While the focus progress runs, the prompt is hidden and new prompts are suppressed until
        // it ends.
        cameraPreview.setOnShowFocusProgressListener(new CameraPreview.ShowFocusProgressListener() {

            @Override
            public void onShowFocusProgress(boolean start) {
                if (start) {
                    hidePrompt();
                }
                promptCanShow = !start;
            }
        });
        flashButton = (ImageButton) findViewById(R.id.flash_light);
        flashButton.setOnClickListener(recordClickListener);
        recordingView = findViewById(R.id.recording_view);
        switchCameraButton = (ImageButton) findViewById(R.id.switch_camera);
        recordOkButton = (CircleButton) findViewById(R.id.record_ok);
        progressBar = (CircleBlockProgressBar) findViewById(R.id.block_progress_bar);
        deleteButton = (CircleButton) findViewById(R.id.record_delete);
        recordControlButton = (CircleButton) findViewById(R.id.record_control);
        timerText = (TextView) findViewById(R.id.timer);
        promptText = (TextView) findViewById(R.id.prompt);
        importButton = findViewById(R.id.record_import);

        recordOkButton.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        importButton.setOnClickListener(this);
        // Debug builds open the recorder configuration screen on a long press of the import
        // button.
        if (AppConfig.DEBUG) {
            importButton.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    try {
                        Intent intent = new Intent(MediaRecorderActivity.this, ConfigRecorderActivity.class);
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }
            });
        }
        switchCameraButton.setOnClickListener(this);

        recordControlButton.setOnClickListener(recordClickListener);
        // Disabled until tryEnableRecordControl sees both the preview started and the recorder
        // prepared.
        recordControlButton.setEnabled(false);
        Log.d(TAG, "mRecordCaller=" + recordCaller);
        // caller -120 is the short video mode
        if (-120 == recordCaller) {
            importButton.setVisibility(View.INVISIBLE);
            maxDuration = SHORT_MAX_DURATION;
            minDuration = SHORT_MIN_DURATION;
            guideMinDuration = GUIDE_MIN_DURATION;
        }
        // The ring gets the limits only after the short-mode values may have replaced the
        // defaults.
        progressBar.setMaxProgress(maxDuration);
        progressBar.setMinProgress(minDuration);
        promptShowAnim = AnimationUtils.loadAnimation(this, R.anim.yf_prompt_show);
        promptHideAnim = AnimationUtils.loadAnimation(this, R.anim.yf_prompt_hide);

        // Blinks the recording indicator from alpha 0 to 1 every 500 ms, restarting endlessly
        // until resetRecordUi clears the animation.
        blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
        blinkAnimation.setDuration(500);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.RESTART);
        blinkAnimation.setAnimationListener(animationListener);

        showStartGuide();
    }

    /**
     * Updates the text whenever prompts are allowed, but plays the show animation only when the
     * prompt was not already visible.
     */
    private void showPrompt(int id) {
        Log.i(TAG, "promptCanShow : " + promptCanShow);
        if (promptCanShow) {
            promptText.setText(id);
            if (promptText.getVisibility() != View.VISIBLE) {
                promptText.startAnimation(promptShowAnim);
                promptText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initMediaRecorder() {
        // The recorder type from the config chooses the backend. 0 is the system recorder, 1 is
        // MediaCodec and 2 is the soft codec. Any other value leaves mediaRecorder null, and the
        // setConfig call below then fails.
        recorderConfig = new MediaRecorderConfig(this, StrategyStorage.getRecordType(this));
        Log.d(TAG, "initMediaRecorder type=" + recorderConfig.toString());
        // The preview view is added with the backend type and preview size from the config before
        // the recorder is built.
        cameraPreview.addPreview(recorderConfig.getRecorderType(), recorderConfig.getPreviewWidth(),
                recorderConfig.getPreviewHeight());
        int type = recorderConfig.getRecorderType();
        switch (type) {
            case 0:
                mediaRecorder = new MediaSystemRecorder(this);
                break;
            case 1:
                mediaRecorder = new MediaCodecRecorder(this);
                break;
            case 2:
                mediaRecorder = new SoftCodecRecorder(this);
                break;
        }
        mediaRecorder.setConfig(recorderConfig);
        mediaRecorder.setPreviewListener(previewStateListener);
        mediaRecorder.setRecordErrorListener(recordErrorListener);
        mediaRecorder.setRecorderPreparedListener(recorderPreparedListener);
        mediaRecorder.setRecordStateListener(recordStateListener);
        mediaEncoder = new VideoConcatPresenter();
        mediaEncoder.setListener(this);
        transcoder = new MediaTranscoder();
        transcoder.setListener(this);
        // The surface listener is set only after the recorder exists, because the listener's
        // callbacks call into it.
        cameraPreview.setOnSurfaceListener(surfaceListener);
        File destDir = new File(OUTPUT_DIR);
        boolean exists = FileUtils.exists(destDir);
        if (!exists) {
            destDir.mkdirs();
        }

        // The folder is listed before this session's own folder is created, so the background
        // thread deletes only earlier session folders; plain files in it are kept.
        final File[] files = destDir.listFiles();
        if (files != null) {
            (new Thread() {
                @Override
                public void run() {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            Log.i(TAG, "delete file : " + file);
                            FileUtils.deleteFile(file);
                        }
                    }
                }
            }).start();
        }
        // A new session folder is named from the current time in milliseconds, and the same value
        // serves as the object name.
        if (mediaObject == null) {
            String timeMills = String.valueOf(System.currentTimeMillis());
            String objectName = timeMills;
            String objectSavePath = OUTPUT_DIR + "baoliao" + "_" + timeMills;
            mediaObject = createMediaObject(objectName, objectSavePath);
        }

        // With fewer than two cameras the flash button moves to the right edge; the switch button
        // is made visible only when there are two or more.
        if (CameraUtil.getCameraCount() < 2) {
            RelativeLayout.LayoutParams flashbuttonLp = (RelativeLayout.LayoutParams) flashButton.getLayoutParams();
            flashbuttonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            flashButton.setLayoutParams(flashbuttonLp);
        } else {
            switchCameraButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the text of the showing dialog, or creates a new non-cancelable one through
     * ProgressDialogHelper, with the progress value in the transcoding string.
     */
    private void showTranscodingProgress(int progress) {
        if (progressDialog != null && progressDialog.isShowing()) {
            ProgressDialogHelper.update(progressDialog, 0,
                    getString(R.string.yf_rc_transcoding, progress));
        } else {
            progressDialog = ProgressDialogHelper.create(this, null,
                    getString(R.string.yf_rc_transcoding, progress));
            progressDialog.setCancelable(false);
        }
    }

    /**
     * Maps recorder types 0, 1 and 2 to record types 2, 3 and 4 for the next screens; any other
     * type gives 0.
     */
    private static int toEncodeType(int recorderType) {
        int type = 0;
        switch (recorderType) {
            case 0:
                type = 2;
                break;
            case 1:
                type = 3;
                break;
            case 2:
                type = 4;
                break;
        }
        return type;
    }

    /**
     * Does nothing until a surface exists, and attaches the surface view again before each start.
     */
    private void startPreview() {
        if (surfaceReady) {
            mediaRecorder.attachView(cameraPreview.getSurfaceView());
            mediaRecorder.startPreview();
        }
    }

    private void stopPreview() {
        mediaRecorder.stopPreview();
    }

    /**
     * Returns every control to its idle state after a stop, an error or a refused start, including
     * the start colour and the stopped blink.
     */
    private void resetRecordUi() {
        updateTimerText();
        updateRecordControls();
        recordingView.clearAnimation();
        recordControlButton.setContentDrawable(null);
        recordControlButton.setColor(getResources().getColor(R.color.yf_record_start_bg));

        recordControlButton.setEnabled(true);
        switchCameraButton.setEnabled(true);
        progressBar.setEnabled(true);
        deleteButton.setEnabled(true);
    }

    /**
     * Either completion action from a later screen deletes the recorded parts and closes this
     * screen. The receiver is removed in onDestroy.
     */
    private void registerResultReceiver() {
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent != null ? intent.getAction() : null;
                Log.d(TAG, "onReceive intent: " + intent + " action: " + action);
                if ("com.dravilix.topvideo.DESCRIBE_COMPLETE".equals(action)) {
                    Log.e(TAG, "ACTION_DESCRIBE_COMPLETE");
                    deleteAndFinish();
                } else if ("com.dravilix.topvideo.NEWS_COMPLETE".equals(action)) {
                    Log.e(TAG, "ACTION_NEWS_COMPLETE");
                    deleteAndFinish();
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.dravilix.topvideo.DESCRIBE_COMPLETE");
        filter.addAction("com.dravilix.topvideo.NEWS_COMPLETE");
        registerReceiver(resultReceiver, filter);
    }

    private void unregisterResultReceiver() {
        if (resultReceiver != null) {
            unregisterReceiver(resultReceiver);
            resultReceiver = null;
        }
    }

    private void tryEnableRecordControl() {
        Log.d(TAG, "try2EnableRecordController isPreviewing=" + previewing
                + ",isRecorderPrepared=" + recorderPrepared);
        // Both conditions must hold, whichever of the two callbacks arrives last.
        if (previewing && recorderPrepared) {
            recordControlButton.setEnabled(true);
        }
    }

    /**
     * Builds one block per part from its duration, with flag 1 for a part marked for deletion and
     * 0 otherwise. With no parts it passes null, which the ring receives as the empty case; any
     * exception is printed.
     */
    private void updateProgressBlocks() {
        try {
            List<MediaObject.MediaPart> parts = mediaObject != null ? mediaObject.getMediaParts() : null;
            List<CircleBlockProgressBar.Block> progresses = null;
            if (parts != null && parts.size() > 0) {
                progresses = new ArrayList<CircleBlockProgressBar.Block>(parts.size());
                for (MediaObject.MediaPart part : parts) {
                    CircleBlockProgressBar.Block progress = new CircleBlockProgressBar.Block(
                            part.getDuration(), part.remove ? 1 : 0);
                    progresses.add(progress);
                }
            }
            progressBar.setBlockProgress(progresses);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateTimerText() {
        int duration = mediaObject != null
                ? mediaObject.getDuration()
                : 0;
        timerText.setText(StringUtils.formatDuration(duration));
    }

    private void showAudioFailedDialog() {
        DialogHelper.DialogParams builder = new DialogHelper.DialogParams();
        builder.setMessage(getString(R.string.yf_rc_record_audio_failed))
                .setNegativeText(getString(R.string.i_know))
                .setCancelable(true);
        DialogHelper.create(this, builder);
    }

    /**
     * Checks in order: the audio permission (until storageChecked is set), then free space, then
     * that no start or stop is in flight. Every refusal calls resetRecordUi, which re-enables the
     * record button that the click handler disabled.
     */
    private void startRecord() {
        Log.e(TAG, "startRecord mMediaObject: " + mediaObject + " mStartingRecord: "
                + startingRecord + " mStopingRecord: " + stoppingRecord);
        if (!storageChecked && !RecorderUtils.isAudioPermissionGranted()) {
            showAudioFailedDialog();
            resetRecordUi();
        } else {
            storageChecked = true;
            long free = FileUtils.getAvailableSpace();
            if (free <= MIN_FREE_STORAGE) {
                Toast.makeText(this, R.string.yf_burst_store_enough, Toast.LENGTH_LONG).show();
                resetRecordUi();
            } else {
                if (isRecording || startingRecord || stoppingRecord || mediaObject == null) {
                    resetRecordUi();
                } else {
                    // The other controls stay disabled while the part starts, so the parts cannot
                    // change during the start.
                    progressBar.setEnabled(false);
                    deleteButton.setEnabled(false);
                    recordOkButton.setEnabled(false);
                    switchCameraButton.setEnabled(false);
                    startingRecord = true;
                    hidePrompt();
                    // The new part is added to the media object first, and its path is handed to
                    // the recorder; onRecordStarted later arrives through the listener.
                    MediaObject.MediaPart part = mediaObject.createMediaPart(0);
                    mediaRecorder.startPart(part.mediaPath);
                    showRecordingState();
                }
            }
        }
    }

    /**
     * Plays the hide animation only when the prompt is visible, so repeated calls are harmless.
     */
    private void hidePrompt() {
        if (promptText.getVisibility() == View.VISIBLE) {
            promptText.startAnimation(promptHideAnim);
            promptText.setVisibility(View.INVISIBLE);
        }
    }

    private DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button discards the recording; the negative button simply
            // dismisses the dialog.
            if (which == DialogHelper.positiveButtonId) {
                discardAndFinish();
            }
        }
    };

    /**
     * Stops any running recording first. When more than 1 ms was recorded and the output file has
     * an upload record, found by the file's MD5, the screen closes without asking; otherwise the
     * user confirms. With nothing recorded it discards at once.
     */
    private void confirmExit() {
        try {
            Log.d(TAG, "finishRecord");
            if (isRecording) {
                stopRecording();
            }

            if (mediaObject != null && mediaObject.getDuration() > 1) {
                String dirPath = mediaObject.getOutputVideoPath();
                if (FileUtils.exists(dirPath)) {
                    String taskId = Md5Util.getFileMD5(dirPath);
                    Log.d(TAG, "taskId : " + taskId);
                    UploadBurstInfo info = UserManager.getInstance(this).getUploadBurstInfo(taskId);
                    Log.d(TAG, "info : " + info);
                    if (info != null) {
                        deleteAndFinish();
                        return;
                    }
                }

                DialogHelper.DialogParams builder = new DialogHelper.DialogParams();
                builder.setMessage(getString(R.string.yf_rc_exit_dialog_msg))
                        .setPositiveText(getString(R.string.yes))
                        .setNegativeText(getString(R.string.no))
                        .setCancelable(true)
                        .setPositiveListener(dismissListener);
                DialogHelper.create(this, builder);
            } else {
                discardAndFinish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * finish() only schedules closing, so the output file and its MediaStore row, matched by the
     * _data column, are still deleted after it.
     */
    private void discardAndFinish() {
        deleteAndFinish();
        if (mediaObject != null) {
            String path = mediaObject.getOutputVideoPath();
            FileUtils.deleteFile(path);
            ContentResolver cr = getContentResolver();
            cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{path});
        }
    }

    private void deleteAndFinish() {
        if (mediaObject != null) {
            mediaObject.delete();
        }
        finish();
    }

    /**
     * markStopping runs before the recorder call, so that the refresh and auto-stop messages are
     * gone before the stop callback arrives.
     */
    private void stopRecording() {
        markStopping();
        mediaRecorder.stopRecording();
    }

    /**
     * Always removes messages 0 and 1, but flags a stop only when a recording is running and no
     * longer starting.
     */
    private void markStopping() {
        Log.e(TAG, "stopRecord mStartingRecord: " + startingRecord + " mStopingRecord: " + stoppingRecord);
        handler.removeMessages(0);
        handler.removeMessages(1);
        Log.i(TAG, "mStartingRecord : " + startingRecord);
        if (!startingRecord && isRecording) {
            stoppingRecord = true;
        }
    }

    /**
     * Applies the same free-space limit as startRecord, then passes the caller, topic and URL on
     * to the media picker.
     */
    private void openImport() {
        long free = FileUtils.getAvailableSpace();
        if (free <= 16 * 1024) {
            Toast.makeText(this, R.string.yf_burst_store_enough, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(this, MediaSelectActivity.class);
            intent.putExtra("record_caller", recordCaller);
            if (topicModel != null) {
                intent.putExtra("topic_model", topicModel);
            }
            intent.putExtra("topv_url", topvUrl);
            startActivity(intent);
            overridePendingTransition(R.anim.yf_tv_show_bottom, android.R.anim.fade_out);
        }
    }

    /**
     * Cancels any earlier timeout and turns off the guide in settings. Short mode joins the parts
     * behind a spinner; other modes transcode behind a progress dialog starting at 0.
     */
    private void startEncode() {
        Log.d(TAG, "startEncode ");
        if (mediaObject != null) {
            if (encodeTimer != null) {
                encodeTimer.cancel();
            }
            showGuide = false;
            SettingHelper.setNeedShowRecordGuide(getApplicationContext(), showGuide);
            // The source path depends on the recorder type, since each backend lays out its parts
            // its own way.
            String srcPath = mediaObject.getMediaPartPath(recorderConfig.getRecorderType());
            String dirPath = mediaObject.getOutputVideoPath();
            Log.d(TAG, "startEncode srcPath: " + srcPath + " dirPath: " + dirPath);
            if (isShortMode()) {
                showEncodingDialog();
                mediaEncoder.concat(srcPath, dirPath);
            } else {
                showTranscodingProgress(0);
                TranscodeParams params = new TranscodeParams();
                params.srcPath = srcPath;
                params.dstPath = dirPath;
                transcoder.transcode(params);
            }
            // The timeout runs on a Timer thread and posts to the UI thread. It reports failure
            // only in short mode, and the completion and error handlers cancel it.
            encodeTimer = new Timer();
            encodeTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (isShortMode()) {
                                onTranscodeComplete(false);
                            }
                        }
                    });
                }
            }, ENCODE_TIMEOUT);
        }
    }

    /**
     * Short mode is chosen only by the caller value -120 from the intent.
     */
    private boolean isShortMode() {
        return recordCaller == -120;
    }

    /**
     * @return 是否已取消标记为删除
     */
    private boolean discardPendingRemove() {
        boolean canceled = false;
        // The delete button colour is reset even when no part was marked.
        deleteButton.setColor(getResources().getColor(R.color.yf_record_pause_bg));
        if (mediaObject != null) {
            MediaObject.MediaPart part = mediaObject.getCurrentPart();
            if (part != null && part.remove) {
                part.remove = false;
                if (progressBar != null) {
                    updateProgressBlocks();
                }
                canceled = true;
            }
        }
        return canceled;
    }

    /**
     * In short mode the import button stays hidden even in the start state.
     */
    private void showRecordStartState() {
        deleteButton.setVisibility(View.GONE);
        if (recordCaller != -120) {
            importButton.setVisibility(View.VISIBLE);
        }
    }

    private void showRecordingState() {
        importButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
    }

    public void onEncodeStart() {
    }

    @Override
    public void onProgress(final int progress) {
        // Transcode events come from the codec's thread; the dialogs are handled on the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showTranscodingProgress(progress);
            }
        });
    }

    /**
     * A failed concat, or a missing media object, gives a null path, so no preview opens. A
     * successful path is kept so that onResume deletes the file when the user returns.
     */
    @Override
    public void onConcatFinished(boolean success) {
        String destPath = success && mediaObject != null ? mediaObject.getOutputVideoPath() : null;
        try {
            dismissEncodingDialog();
            if (encodeTimer != null) {
                encodeTimer.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        lastVideoPath = destPath;
        startVideoPreview(destPath, toEncodeType(recorderConfig.getRecorderType()));
    }

    /**
     * The transcoder reports completion on its own thread, so the result is handled on the UI
     * thread.
     */
    @Override
    public void onComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onTranscodeComplete(true);
            }
        });
    }

    /**
     * Also called with false by the short-mode timeout. Success opens the news-maker screen with
     * the output path and the mapped record type; failure shows a toast. Both paths close the
     * dialog and stop the timer.
     */
    public void onTranscodeComplete(boolean success) {
        if (success) {
            String path = mediaObject != null ? mediaObject.getOutputVideoPath() : null;
            Log.d(TAG, "onEncodeComplete path: " + path);
            startNewsMaker(path, toEncodeType(recorderConfig.getRecorderType()));
        } else {
            Toast.makeText(this, R.string.yf_rc_encode_error, Toast.LENGTH_SHORT).show();
        }
        try {
            dismissEncodingDialog();
            if (encodeTimer != null) {
                encodeTimer.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(final int error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onTranscodeError(error);
            }
        });
    }

    /**
     * Only closes the dialog and stops the timer; no message is shown.
     */
    public void onTranscodeError(int error) {
        try {
            dismissEncodingDialog();
            if (encodeTimer != null) {
                encodeTimer.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        confirmExit();
    }

    @Override
    public void onClick(View v) {
        // Any button other than delete first unmarks a part pending deletion, which cancels the
        // two-step delete.
        int viewId = v.getId();
        if (viewId != R.id.record_delete) {
            discardPendingRemove();
        }
        if (viewId == R.id.back) {
            confirmExit();
        } else if (viewId == R.id.switch_camera) {
            cameraPreview.hideOverlays();
            // The recorder must report prepared again for the new camera before the record button
            // comes back.
            recorderPrepared = false;
            recordControlButton.setEnabled(false);
            mediaRecorder.switchCamera();
        } else if (viewId == R.id.record_ok) {
            // The pending auto-stop is removed so that it cannot trigger a second encode.
            handler.removeMessages(1);
            startEncode();
        } else if (viewId == R.id.record_delete) {
            if (mediaObject != null) {
                MediaObject.MediaPart part = mediaObject.getCurrentPart();
                if (part != null) {
                    Log.i(TAG, "part.remove=" + part.remove);
                    // Deletion takes two presses. The first marks the current part and gives the
                    // delete button that block's colour; the second removes the part and restores
                    // the colour.
                    if (part.remove) {
                        part.remove = false;
                        mediaObject.removePart(part);
                        updateProgressBlocks();
                        deleteButton.setColor(getResources().getColor(R.color.yf_record_pause_bg));
                    } else {
                        part.remove = true;
                        updateProgressBlocks();
                        int setColor = progressBar.getCurrBlockColor();
                        deleteButton.setColor(setColor);
                    }
                }
                // The timer and controls are refreshed after either press, since removing a part
                // lowers the total.
                updateTimerText();
                updateRecordControls();
            }
        } else if (viewId == R.id.record_import) {
            openImport();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        showGuide = SettingHelper.isNeedShowRecordGuide(getApplicationContext());
        readIntentExtras();
        initViews();
        registerResultReceiver();
        initMediaRecorder();
        // The Handler is created last; onRecordStarted checks it for null before use.
        handler = new MediaRecorderHandler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy this: " + this);
        unregisterResultReceiver();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // The concat listener is cleared so that a late result cannot reach the destroyed
        // activity.
        mediaEncoder.setListener(null);
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        if (transcoder != null) {
            transcoder.release();
            transcoder = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause ");
        cameraPreview.pause();
        // Called even when not recording; markStopping then flags no stop, but the refresh and
        // auto-stop messages are still removed.
        stopRecording();
        recordControlButton.setEnabled(false);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        try {
            cameraPreview.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Restarts the preview only after onStart, which means the activity was stopped, since
        // onStop stopped the preview.
        if (resumeEncodePending) {
            startPreview();
            resumeEncodePending = false;
        }
        // The joined video from the last preview is deleted when the user comes back to this
        // screen.
        FileUtils.deleteFile(lastVideoPath);
        lastVideoPath = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        // Marks the preview for restart in the following onResume.
        resumeEncodePending = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // The preview is stopped whenever the screen leaves view; onStart and onResume restart it.
        stopPreview();
    }

    /**
     * Message 0 is the refresh loop, which redraws the ring, the timer and the guides every 30 ms
     * until the activity finishes or markStopping removes it. Message 1 fires at the cap: it sets
     * autoEncode, disables OK and stops recording, and onRecordStopped then starts the encode
     * after 1000 ms.
     */
    private class MediaRecorderHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!isFinishing()) {
                        updateProgressBlocks();
                        updateTimerText();
                        showGuides();
                        sendEmptyMessageDelayed(0, 30);
                    }
                    break;
                case 1:
                    autoEncode = true;
                    recordOkButton.setEnabled(false);
                    stopRecording();
                    break;
            }
        }
    }
}
