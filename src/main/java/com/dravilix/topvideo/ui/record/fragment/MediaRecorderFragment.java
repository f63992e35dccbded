/*
 * Records a video as a series of parts while a camera preview is shown, then joins the parts into
 * one output file and passes that file on. Two conditions gate the preview: the surface callback
 * and onResume must both have happened. Recorder callbacks then drive the button, progress and
 * prompt state, and a Handler refreshes the timer and stops recording when the maximum duration is
 * reached. The MediaObject is the shared model of recorded parts: record taps add parts, the
 * delete button removes them, and startEncode concatenates them once all parts are finished. The
 * result goes to an intent action or to RecordListener.onRecordComplete, depending on
 * recordCaller. The Handler is created in onViewCreated, so calls that post to it must come after
 * that point.
 */
package com.dravilix.topvideo.ui.record.fragment;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.TimeUtils;
import com.dravilix.base.utils.ViewUtils;
import com.dravilix.base.utils.FileUtils;
import com.dravilix.recorder.util.RecorderUtils;
import com.dravilix.recorder.core.concat.ConcatCallback;
import com.dravilix.recorder.core.concat.VideoConcatPresenter;
import com.dravilix.recorder.core.BaseRecorder;
import com.dravilix.recorder.core.ConfigRecorderPresenter;
import com.dravilix.recorder.core.config.MediaRecorderConfig;
import com.dravilix.recorder.core.mediacodec.MediaCodecRecorder;
import com.dravilix.recorder.core.encode.SoftCodecRecorder;
import com.dravilix.recorder.core.system.MediaSystemRecorder;
import com.dravilix.recorder.model.MediaObject;
import com.dravilix.recorder.view.CameraGLView;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.record.stat.PublishStatEvent;
import com.dravilix.topvideo.core.record.stat.PublishStatListener;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.strategy.StrategyStorage;
import com.dravilix.topvideo.ui.record.activity.ConfigRecorderActivity;
import com.dravilix.topvideo.ui.record.widget.CameraPreview;
import com.dravilix.topvideo.ui.record.widget.CircleBlockProgressBar;
import com.dravilix.topvideo.ui.record.widget.CircleButton;
import com.dravilix.topvideo.ui.video.activity.TopVideoActivity;
import com.dravilix.topvideo.ui.widget.dialog.DialogHelper;
import com.dravilix.topvideo.utils.PermissionUtil;
import com.dravilix.topvideo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MediaRecorderFragment extends BaseFragment implements
        View.OnClickListener, ConcatCallback, PublishStatListener {
    /**
     * 剩余空间警告容量: 50M
     */
    protected static final long MIN_FREE_SPACE_BYTES = 50L * 1024 * 1024;
    /**
     * 禁止录制容量: 16K
     */
    protected static final long MIN_BURST_FREE_SPACE_BYTES = 16L * 1024;
    public static final int DEFAULT_MIN_DURATION_MS = 8000;

    private static final String TAG = "MediaRecorderFragment";
    /**
     * Message code for the self-reposting refresh of the progress blocks, timer text and duration
     * prompt while recording.
     */
    private static final int MSG_UPDATE_TIMER = 0;
    /**
     * Message code sent with a delay equal to the remaining recordable time; when it arrives, the
     * current part is stopped and encoding follows.
     */
    private static final int MSG_AUTO_ENCODE = 1;
    private static final int PROGRESS_STEP_A = 100;
    private static final int PROGRESS_STEP_B = 300;
    public static final int ONE_SECOND_MS = 1000;
    private static final int GUIDE_MIN_DURATION_MS = 2000;
    /**
     * Time the burst award text stays visible before dismissBurstPrompt hides it.
     */
    private static final long BURST_PROMPT_DELAY_MS = 3000L;
    /**
     * If concatenation has not reported back within 60 seconds, tryEncode's timer calls
     * onConcatFinished(false).
     */
    private static final int ENCODE_TIMEOUT_MS = 60 * 1000;
    private static final int DEFAULT_FLAG = 1;

    private MediaRecorderConfig recorderConfig;
    private VideoConcatPresenter encodeManager;
    private MediaObject mediaObject;

    private CameraPreview cameraPreview;
    private View recordingView;
    private View cameraBlurView;
    private ObjectAnimator blurAnimator;
    private Animation recordingBlinkAnim;
    private TextView timerText;
    private TextView promptText;
    private CircleButton recordControlButton;
    private CircleButton deleteButton;
    private CircleButton okButton;
    private View importButton;
    private CircleBlockProgressBar progressBar;
    private RecordListener recordListener;
    private PublishStatEvent statEvent;
    private TextView burstAwardText;

    /**
     * These flags cover the gap between asking the recorder to start or stop and its callback.
     * While either flag is set, startRecord will not begin a new part. They are volatile because
     * the recorder callbacks may come from another thread.
     */
    private volatile boolean startingRecord = false;
    private volatile boolean stoppingRecord = false;

    private MenuItem flashLightMenuItem;
    private MenuItem frontCameraMenuItem;
    private ConfigRecorderPresenter flashController;

    private Handler handler;
    /**
     * The three guide flags order the "next" and "change preview" prompts in updateGuideStatus.
     * They are reset whenever the total duration drops below minDurationMs.
     */
    private boolean guideChangePreviewShown = false;
    private boolean guideNextShown = false;
    private boolean guideFinalShown = false;
    private Animation showPromptAnim;
    private Animation hidePromptAnim;
    /**
     * Resource id of the prompt last made visible; showPrompt skips a repeat of the same id, and
     * hidePrompt sets it to -1 so the next prompt always shows.
     */
    private int lastPromptResId;
    /**
     * Cleared while the preview shows focus progress, so prompts do not cover the focus indicator.
     */
    private boolean promptEnabled = true;
    private Dialog encodingDialog;

    private BaseRecorder mediaRecorder;
    private Activity hostActivity;
    private boolean recording = false;

    /**
     * Read from the "record_caller" argument. The value -120 shortens the duration limits and
     * hides import, and the value 4 enables the once-a-day dialog in finishRecord.
     */
    private int recordCaller;

    private long lastClickTime;
    private boolean autoEncode = false;
    /**
     * Set by the surface callbacks and cleared in onDestroyView. startPreview needs this flag and
     * resumed both to be true.
     */
    private boolean surfaceReady = false;
    private boolean recorderPrepared = false;
    private boolean previewing = false;
    private boolean storagePermissionChecked = false;
    /**
     * Holds the previous surfaceReady value so preview starts and stops only on a real transition,
     * not on repeated identical callbacks.
     */
    private boolean wasSurfaceReady = false;

    /**
     * 3 * 1000 * 60 = 180000 ms, three minutes of total recording; initViews lowers it to 8000 ms
     * when recordCaller is -120.
     */
    private int maxDurationMs = 3 * ONE_SECOND_MS * 60;
    private int minDurationMs = 8000;
    /**
     * While recording, the handler shows the minimum-duration prompt until total duration exceeds
     * this value, then hides the prompt.
     */
    private int guideMinDurationMs = 8000;
    /**
     * onResume deletes the file at this path, if any, and then clears the field.
     */
    private String pendingDeletePath = null;

    // Encode Timeout
    private Timer encodeTimer;
    private boolean resumed = false;
    private boolean recordStarted = false;
    private boolean burstPromptShown = false;
    /**
     * Set by startEncode and cleared once concat actually begins or when the fragment resumes. It
     * lets onPartFinished complete a requested encode after the last part is flushed.
     */
    private boolean encodeRequested = false;

    /**
     * Shows the recording indicator when the blink animation starts and hides it when the
     * animation ends.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            recordingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            recordingView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Handles the main record button. A tap while recording stops the current part, and a tap
     * while idle either encodes, if the maximum is already reached, or starts a new part.
     */
    private View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            try {
                switch (id) {
                    case R.id.record_control: {
                        // Disabled at once so a second tap cannot arrive before the recorder
                        // answers; onRecordStarted or resetRecordControls enables it again.
                        recordControlButton.setEnabled(false);
                        Log.i(TAG, "isRecording : " + recording);
                        if (recording) {
                            stopRecording();
                            // If the stop came at or past the limit, the OK button is clicked
                            // through code so encoding starts without another user action.
                            if (mediaObject.getDuration() >= maxDurationMs) {
                                okButton.performClick();
                            }
                        } else {
                            // The interval since the previous idle tap is only logged; it does not
                            // gate the action.
                            long clickInterval = System.currentTimeMillis() - lastClickTime;
                            lastClickTime = System.currentTimeMillis();
                            Log.e(TAG, "onTouch interval: " + clickInterval);
                            // With 180000 ms max and 180000 ms already recorded, a tap goes
                            // straight to encoding instead of starting an empty part.
                            if (mediaObject != null
                                    && mediaObject.getDuration() >= maxDurationMs) {
                                startEncode();
                            } else {
                                // A part that was marked for deletion by the first delete tap is
                                // unmarked before recording continues.
                                clearPartRemoveFlag();
                                startRecord();
                            }
                        }
                    }
                    break;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // initParams must run before initRecorder and before any view code, because the views read
        // mediaObject and recordCaller. initRecorder creates recorderConfig, which initViews and
        // the options menu use.
        setHasOptionsMenu(true);
        initParams();
        initRecorder();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Inflated with no parent; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.yf_frag_media_recorder, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // The handler must exist before showBurstAwardPrompt, which posts the delayed dismiss to
        // it.
        handler = new RecordHandler();
        showBurstAwardPrompt();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
        // Marks the surface as gone so a later onSurfaceCreated is seen as a new transition and
        // restarts the preview.
        surfaceReady = false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.yf_menu_media_recorder, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        flashLightMenuItem = menu.findItem(R.id.yf_menu_flash_light);
        frontCameraMenuItem = menu.findItem(R.id.yf_menu_front_camera);
        if (flashLightMenuItem != null) {
            flashLightMenuItem.setCheckable(true);
            flashLightMenuItem.setChecked(true);
            // This is only the initial visibility; onPreviewStarted later sets it from
            // flashController.isFlashSupported().
            flashLightMenuItem.setVisible(recorderConfig.isMirrored());
        }
        if (frontCameraMenuItem != null) {
            frontCameraMenuItem.setVisible(recorderConfig.isEncodeSupported());
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.yf_menu_flash_light: {
                if (flashController != null) {
                    flashController.toggleFlash();
                    flashLightMenuItem
                            .setIcon(flashController.isTorchOn() ? R.drawable.yf_selector_rc_flash_light_on
                                    : R.drawable.yf_selector_rc_flash_light_off);
                    Log.d(TAG, "onOptionsItemSelected mFlashLightMenuisChecked="
                            + flashLightMenuItem.isChecked());
                    handled = true;
                }
            }
            break;
            case R.id.yf_menu_front_camera: {
                // Switching cameras clears recorderPrepared and disables recording, so the button
                // stays off until onRecorderPrepared and updateRecordEnabled run again for the new
                // camera.
                cameraPreview.hideOverlays();
                recorderPrepared = false;
                recordControlButton.setEnabled(false);
                mediaRecorder.switchCamera();
                cameraPreview.setVideoSize(recorderConfig.getPreviewWidth(),
                        recorderConfig.getPreviewHeight());
                handled = true;
            }
            break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void initParams() {
        // getArguments() is read directly, so the fragment must be created with arguments.
        recordCaller = getArguments().getInt("record_caller");
        checkStorageSpace();
        if (mediaObject == null) {
            String key = String.valueOf(System.currentTimeMillis());
            // The current time in milliseconds is used as the key, so each new fragment instance
            // gets its own part directory and output name under AppPaths.BAOLIAO_DIR.
            mediaObject = MediaObject.create(AppPaths.BAOLIAO_DIR, key);
        }
    }

    @Override
    public void onEvent(PublishStatEvent event) {
        statEvent = event;
    }

    /**
     * Returns whether at least 50 MiB is free. Callers use it only for the warning toast, and the
     * return value is otherwise ignored.
     */
    private boolean checkStorageSpace() {
        boolean enoughSpace = RecorderUtils.hasEnoughStorage(MIN_FREE_SPACE_BYTES);
        if (!enoughSpace) {
            try {
                ToastUtil.createToast(getActivity(), R.string.yf_rc_record_warn_min_space, Toast.LENGTH_SHORT);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return enoughSpace;
    }

    private void initViews() {
        View contentView = getView();
        // Looks up all controls, sets the duration limits from recordCaller, prepares animations,
        // and restores the button and progress state from any parts already recorded.
        cameraPreview = (CameraPreview) contentView.findViewById(R.id.record_camera);
        // 设置对焦回调接口
        cameraPreview.setOnShowFocusProgressListener(new CameraPreview.ShowFocusProgressListener() {
            @Override
            public void onShowFocusProgress(final boolean isOnShowFocusProgress) {
                // While focus progress shows, the prompt is hidden and promptEnabled is cleared,
                // so showPrompt calls are ignored until focusing ends.
                if(isOnShowFocusProgress) {
                    hidePrompt();
                }
                promptEnabled = !isOnShowFocusProgress;
            }
        });
        cameraPreview.addPreview(recorderConfig.getRecorderType(),
                recorderConfig.getPreviewWidth(), recorderConfig.getPreviewHeight());
        cameraPreview.setOnSurfaceListener(surfaceListener);
        recordingView = contentView.findViewById(R.id.recording_view);
        okButton = (CircleButton) contentView.findViewById(R.id.record_ok);
        progressBar = (CircleBlockProgressBar) contentView
                .findViewById(R.id.block_progress_bar);
        deleteButton = (CircleButton) contentView
                .findViewById(R.id.record_delete);
        recordControlButton = (CircleButton) contentView
                .findViewById(R.id.record_control);
        timerText = (TextView) contentView.findViewById(R.id.timer);
        timerText.setText(RecorderUtils.formatDuration(0));
        promptText = (TextView) contentView.findViewById(R.id.prompt);
        importButton = contentView.findViewById(R.id.record_import);

        okButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        importButton.setOnClickListener(this);

        cameraBlurView = contentView.findViewById(R.id.yf_media_recorder_camera_blur);
        if (CryptConfig.DEBUG_ENABLED) {
            importButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        Intent intent = new Intent(getActivity(), ConfigRecorderActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }
        recordControlButton.setOnClickListener(recordClickListener);
        recordControlButton.setEnabled(false);
        Log.d(TAG, "mRecordCaller=" + recordCaller);
        // For caller -120: max 8000 ms, min 1000 ms, guide 2000 ms. The progress bar receives
        // these values just below, so they must be set before setMaxProgress and setMinProgress.
        if (-120 == recordCaller) {
            importButton.setVisibility(View.INVISIBLE);
            maxDurationMs = 8 * ONE_SECOND_MS;
            minDurationMs = ONE_SECOND_MS;
            guideMinDurationMs = 2 * ONE_SECOND_MS;
        }
        progressBar.setMaxProgress(maxDurationMs);
        progressBar.setMinProgress(minDurationMs);

        showPromptAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.yf_prompt_show);
        hidePromptAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.yf_prompt_hide);
        // Fades the recording indicator from transparent to opaque over 500 ms and restarts
        // forever, giving a blink until resetRecordControls clears it.
        recordingBlinkAnim = new AlphaAnimation(0.0f, 1.0f);
        recordingBlinkAnim.setDuration(500);
        recordingBlinkAnim.setInterpolator(new LinearInterpolator());
        recordingBlinkAnim.setRepeatCount(Animation.INFINITE);
        recordingBlinkAnim.setRepeatMode(Animation.RESTART);
        recordingBlinkAnim.setAnimationListener(animationListener);
        // When parts already exist, the progress blocks and delete button are restored. OK is
        // shown only if the total reaches minDurationMs.
        if (mediaObject != null && mediaObject.getDuration() > 0) {
            refreshProgressBlocks();
            showDeleteButton();
            if (mediaObject.getDuration() >= minDurationMs) {
                okButton.setVisibility(View.VISIBLE);
            }
        }
        updateTimeText();
        // guideNextShown is true only after the total has reached the minimum, so the start prompt
        // appears only before that point.
        if (!guideNextShown) {
            showPrompt(R.string.yf_rc_guide_start);
        } else {
            hidePrompt();
        }

        burstAwardText = (TextView) ViewUtils.findView(contentView, R.id.burst_award_text);
    }

    /**
     * Animates the award text off the top and hides it. The isDetached check keeps getActivity()
     * from being used after the fragment has left its activity.
     */
    private void dismissBurstPrompt() {
        Log.d(TAG, "dismissPrompt");
        if (!isDetached()) {
            Animation animation = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.yf_tv_hide_top);
            burstAwardText.startAnimation(animation);
            burstAwardText.setVisibility(View.INVISIBLE);
        }
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * The activity that hosts the recorder; leaving the page finishes it.
     */
    public void setHostActivity(Activity activity) {
        this.hostActivity = activity;
    }

    private void exitPage() {
        if (hostActivity != null) {
            hostActivity.finish();
        }
    }

    /**
     * Chooses the recorder implementation from the stored record type (0 system, 1 MediaCodec, 2
     * software codec). It registers every listener before any preview can start and sets this
     * fragment as the concat callback.
     */
    private void initRecorder() {
        recorderConfig = new MediaRecorderConfig(getActivity(),
                StrategyStorage.getRecordType(getActivity()));
        Log.d(TAG, "initMediaRecorder type=" + recorderConfig.toString());

        switch (recorderConfig.getRecorderType()) {
            case 0:
                mediaRecorder = new MediaSystemRecorder(getActivity());
                break;
            case 1:
                mediaRecorder = new MediaCodecRecorder(getActivity());
                break;
            case 2:
                mediaRecorder = new SoftCodecRecorder(getActivity());
                break;
        }

        mediaRecorder.setConfig(recorderConfig);
        mediaRecorder.setPreviewListener(previewListener);
        mediaRecorder.setRecordErrorListener(recordErrorListener);
        mediaRecorder.setRecorderPreparedListener(recorderPreparedListener);
        mediaRecorder.setRecordStateListener(recordingListener);
        mediaRecorder.setPartFinishListener(partFinishListener);

        encodeManager = new VideoConcatPresenter();
        encodeManager.setListener(this);
        if (frontCameraMenuItem != null) {
            frontCameraMenuItem.setVisible(recorderConfig.isEncodeSupported());
        }
    }

    /**
     * Starts the preview when the surface goes from absent to present and stops it on the opposite
     * transition, using wasSurfaceReady to detect the change.
     */
    private CameraGLView.OnSurfaceListener surfaceListener = new CameraGLView.OnSurfaceListener() {
        @Override
        public void onSurfaceCreated() {
            Log.i(TAG, "onSurfaceCreated.");
            wasSurfaceReady = surfaceReady;
            surfaceReady = true;
            if (!wasSurfaceReady) {
                startPreview();
            }
        }

        @Override
        public void onSurfaceChanged(int width, int height) {
            Log.i(TAG, "onSurfaceChanged.");
        }

        @Override
        public void onSurfaceDestroyed() {
            Log.i(TAG, "onSurfaceDestroyed.");
            wasSurfaceReady = surfaceReady;
            surfaceReady = false;
            if (wasSurfaceReady) {
                stopPreview();
            }
        }
    };

    /**
     * Starts only when both the surface and resume conditions hold, because either one can arrive
     * first. Attaching and starting happen only when PermissionUtil.requestPermissions returns
     * false for the camera, audio and storage request.
     */
    private void startPreview() {
        Log.i(TAG, "startPreview. isSurfaceReady=" + surfaceReady + " isResumed=" + resumed);
        if (surfaceReady && resumed) {
            if (!PermissionUtil.requestPermissions(this, 1, true,
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.i(TAG, "startPreview.");
                mediaRecorder.attachView(cameraPreview.getSurfaceView());
                mediaRecorder.startPreview();
            }
        }
    }

    private void stopPreview() {
        Log.i(TAG, "stopPreview.");
        cameraPreview.unregisterSensor();
        mediaRecorder.stopPreview();
    }

    /**
     * Receives the recorder's start and stop of a part and moves the model, the timer messages and
     * the button between the recording and idle looks.
     */
    private BaseRecorder.RecordStateListener recordingListener = new BaseRecorder.RecordStateListener() {

        @Override
        public void onRecordStarted() {
            Log.d(TAG, "onRecordStarted  mStartingRecord: " + startingRecord + " mMediaObject: "
                    + mediaObject);
            startingRecord = false;
            if (mediaObject != null && mediaObject.getCurrentPart() != null) {
                recording = true;
                // The model starts timing the current part only after the recorder has actually
                // started, so the time between the tap and this callback is not counted.
                mediaObject.startCurPartRecord();
                refreshProgressBlocks();
                if (handler != null) {
                    handler.removeMessages(MSG_UPDATE_TIMER);
                    handler.sendEmptyMessage(MSG_UPDATE_TIMER);

                    handler.removeMessages(MSG_AUTO_ENCODE);
                    // The delay is the remaining recordable time; for example, with max 180000 ms
                    // and 45000 ms already recorded, the auto-stop fires after 135000 ms.
                    handler.sendEmptyMessageDelayed(MSG_AUTO_ENCODE,
                            maxDurationMs - mediaObject.getDuration());
                }
                recordingView.startAnimation(recordingBlinkAnim);
                recordControlButton.setContentDrawable(getResources().getDrawable(
                        R.drawable.yf_btn_rc_pause));
                recordControlButton.setColor(Color.TRANSPARENT);
                recordControlButton.setEnabled(true);
            } else {
                Log.e(TAG, "录制时 mMediaObject 出错");
            }
        }

        @Override
        public void onRecordStopped() {
            // Both flags are cleared before the model is updated, so a new startRecord can pass
            // its guard once this callback returns.
            recording = false;
            stoppingRecord = false;
            if (mediaObject != null) {
                mediaObject.stopCurPartRecord();
                refreshProgressBlocks();
            }

            resetRecordControls();
            Log.i(TAG, "autoEncode : " + autoEncode);
            // Set only by MSG_AUTO_ENCODE. Encoding starts one second after the stop, and if the
            // last part is not yet finished, tryEncode waits for onPartFinished.
            if (autoEncode) {
                autoEncode = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startEncode();
                    }
                }, 1000);
            }
        }

    };

    /**
     * Fades the blur cover out over 300 ms once frames are flowing; fadeInBlur brings it back from
     * 0.8 in 100 ms when the fragment pauses.
     */
    private void fadeOutBlur() {
        blurAnimator = ObjectAnimator.ofFloat(cameraBlurView, View.ALPHA, 1.0f, 0.0f);
        blurAnimator.setDuration(300);
        blurAnimator.setInterpolator(new AccelerateInterpolator());
        blurAnimator.start();
    }

    private void fadeInBlur() {
        blurAnimator = ObjectAnimator.ofFloat(cameraBlurView, View.ALPHA, 0.8f, 1.0f);
        blurAnimator.setDuration(100);
        blurAnimator.setInterpolator(new AccelerateInterpolator());
        blurAnimator.start();
    }

    /**
     * On preview start, a new ConfigRecorderPresenter is built for the current recorder and the
     * flash item is shown only if flash is supported. Focus is centred, sensors are registered,
     * and recording becomes possible once the recorder is also prepared.
     */
    BaseRecorder.PreviewListener previewListener = new BaseRecorder.PreviewListener() {
        @Override
        public void onPreviewStarted() {
            fadeOutBlur();
            previewing = true;
            flashController = new ConfigRecorderPresenter(mediaRecorder);
            cameraPreview.setConfigRecorderPresenter(flashController);
            if (flashController.isFlashSupported()) {
                flashLightMenuItem.setVisible(true);
                flashLightMenuItem
                        .setIcon(flashController.isTorchOn() ? R.drawable.yf_selector_rc_flash_light_on
                                : R.drawable.yf_selector_rc_flash_light_off);
            } else {
                flashLightMenuItem.setVisible(false);
            }
            cameraPreview.focusCenter();
            cameraPreview.registerSensor();
            // Enables the record button only if onRecorderPrepared has already arrived; otherwise
            // that callback enables it later.
            updateRecordEnabled();
        }

        @Override
        public void onPreviewStopped() {
            recordControlButton.setEnabled(false);
            previewing = false;
        }
    };

    /**
     * Preview start and recorder preparation can arrive in either order, so each sets its own flag
     * and calls updateRecordEnabled.
     */
    BaseRecorder.RecorderPreparedListener recorderPreparedListener = new BaseRecorder.RecorderPreparedListener() {

        @Override
        public void onRecorderPrepared() {
            recorderPrepared = true;
            updateRecordEnabled();
        }
    };

    private BaseRecorder.RecordErrorListener recordErrorListener = new BaseRecorder.RecordErrorListener() {

        @Override
        public void onRecordError(int errorCode, String errorMessage) {
            // Codes 3 to 6 pick a specific message; any other code keeps the generic record error
            // text.
            int resId = R.string.yf_rc_record_error;
            switch (errorCode) {
                case 4:
                    resId = R.string.yf_rc_record_audio_error;
                    break;
                case 5:
                    resId = R.string.yf_rc_record_camera_error;
                    break;
                case 6:
                    resId = R.string.yf_rc_record_preview_error;
                    break;
                case 3:
                    resId = R.string.yf_rc_record_video_error;
                    break;
            }
            try {
                ToastUtil.createToast(getActivity(), resId, Toast.LENGTH_SHORT);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // An error clears the recording flags directly because no stop callback is expected;
            // a half-written part still recording is dropped from the model and its file deleted,
            // while parts already recorded stay.
            markRecordStopping();
            recording = false;
            stoppingRecord = false;
            startingRecord = false;
            if (mediaObject != null) {
                MediaObject.MediaPart failedPart = mediaObject.getCurrentPart();
                if (failedPart != null && failedPart.recording) {
                    mediaObject.forceDeleteCurPart();
                    mediaRecorder.deletePartFile(failedPart.mediaPath);
                }
                refreshProgressBlocks();
            }
            // Code 5 leaves the record button disabled and code 6 finishes the host activity;
            // other codes restore the idle controls.
            if (errorCode == 5) {
                recordControlButton.setEnabled(false);
            } else if (errorCode == 6) {
                exitPage();
            } else {
                resetRecordControls();
            }
        }
    };

    /**
     * The recorder reports each part file it has closed. The model marks that part finished, and a
     * pending encode request is retried because all parts may now be complete.
     */
    private BaseRecorder.PartFinishListener partFinishListener = new BaseRecorder.PartFinishListener() {

        @Override
        public void onPartFinished(String partPath) {
            if (mediaObject != null) {
                mediaObject.finishPart(partPath);
            }
            tryEncode();
        }
    };

    /**
     * Returns every control to the idle state: timer and guide refreshed, blink stopped, the
     * record button showing its start colour with no icon, and the camera, progress and delete
     * controls enabled.
     */
    private void resetRecordControls() {
        updateTimeText();
        updateGuideStatus();
        recordingView.clearAnimation();
        recordControlButton.setContentDrawable(null);
        recordControlButton.setColor(getResources().getColor(R.color.yf_record_start_bg));
        recordControlButton.setEnabled(true);
        frontCameraMenuItem.setEnabled(true);
        progressBar.setEnabled(true);
        deleteButton.setEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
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
        resumed = true;
        // An encode asked for before the pause is dropped here, so a part finishing later will not
        // start concatenation by itself.
        encodeRequested = false;
        startPreview();
        FileUtils.deleteFile(pendingDeletePath);
        pendingDeletePath = null;
    }

    /**
     * Both previewing and recorderPrepared are needed. This method only enables the button; the
     * preview-stop and camera-switch paths disable it.
     */
    private void updateRecordEnabled() {
        Log.d(TAG, "try2EnableRecordController isPreviewing=" + previewing
                + ",isRecorderPrepared=" + recorderPrepared);
        if (previewing && recorderPrepared) {
            recordControlButton.setEnabled(true);
        }
    }

    /**
     * Rebuilds the progress bar from the model's parts. Each part becomes one block of its
     * duration, and a null list clears the bar when there are no parts.
     */
    private void refreshProgressBlocks() {
        try {
            List<MediaObject.MediaPart> parts = mediaObject != null ? mediaObject.getMediaParts() : null;
            List<CircleBlockProgressBar.Block> blocks = null;
            if (parts != null && parts.size() > 0) {
                blocks = new ArrayList<>(parts.size());
                for (MediaObject.MediaPart part : parts) {
                    // A part marked by the first delete tap gets flag 1, which the progress bar
                    // draws differently so the user sees what the next tap will delete.
                    blocks.add(new CircleBlockProgressBar.Block(part.getDuration(), part.remove ? 1 : 0));
                }
            }
            progressBar.setBlockProgress(blocks);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The timer is hidden while the total is zero and otherwise shows the formatted total of all
     * parts.
     */
    private void updateTimeText() {
        int duration = mediaObject != null ? mediaObject.getDuration() : 0;
        Log.d(TAG, "updateTimeText duration=" + duration);
        timerText
                .setVisibility(duration == 0 ? View.INVISIBLE : View.VISIBLE);
        timerText.setText(RecorderUtils.formatDuration(duration));
    }

    /**
     * Any part being recorded is stopped, and the button is disabled so no new part starts while
     * paused. The preview is stopped and resumed is cleared, so startPreview waits for the next
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        Log.d(TAG, "onPause ");
        cameraPreview.pause();
        stopRecording();
        recordControlButton.setEnabled(false);
        fadeInBlur();
        stopPreview();
        resumed = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    /**
     * Pending timer, auto-encode and delayed runnables are removed, concat callbacks are detached,
     * and the recorder is released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy this: " + this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        encodeManager.setListener(null);
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
    }

    /**
     * Writes nothing to outState and does not call the superclass.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Implemented by the host. onImport is called from the import button, and onRecordComplete
     * receives the joined file path and the source type from toVideoSourceType.
     */
    public interface RecordListener {
        void onImport();

        void onRecordComplete(String mediaPath, int srcType, Bundle params);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
    }

    private void showAudioFailedDialog() {
        DialogHelper.DialogParams dialogParams = new DialogHelper.DialogParams();
        dialogParams
                .setMessage(
                        getString(R.string.yf_rc_record_audio_failed))
                .setPositiveText(getString(R.string.i_know))
                .setDismissOnClick(true);
        try {
            DialogHelper.create(getActivity(), dialogParams);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks storage and, before Android M, audio permission. It then reserves the recorder with
     * startingRecord and opens a new part whose file the recorder writes. Each early return calls
     * resetRecordControls, because the record button was disabled when tapped.
     */
    private void startRecord() {
        Log.e(TAG, "startRecord mMediaObject: " + mediaObject + " mStartingRecord: "
                + startingRecord + " mStopingRecord: " + stoppingRecord);
        checkStorageSpace();
        // Before M the runtime permission model does not apply, so the app-op mode is checked
        // first and a direct audio probe is the fallback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // app-op 27: record audio; 0 allowed, 1 ignored
            int grant = PermissionUtil.checkPermissionMode(getActivity(), 27);
            if (grant > -1) {
                if (grant == 0) {
                    storagePermissionChecked = true;
                } else if (grant == 1) {
                    showAudioFailedDialog();
                    resetRecordControls();
                    return;
                }
            }
            // The audio probe runs once; after it succeeds, storagePermissionChecked skips it on
            // later parts.
            if (!storagePermissionChecked) {
                if (!RecorderUtils.isAudioPermissionGranted()) {
                    showAudioFailedDialog();
                    resetRecordControls();
                    return;
                } else {
                    storagePermissionChecked = true;
                }
            }
        }
        // This hard limit blocks starting a part, unlike the 50 MiB warning above.
        if (FileUtils.getAvailableSpace() <= MIN_BURST_FREE_SPACE_BYTES) {
            try {
                ToastUtil.createToast(getActivity(), R.string.yf_burst_store_enough, Toast.LENGTH_LONG);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            resetRecordControls();
            return;
        }

        // A start is allowed only when no part is recording, starting or stopping. Otherwise the
        // controls are reset so the disabled record button comes back.
        if (!recording && !startingRecord && !stoppingRecord && mediaObject != null) {
            recordStarted = true;
            statEvent.setOtpt("1");
            progressBar.setEnabled(false);
            deleteButton.setEnabled(false);
            okButton.setEnabled(false);
            frontCameraMenuItem.setEnabled(false);
            // startingRecord stays true until onRecordStarted or onRecordError clears it, which
            // keeps later taps out until the recorder answers.
            startingRecord = true;
            // The new part becomes the current part that onRecordStarted, the delete button and
            // onRecordError act on.
            MediaObject.MediaPart part = mediaObject.createMediaPart(0);
            mediaRecorder.startPart(part.mediaPath);
            showDeleteButton();
        } else {
            resetRecordControls();
        }
    }

    /**
     * Shows the award text once per fragment instance and posts its dismissal after
     * BURST_PROMPT_DELAY_MS on the handler.
     */
    private void showBurstAwardPrompt() {
        if (!burstPromptShown) {
            Log.d(TAG, "showBurstAwardPrompt");
            burstPromptShown = true;
        } else {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.yf_tv_show_top);
        burstAwardText.startAnimation(animation);
        burstAwardText.setVisibility(View.VISIBLE);

        // Needs handler already created, which onViewCreated guarantees by creating it just before
        // this call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissBurstPrompt();
            }
        }, BURST_PROMPT_DELAY_MS);
    }

    /**
     * Ignored while focusing or when the same prompt id was the last one shown. The text is set
     * even when the view is already visible, but the animation and lastPromptResId change only
     * when it was hidden.
     */
    private void showPrompt(int resId) {
        if (!promptEnabled) {
            return;
        }
        if (resId == lastPromptResId) {
            return;
        }
        promptText.setText(resId);
        if (promptText.getVisibility() != View.VISIBLE) {
            promptText.startAnimation(showPromptAnim);
            promptText.setVisibility(View.VISIBLE);
            lastPromptResId = resId;
        }
    }

    /**
     * Resetting lastPromptResId to -1 allows the same prompt to be shown again after a hide.
     */
    private void hidePrompt() {
        if (promptText.getVisibility() == View.VISIBLE) {
            promptText.startAnimation(hidePromptAnim);
            promptText.setVisibility(View.INVISIBLE);
        }
        lastPromptResId = -1;
    }

    /**
     * Always consumes back; finishRecord decides whether to exit directly or ask first.
     */
    @Override
    public boolean onBackPressed() {
        Log.d(TAG, "onBackPressed");
        finishRecord();
        return true;
    }

    /**
     * Stops any current part, then decides how to leave. With no recording, the page exits or a
     * one-time dialog appears. With recorded time, the user confirms that the parts should be
     * discarded.
     */
    private void finishRecord() {
        try {
            Log.d(TAG, "finishRecord");
            if (recording) {
                stopRecording();
            }
            // A total of 1 ms or less counts as nothing recorded.
            if (mediaObject == null || mediaObject.getDuration() <= 1) {
                // Caller 4 sees the topic dialog at most once per day: the stored time is compared
                // with today and updated before the dialog is shown.
                if (4 == recordCaller &&
                        !TimeUtils.isToday(SettingHelper.getShowRecordGuide2Topic(getContext()))) {
                    SettingHelper.setShowRecordGuide2Topic(getContext(), System.currentTimeMillis());
                    DialogHelper.DialogParams dialogParams = new DialogHelper.DialogParams();
                    dialogParams
                            .setIconRes(R.drawable.yf_img_rc_2_topic)
                            .setTitle(getString(R.string.yf_rc_2_topic_title))
                            .setRecommendText(getString(R.string.yf_rc_2_topic_go))
                            .setNegativeText(getString(R.string.yf_rc_2_topic_quit))
                            .setDismissOnClick(true)
                            .setPositiveListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == R.id.btn_negative) {
                                        statEvent.setOtpt("3");
                                        discardAndExit();
                                    } else if (which == R.id.btn_recommend) {
                                        statEvent.setOtpt("4");
                                        gotoTopVideo();
                                    }
                                }
                            });
                    try {
                        DialogHelper.create(getActivity(), dialogParams);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {
                    statEvent.setOtpt("0");
                    discardAndExit();
                }
            } else {
                // The negative button carries the "yes" text and the positive button "no", so only
                // the negative choice discards the parts and exits.
                DialogHelper.DialogParams dialogParams = new DialogHelper.DialogParams();
                dialogParams
                        .setMessage(getString(R.string.yf_rc_exit_dialog_msg))
                        .setNegativeText(
                                getString(R.string.yes))
                        .setPositiveText(
                                getString(R.string.no))
                        .setDismissOnClick(true)
                        .setPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == R.id.btn_negative) {
                                    statEvent.setOtpt("0");
                                    discardAndExit();
                                }
                            }
                        });
                try {
                    DialogHelper.create(getActivity(), dialogParams);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the exit statistics, deletes the parts and finishes the host, then opens
     * TopVideoActivity on tab 1, sub-tab 1.
     */
    private void gotoTopVideo() {
        if (recordStarted) {
            statEvent.setRecd("0");
        }
        statEvent.setResult("0");
        statEvent.trigger(getContext());

        deleteMediaObject();

        Intent intent = new Intent(getContext(), TopVideoActivity.class);
        intent.putExtra("tab_index", 1);
        intent.putExtra("sub_tab_index", 1);
        startActivity(intent);
    }

    /**
     * The statistic records "0" only if a part was ever started. The model's files are deleted and
     * the host finished, and the joined output file is deleted as well.
     */
    private void discardAndExit() {
        if (recordStarted) {
            statEvent.setRecd("0");
        }
        statEvent.setResult("0");
        statEvent.trigger(getContext());
        deleteMediaObject();
        if (mediaObject != null) {
            FileUtils.deleteFile(mediaObject.getOutputVideoPath());
        }
    }

    private void deleteMediaObject() {
        if (mediaObject != null) {
            mediaObject.delete();
        }
        exitPage();
    }

    /**
     * Timer messages are cleared and the stopping flag set before the recorder is asked, so no
     * refresh runs after the stop request.
     */
    private void stopRecording() {
        markRecordStopping();
        mediaRecorder.stopRecording();
    }

    /**
     * Sets stoppingRecord only when a part is actually recording and not still starting; a stop
     * during start leaves the flags for the recorder callbacks to settle.
     */
    private void markRecordStopping() {
        Log.e(TAG, "stopRecord mStartingRecord: " + startingRecord + " mStopingRecord: "
                + stoppingRecord);
        handler.removeMessages(MSG_UPDATE_TIMER);
        handler.removeMessages(MSG_AUTO_ENCODE);
        Log.i(TAG, "mStartingRecord : " + startingRecord);
        if (!startingRecord && recording) {
            stoppingRecord = true;
        }
    }

    /**
     * Handles OK, delete and import. Any button except delete first cancels a pending deletion
     * mark.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.record_delete) {
            clearPartRemoveFlag();
        }
        if (id == R.id.record_ok) {
            // The pending auto-stop message is removed so a manual encode and the timed one cannot
            // both run.
            handler.removeMessages(MSG_AUTO_ENCODE);
            startEncode();
        } else if (id == R.id.record_delete) {
            if (mediaObject != null) {
                MediaObject.MediaPart part = mediaObject.getCurrentPart();
                if (part != null) {
                    Log.i(TAG, "part.remove=" + part.remove);
                    // Deleting takes two taps. The first sets part.remove and colours the delete
                    // button with the block's colour. The second removes the part and its file and
                    // restores the arrow icon.
                    if (part.remove) {
                        part.remove = false;
                        mediaRecorder.deletePartFile(part.mediaPath);
                        mediaObject.removePart(part);
                        refreshProgressBlocks();
                        deleteButton.setContentDrawable(getResources().getDrawable(
                                R.drawable.yf_btn_rc_delete_arrow));
                        deleteButton.setColor(getResources().getColor(R.color.yf_record_option_bg));
                    } else {
                        part.remove = true;
                        refreshProgressBlocks();
                        int color = progressBar.getCurrBlockColor();
                        deleteButton.setContentDrawable(getResources().getDrawable(
                                R.drawable.yf_btn_rc_delete));
                        deleteButton.setColor(color);
                    }
                }
                updateTimeText();
                updateGuideStatus();
            }
        } else if (id == R.id.record_import) {
            importVideo();
        }
    }

    /**
     * Import is refused at the same 16 KiB limit as recording. Otherwise the statistics are marked
     * for import and the host's onImport is called.
     */
    private void importVideo() {
        if (FileUtils.getAvailableSpace() <= MIN_BURST_FREE_SPACE_BYTES) {
            try {
                ToastUtil.createToast(getActivity(), R.string.yf_burst_store_enough, Toast.LENGTH_LONG);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            statEvent.setOtpt("2");
            statEvent.setRecd("");
            if (recordListener != null) {
                recordListener.onImport();
            }
        }
    }

    /**
     * Cancels any previous timeout and shows the blocking encoding dialog. It records the request
     * so tryEncode can start now or after the last part finishes.
     */
    private void startEncode() {
        Log.d(TAG, "startEncode ");
        if (mediaObject != null) {
            if (encodeTimer != null) {
                encodeTimer.cancel();
            }
            showEncodingDialog();
            encodeRequested = true;
            tryEncode();
        }
    }

    /**
     * Starts concatenation only when an encode has been requested and every part is finished.
     * Called from startEncode and again from each onPartFinished, so the request goes out exactly
     * once when both conditions meet.
     */
    private void tryEncode() {
        if (encodeRequested && mediaObject.isFinished()) {
            encodeRequested = false;
            String srcPath = mediaObject.getMediaPartPath(recorderConfig.getRecorderType());
            String outputPath = mediaObject.getOutputVideoPath();
            Log.d(TAG, "startEncode srcPath: " + srcPath + " dirPath: " + outputPath);
            encodeManager.concat(srcPath, outputPath);
            // The timer thread posts to the main-thread handler, so the timeout failure runs in
            // the same thread as the other UI code.
            encodeTimer = new Timer();
            encodeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onConcatFinished(false);
                        }
                    });
                }
            }, ENCODE_TIMEOUT_MS);
        }
    }

    private boolean isTopicCaller() {
        return recordCaller == -120;
    }

    /**
     * Resets the delete button colour in every case. It returns true only when the current part
     * had been marked for removal and the mark was cleared.
     */
    private boolean clearPartRemoveFlag() {
        deleteButton.setColor(getResources().getColor(R.color.yf_record_option_bg));
        if (mediaObject != null) {
            MediaObject.MediaPart part = mediaObject.getCurrentPart();
            if (part != null && part.remove) {
                part.remove = false;
                if (progressBar != null) {
                    refreshProgressBlocks();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The import button stays hidden for caller -120 even when no parts remain.
     */
    private void showImportButton() {
        deleteButton.setVisibility(View.GONE);
        if (recordCaller != -120) {
            importButton.setVisibility(View.VISIBLE);
        }
    }

    private void showDeleteButton() {
        importButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Updates the OK button, the delete or import button and the guide prompt from the total
     * duration. At or above minDurationMs, successive calls show "next", then "change preview"
     * (API 18 and up; older versions skip it), then "next" once more, and then nothing. Below
     * minDurationMs the flags reset and the start or min-duration prompt is shown.
     */
    private void updateGuideStatus() {
        if (mediaObject == null) {
            return;
        }
        int duration = mediaObject.getDuration();
        Log.i(TAG, "checkStatus duration : " + duration);
        if (duration >= minDurationMs) {
            showDeleteButton();
            okButton.setEnabled(true);
            okButton.setVisibility(View.VISIBLE);
            // Third stage: both earlier prompts were shown, so "next" is shown again once and
            // guideFinalShown stops further prompts.
            if (guideChangePreviewShown && guideNextShown && !guideFinalShown) {
                showPrompt(R.string.yf_rc_guide_next);
                guideFinalShown = true;
            } else {
                if (!guideNextShown) {
                    showPrompt(R.string.yf_rc_guide_next);
                    guideNextShown = true;
                } else if (!guideChangePreviewShown) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        showPrompt(R.string.yf_rc_guide_change_previw);
                    } else {
                        guideFinalShown = true;
                    }
                    guideChangePreviewShown = true;
                }
            }
        } else {
            guideNextShown = false;
            guideChangePreviewShown = false;
            guideFinalShown = false;
            if (duration <= 0) {
                showPrompt(R.string.yf_rc_guide_start);
                showImportButton();
                okButton.setVisibility(View.INVISIBLE);
            } else {
                showPrompt(R.string.yf_rc_guide_min_duration);
                showDeleteButton();
                okButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * On success, the output path goes to the intent action for caller -120 and to gotoEdit
     * otherwise; failure shows a toast. In both cases the dialog is dismissed and the timeout
     * cancelled.
     */
    @Override
    public void onConcatFinished(boolean success) {
        if (success) {
            String dirPath = null;
            if (mediaObject != null) {
                dirPath = mediaObject.getOutputVideoPath();
            }
            Log.d(TAG, "onEncodeComplete path: " + dirPath);
            int srcType = toVideoSourceType(recorderConfig.getRecorderType());
            if (isTopicCaller()) {
                gotoNewsMaker(dirPath, toVideoSourceType(recorderConfig.getRecorderType()));
            } else {
                gotoEdit(dirPath, srcType);
            }
        } else {
            try {
                ToastUtil.createToast(getActivity(), R.string.yf_rc_encode_error, Toast.LENGTH_SHORT);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // This also runs when the timeout itself reports failure, so cancelling the timer here is
        // harmless then.
        try {
            dismissEncodingDialog();
            if (encodeTimer != null) {
                encodeTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new dialog is built only if none is showing, so repeated startEncode calls do not stack
     * dialogs. It cannot be cancelled by the user and closes only through onConcatFinished.
     */
    private void showEncodingDialog() {
        Log.d(TAG, "onEncodeStart mProgressDialog: " + encodingDialog);
        if (encodingDialog == null || !encodingDialog.isShowing()) {
            try {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                ImageView img = (ImageView) inflater.inflate(R.layout.yf_dialog_video_encoding, null);
                AnimationDrawable animationDrawable = (AnimationDrawable) img.getDrawable();
                animationDrawable.start();
                encodingDialog = new Dialog(getActivity(), R.style.TopvDialogTheme);
                encodingDialog.setContentView(img);
                encodingDialog.setCancelable(false);
                encodingDialog.show();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The field is cleared after dismissing so the next showEncodingDialog builds a fresh dialog.
     */
    private void dismissEncodingDialog() {
        if (encodingDialog != null && encodingDialog.isShowing()) {
            encodingDialog.dismiss();
            encodingDialog = null;
        }
    }

    /**
     * Launches by implicit action with the joined video path and the source type; a failed launch
     * is only printed.
     */
    private void gotoNewsMaker(String videoPath, int recordType) {
        try {
            Intent intent = new Intent("com.dravilix.topvideo.ACTION_NEWS_MAKER");
            intent.putExtra("video_path", videoPath);
            intent.putExtra("record_type", recordType);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the path is empty or no listener is set. The statistic records "1" for a
     * single part and "2" for several.
     */
    private void gotoEdit(String srcPath, int videoSourceType) {
        Log.d(TAG, "gotoEdit path=" + srcPath + " videoSourceType=" + videoSourceType);
        if (!TextUtils.isEmpty(srcPath) && recordListener != null) {
            if (mediaObject != null) {
                if (mediaObject.getMediaParts().size() == 1) {
                    statEvent.setRecd("1");
                } else if (mediaObject.getMediaParts().size() > 1) {
                    statEvent.setRecd("2");
                }
            }
            recordListener.onRecordComplete(srcPath, videoSourceType, null);
        }
    }

    /**
     * Maps recorder type to source type: 0 to 2, 1 to 3, 2 to 4, and any other value to 0.
     */
    private static int toVideoSourceType(int recorderType) {
        int result = 0;

        switch (recorderType) {
            case 0:
                result = 2;
                break;
            case 1:
                result = 3;
                break;
            case 2:
                result = 4;
                break;
        }
        return result;
    }

    /**
     * Created in onViewCreated on the main thread, so its messages run on that thread alongside
     * the view code.
     */
    private class RecordHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_TIMER: {
                    refreshProgressBlocks();
                    updateTimeText();
                    // Example: with guideMinDurationMs 8000, the min-duration prompt stays until
                    // the total passes 8000 ms and then hides.
                    boolean startShow = mediaObject != null && mediaObject.getDuration() > guideMinDurationMs;
                    if (!startShow) {
                        showPrompt(R.string.yf_rc_guide_min_duration);
                    } else {
                        hidePrompt();
                    }
                    // Reposts itself every 30 ms; only markRecordStopping or onDestroy stops the
                    // loop.
                    sendEmptyMessageDelayed(MSG_UPDATE_TIMER, 30L);
                    break;
                }
                // Fired when the remaining recordable time has passed. The part is stopped with
                // autoEncode set, so onRecordStopped starts the encode, and OK is disabled
                // meanwhile.
                case MSG_AUTO_ENCODE: {
                    autoEncode = true;
                    okButton.setEnabled(false);
                    stopRecording();
                    break;
                }
            }
        }
    }
}
