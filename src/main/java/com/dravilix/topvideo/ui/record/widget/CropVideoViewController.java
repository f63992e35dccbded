/*
 * Drives a looping preview of a clip on a MediaPlayerView, with a cover view that holds a bottom
 * control panel, a play button, a seek bar and a mini progress bar. Touches go through a
 * GestureDetector, and a single tap shows or hides the panel. The constructor reads a JSON
 * recorder config for optional tail and watermark logo settings, and startPlayback passes them to
 * the player scaled to the output size. setRange limits playback to a start/end window, and every
 * position shown is relative to that start, with WATERMARK_DURATION added for the tail. Player
 * callbacks set isPlaying and the button icon and start or stop a repeating progress task, while a
 * delayed task hides the panel. setVideoSize should come before setVideoPlayBean, because playback
 * starts there and reads the stored size.
 */
package com.dravilix.topvideo.ui.record.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.widget.SimpleProgressBar;
import com.dravilix.player.core.MediaPlayerListener;
import com.dravilix.player.widget.MediaPlayerView;
import com.dravilix.recorder.util.RecorderUtils;
import com.dravilix.recorder.core.config.FactoryRecorderConfig;
import com.dravilix.recorder.core.config.WaterMarkConfig;
import com.dravilix.recorder.core.config.RecorderConstants;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.controller.ScheduleTaskHelper;

import java.io.File;

public class CropVideoViewController implements GestureDetector.OnGestureListener,
        View.OnClickListener,View.OnTouchListener,Animation.AnimationListener,
        SeekBar.OnSeekBarChangeListener,MediaPlayerListener,ScheduleTaskHelper.TaskListener{
    public static final String TAG = "CropVideoViewController";
    /**
     * Tail logo length, passed to setPreviewTail and added to the seek bar maximum so the bar
     * reaches its end only after the tail has played.
     */
    public static final long WATERMARK_DURATION = 1000l;
    /**
     * Task ids handed to ScheduleTaskHelper and dispatched in onTask: progress refresh and panel
     * auto-hide.
     */
    protected static final int MSG_PROGRESS = 1;
    protected static final int MSG_HIDE = 2;
    /**
     * Repeat period of MSG_PROGRESS and delay before MSG_HIDE, both passed straight to the
     * scheduler.
     */
    protected static int progressInterval = 1 * 1000;
    protected static int hideDelay = 5 * 1000;
    private int videoWidth;
    private int videoHeight;
    private Context context;
    private MediaPlayerView playerView;
    private View controlPanel;
    private ImageButton playButton;
    private SimpleProgressBar miniProgressBar;
    private SeekBar seekBar;
    private TextView durationText;
    private TextView positionText;
    private ScheduleTaskHelper progressTimer;
    private Animation hideAnimation;
    private Animation showAnimation;
    private GestureDetector gestureDetector;
    /**
     * Window set by setRange; the seek bar, labels and seeking all work in positions relative to
     * startPos.
     */
    private long startPos;
    private long endPos;
    private int cropType;
    private int flipType;
    /**
     * Set only by the onPlayed and onPaused callbacks, so it follows what the player reports
     * rather than button clicks.
     */
    private boolean isPlaying = false;
    private boolean hasStarted = false;
    /**
     * Steps by 270 modulo 360 on each rotation, giving 0, 270, 180, 90 and back to 0.
     */
    private int rotateAngle = 0;
    private WaterMarkConfig tailLogo = null;
    private WaterMarkConfig watermarkLogo = null;
    private RotationListener listener;
    /**
     * Cleared in the constructor when no external files dir exists; it blocks playback in
     * setVideoPlayBean and is reported in setListener.
     */
    private boolean hasExternalStorage = true;
    private String videoPath;
    /**
     * Upper bound handed to RecorderUtils.scaleSize when computing the output display size.
     */
    private int maxSize = 480;

    public CropVideoViewController(Context context, MediaPlayerView videoPlayer) {
        this.context = context;
        this.playerView = videoPlayer;
        this.playerView.setMediaPlayerListener(this);
        View coverView = createControlView();
        playerView.setCoverView(coverView);
        progressTimer = new ScheduleTaskHelper(this);
        // If the file cannot be parsed into a config, both logos stay null and startPlayback skips
        // display params and logos entirely.
        String factoryJson = FileUtils.readFileText(this.context, RecorderConstants.RECORDER_CONFIG_PATH);
        Log.d(TAG, "prepareThemeRes factoryConfig=" + factoryJson);
        FactoryRecorderConfig factoryConfig = JacksonUtils.shareJacksonUtils().parseJson2Obj(factoryJson, FactoryRecorderConfig.class);
        if(factoryConfig != null) {//准备水印配置文件列表
            WaterMarkConfig tailConfig = factoryConfig.tailLogoConfig;
            if (tailConfig != null) {//片尾
                tailLogo = tailConfig;
                // The path is written onto the parsed config object itself, resolved from its
                // fileName.
                tailLogo.path = RecorderUtils.getRecorderFilePath(context, tailConfig.fileName);
                Log.d(TAG, "tailLogo = " + tailConfig.toString());
            }
            WaterMarkConfig watermarkLogoConfig = factoryConfig.waterMarkConfig;
            if (watermarkLogoConfig != null) {//logo
                watermarkLogo = watermarkLogoConfig;
                watermarkLogo.path = RecorderUtils.getRecorderFilePath(context, watermarkLogoConfig.fileName);
                Log.d(TAG, "Logo = " + watermarkLogoConfig.toString());
            }
        }
        // getExternalFilesDir returns null when shared storage is unavailable; no listener exists
        // yet, so the result is kept for setListener to report.
        File externalRoot = this.context.getExternalFilesDir(null);
        if(externalRoot == null){
            hasExternalStorage = false;
        }
    }

    private View createControlView(){
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.yf_tv_hide_bottom);
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.yf_tv_show_bottom);
        // Only the hide animation is listened to, so onAnimationEnd can reveal the mini bar once
        // the panel has slid away.
        hideAnimation.setAnimationListener(this);
        View coverView = LayoutInflater.from(context).inflate(R.layout.yf_sub_controlview_crop_video, null);
        playButton = (ImageButton) coverView.findViewById(R.id.yf_mp_btn_play);
        miniProgressBar = (SimpleProgressBar) coverView.findViewById(R.id.yf_simple_play_progress);
        controlPanel = coverView.findViewById(R.id.yf_tv_bottomPanel);
        seekBar = (SeekBar) controlPanel.findViewById(R.id.yf_play_progress);
        durationText = (TextView) controlPanel.findViewById(R.id.yf_mp_txt_duration);
        positionText = (TextView) controlPanel.findViewById(R.id.yf_mp_txt_position);
        coverView.findViewById(R.id.rotate).setOnClickListener(this);
        playButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(this);
        gestureDetector = new GestureDetector(context, this);
        // Every touch on the cover view is forwarded to the gesture detector in onTouch.
        coverView.setOnTouchListener(this);
        return coverView;
    }

    /**
     * Reports missing storage at registration, since the check ran earlier in the constructor;
     * passing null while storage is missing throws a NullPointerException.
     */
    public void setListener(RotationListener listener) {
        this.listener = listener;
        if(!hasExternalStorage){
            this.listener.onStorageUnavailable();
        }
    }

    /**
     * Only affects later startPlayback calls, including the restart done by rotateVideo.
     */
    public void setMaxSize(int maxSize){
        this.maxSize = maxSize;
    }

    /**
     * playBean must be non-null; without external storage the path and types are stored but
     * playback never starts.
     */
    public void setVideoPlayBean(VideoPlayBean playBean){
        Log.d(TAG, "setVideoPlayBean playBean: " + playBean);
        this.videoPath = playBean.path;
        this.cropType = playBean.cropType;
        this.flipType = playBean.flipType;
        if(hasExternalStorage){
            startPlayback(videoPath,cropType,playBean.flipType);
        }
    }

    public void setVideoSize(int videoWidth,int videoHeight){
        this.videoHeight = videoHeight;
        this.videoWidth = videoWidth;
    }

    /**
     * Sets the source and flip, and then, only when a tail logo is configured, the crop display
     * size and the logo positions, before starting; a watermark without a tail logo is never
     * applied.
     */
    private void startPlayback(String videoPath,int cropType,int flipType){
        Log.d(TAG, "setToPlay path: " + " cropType: " + cropType+" flipType: "+flipType);
        playerView.setVideoPath(videoPath);
        playerView.setVideoFlipType(flipType);
        if (tailLogo != null) {
            // Scales the stored source size to fit maxSize for the given flip and crop; index 0 is
            // the width and index 1 is the height, and both logos are placed within that size.
            int[] newSize = RecorderUtils.scaleSize(new int[]{videoWidth, videoHeight}, maxSize, flipType, cropType);
            int outWidth = newSize[0];
            int outHeight = newSize[1];
            Log.d(TAG,"play  width:" + outWidth + ",height:" + outHeight);
            playerView.setDisplayParams(cropType, outWidth, outHeight);
            if (watermarkLogo != null) {
                int x = watermarkLogo.getWaterMarkX(outWidth);
                int y = watermarkLogo.getWaterMarkY(outHeight);
                playerView.setPreviewPath(watermarkLogo.path, x, y);
            }
            int tailX = tailLogo.getWaterMarkX(outWidth);
            int tailY = tailLogo.getWaterMarkY(outHeight);
            playerView.setPreviewTail(tailLogo.path, WATERMARK_DURATION, tailX, tailY);
        }
        playerView.start();
    }

    public void pause() {
        Log.d(TAG, "pause mPlaying: " + isPlaying+" mStartPlayed:"+hasStarted);
        playerView.pause();
    }

    public void resume() {
        Log.d(TAG, "pause mPlaying: " + isPlaying + " mStartPlayed:" + hasStarted);

        playerView.start();
    }

    public void release(){
        playerView.suspend();
    }

    public void stop(){
        playerView.resume();
    }

    public void reset(){
        playerView.stop();
        progressTimer.cancelAll();
    }

    /**
     * Acts only when the panel is hidden: it refreshes the labels at once, schedules auto-hide
     * after hideDelay, and restarts the progress task only while playing.
     */
    public void showControls(boolean showAnim){
        Log.d(TAG, "showControlView getVisibility: " + controlPanel.getVisibility()+" anim: "+showAnim);
        if(controlPanel.getVisibility() != View.VISIBLE){
            if (showAnim) {
                Log.d(TAG, "showControlView startShow ");
                controlPanel.startAnimation(showAnimation);
            }
            controlPanel.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            miniProgressBar.setVisibility(View.GONE);
            updateProgress();
            startTimer(MSG_HIDE, hideDelay);
            if(isPlaying) {
                restartTimer(MSG_PROGRESS, progressInterval);
            }
        }

    }

    /**
     * Does not cancel MSG_PROGRESS, so progress updates keep feeding the mini bar while the panel
     * is hidden; with animation, the mini bar appears in onAnimationEnd, otherwise at once.
     */
    public void hideControls(boolean showAnim){
        Log.d(TAG, "hideControlView getVisibility: " + controlPanel.getVisibility());
        if(controlPanel.getVisibility() ==  View.VISIBLE){
            controlPanel.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.GONE);
            if (showAnim) {
                Log.d(TAG, "hideControlView startHide ");
                controlPanel.startAnimation(hideAnimation);
            } else {
                miniProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Invalid ranges are ignored silently. Example: start 2000 and end 7000 give a seek bar max of
     * 6000 (5000 plus the 1000 tail) and position 0, and the decoder is pointed at 2000.
     */
    public void setRange(long start,long end){
        Log.d(TAG, "setStartPos startPos: " + start+" endPos: "+end);
        if (start >= 0 && end >= start) {
            playerView.setBufferRange(start, end);
            playerView.setDecodeMode((int) start);
            updateSeekBar((int) (end - start), 0);
            this.startPos = start;
            this.endPos = end;
        }
    }

    private void updateSeekBar(int duration,int position){
        // A player position before startPos yields a negative relative position, which is shown as
        // 0.
        if (position < 0) {
            position = 0;
        }
        int durationWithTail = duration + (int) WATERMARK_DURATION; //片尾时长计入，进度条走到最后
        seekBar.setProgress(position);
        seekBar.setMax(durationWithTail);

        miniProgressBar.setProgress(position);
        miniProgressBar.setMax(durationWithTail);

        durationText.setText(StringUtils.formatDuration(durationWithTail));
        positionText.setText(StringUtils.formatDuration(position));
    }

    /**
     * Example: with the player at 4500 and startPos 2000, the shown position is 2500; with endPos
     * 7000, the duration is 5000 and the bar max is 6000.
     */
    private void updateProgress(){
        Log.d(TAG, "updateProgress  mStartPos: " + startPos+" mEndPos: "+endPos);
        int currentPosition = playerView.getCurrentPosition();
        int realProgress = currentPosition - (int) startPos; //当前进度(相对于拖拽);
        Log.d(TAG, "updateProgress getCurrentPosition: " + currentPosition + " realProgress: " + realProgress);
        int duration = (int) (this.endPos - this.startPos); //总时长
        updateSeekBar(duration, realProgress);
    }

    /**
     * Relies on isPlaying from the callbacks; the icon and flag change only when the player
     * reports onPlayed or onPaused.
     */
    private void togglePlay(){
        Log.d(TAG, "clickPlay mPlaying: " + isPlaying+" mStartPos: "+startPos);
        if(this.isPlaying) {
            playerView.pause();
        } else {
            playerView.start();
        }
    }

    /**
     * Ignored unless playing. It stops the player, restarts with the next flip type, reapplies the
     * stored range to the new playback, and then notifies the listener.
     */
    private void rotateVideo(){
        if(!playerView.isPlaying()){
            Log.d(TAG, "mVideoPlayerView.isPlaying()");
            return;
        }
        flipType = nextFlipType();
        Log.d(TAG, "clickRotate  nextFlipType: " + flipType + " mRotateAngle: " + rotateAngle+" mStartPos: "+startPos+" mEndPos: "+endPos);
        this.rotateAngle = (rotateAngle+270)%360;
        Log.d(TAG, "clickRotate  mRotateAngle: " + rotateAngle);
        playerView.stop();
        startPlayback(videoPath, cropType, flipType);
        setRange(startPos, endPos);
        if (listener != null) {
            listener.onRotationChanged(flipType,rotateAngle);
        }
    }

    /**
     * Maps the player's default rotation 0 to 2, 2 to 12 and 12 to 1; any other value, 1 included,
     * gives 0.
     */
    private int nextFlipType(){
        int flipType = 0;
        int front = playerView.getDefaultRotation();
        Log.d(TAG, "nextFlipType defaultRotation: " + front);
        switch (front) {
            case 0:
                flipType = 2;
                break;
            case 2:
                flipType = 12;
                break;
            case 12:
                flipType = 1;
                break;
        }
        return flipType;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rotate:
                rotateVideo();
                break;
            case R.id.yf_mp_btn_play:
                togglePlay();
                break;
        }
    }

    @Override
    public void onRenderStart() {

    }

    @Override
    public void onBufferStart() {
    }

    @Override
    public void onBufferUpdate(int percent) {

    }

    @Override
    public void onBufferEnd(int percent) {

    }

    @Override
    public void onVideoSizeChange(int width, int height) {

    }

    /**
     * Restarting on completion makes the preview loop.
     */
    @Override
    public void onCompleted() {
        playerView.start();
    }

    @Override
    public void onError(int error) {
        Log.d(TAG, "onError errorCode: " + error);
    }

    /**
     * hasStarted is only read in log lines.
     */
    @Override
    public void onPrepared() {
        Log.d(TAG, "onPrepared");
        this.hasStarted = true;
    }

    private void startTimer(int taskId, int delay){
        progressTimer.scheduleDelayed(taskId, delay);
    }

    private void restartTimer(int taskId, int interval){
        progressTimer.scheduleRepeat(taskId,interval);
    }

    private void stopTimer(int taskId){
        progressTimer.cancel(taskId);
    }

    /**
     * Starts the repeating progress task even when the panel is hidden, which keeps the mini bar
     * moving.
     */
    @Override
    public void onPlayed() {
        Log.d(TAG, "onPlayed");
        restartTimer(MSG_PROGRESS, progressInterval);
        this.isPlaying = true;
        playButton.setImageResource(R.drawable.yf_btn_pause);
    }

    @Override
    public void onPaused() {
        Log.d(TAG, "onPaused");
        stopTimer(MSG_PROGRESS);
        this.isPlaying = false;
        playButton.setImageResource(R.drawable.yf_btn_play);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Auto-hide is cancelled while the user drags so the panel stays visible.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        stopTimer(MSG_HIDE);
    }

    /**
     * Converts the relative bar value back to an absolute position: progress 1500 with startPos
     * 2000 gives setDecodeMode(3500); auto-hide is rescheduled first.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        startTimer(MSG_HIDE, hideDelay);
        int progress = seekBar.getProgress();
        Log.d(TAG, "onStopTrackingTouch mStartPos: " + startPos + " mEndPos: " + endPos + " progress: " + progress);
        playerView.setDecodeMode(progress + (int) this.startPos);
    }

    /**
     * Runs for tasks scheduled through progressTimer, with ids MSG_PROGRESS and MSG_HIDE.
     */
    @Override
    public void onTask(int taskId) {
        switch (taskId){
            case MSG_PROGRESS:
                updateProgress();
                break;
            case MSG_HIDE:
                hideControls(true);
                break;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if(animation.equals(hideAnimation)){
            miniProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Returning true here lets GestureDetector go on to deliver onSingleTapUp for the same
     * gesture.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Each tap toggles the panel with animation, based on the panel's current visibility.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        boolean showing = isControlShowing();
        Log.d(TAG, "onSingleTap mShowing： " + showing);
        if(showing) {
            hideControls(true);
        } else {
            showControls(true);
        }
        return true;
    }

    private boolean isControlShowing(){
        return controlPanel.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Implemented by the host to learn that storage is missing and to receive the new flip type
     * and angle after each rotation.
     */
    public static interface RotationListener {
        void onStorageUnavailable();
        void onRotationChanged(int flipType,int rotateAngle);
    }
}
