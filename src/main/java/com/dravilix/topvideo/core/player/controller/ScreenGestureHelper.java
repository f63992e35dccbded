package com.dravilix.topvideo.core.player.controller;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.core.player.PlayerSettings;
import com.dravilix.topvideo.ui.player.widget.GestureDetectorHelper;

public class ScreenGestureHelper extends GestureDetectorHelper.GestureBase implements
        ScheduleTaskHelper.TaskListener {

    private static final String TAG = "ScreenGestureHelper";

    private static final int TYPE_BRIGHTNESS = 3;

    private static final int TYPE_VOLUME = 4;

    private static final int TYPE_POSITION = 5;

    private static final int MAX_BRIGHTNESS_PERCENT = 100;

    private static final int VOLUME_STEPS_PER_UNIT = 10;

    private static final long DOUBLE_TAP_INTERVAL_MS = 400;

    private static int HIDE_DELAY_MS = 3000;

    private AudioManager audioManager;
    private ScheduleTaskHelper scheduler;
    private GestureCallback callback;

    private int duration;
    private float brightness;
    private int volumeScaled;// 根据VOLUME_STEPS_PER_UNIT，使音量处理更顺滑
    private int maxVolumeScaled;
    private int position;
    private int maxVolume;
    private int volume;

    private Activity activity;

    private View indicatorRoot = null;
    private ProgressBar brightnessBar = null;

    private View volumeView = null;
    private ProgressBar volumeBar = null;

    private TextView timeText = null;

    private int savedBrightnessPercent = -1;
    private long lastVolumeResetTime = 0;
    private boolean autoBrightness = false;

    public interface GestureCallback {

        void seekTo(int position);

        void onSingleTap();

        void onDoubleTap();

        int getCurrentPosition();
    }

    public ScreenGestureHelper(Activity activity, View view) {
        this.activity = activity;

        scheduler = new ScheduleTaskHelper(this);

        new GestureDetectorHelper(this.activity, this, view);
    }

    public void setCallback(GestureCallback gestureCallback) {
        callback = gestureCallback;
    }

    public void bindViews(View indicatorRoot, ProgressBar brightnessBar, View volumeView,
								   ProgressBar volumeBar,  TextView timeText) {
        this.indicatorRoot = indicatorRoot;
        this.brightnessBar = brightnessBar;
        initBrightness();
        this.volumeView = volumeView;
		this.volumeBar = volumeBar;
        initVolume();
        this.timeText = timeText;

    }

    public void setDuration(int newDuration) {
        duration = newDuration;
    }

    public void release() {
        scheduler.cancelAll();
        callback = null;
    }

    private void showOnly(View only, View... toHide) {
        for (int i = 0; i < toHide.length; i++) {
            if (only == toHide[i]) {
                only.setVisibility(View.VISIBLE);
            } else {
                if (toHide[i] != null) {
                    toHide[i].setVisibility(View.GONE);
                }
            }
        }
    }


    private void initVolume() {
        audioManager = (AudioManager) activity
                .getSystemService(Context.AUDIO_SERVICE);
        volume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumeScaled = volume * VOLUME_STEPS_PER_UNIT;
		maxVolumeScaled = maxVolume * VOLUME_STEPS_PER_UNIT;
    }

    private void initChangeVolume(float f) {
        Log.d(TAG, "initChangeVolume");
        scheduler.cancel(TYPE_VOLUME);
        showOnly(volumeView, indicatorRoot, volumeView, timeText);

		if (volumeBar != null) {
			volumeBar.setMax(maxVolumeScaled);
			volumeBar.setProgress(volumeScaled);
		}
        if (f < 0) {
            long curTime = System.currentTimeMillis();
            if (curTime - lastVolumeResetTime < DOUBLE_TAP_INTERVAL_MS) {
                setVolume(0);
                volumeScaled = 0;
            } else {
                lastVolumeResetTime = curTime;
            }
        } else {
            lastVolumeResetTime = 0;
        }
		volumeBar.setProgress(volumeScaled);
    }

    private void setVolume(int newVolume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                newVolume, 0);
        volume = newVolume;
    }

    private void changeVolume(float f) {

        float progress = volumeBar.getProgress() + f * maxVolumeScaled;
        if (progress >= maxVolumeScaled) {
            progress = maxVolumeScaled;
        }
        if (progress < 0) {
            progress = 0;
        }
		volumeScaled = (int)progress;
        volumeBar.setProgress(volumeScaled);
        setVolume((int)(progress / VOLUME_STEPS_PER_UNIT));
    }

    // ///////////////////////////////////////////////////////////////////
    // / Brightness///////////
    // ///////////////////////////////////////////////////////////////////

    private void initBrightness() {
        autoBrightness = DisplayUtils.isAutoBrightness(activity);
        Log.d(TAG, "initScreenBright mAutoBrightness: "
                + autoBrightness);
        if (autoBrightness) {
            if (DisplayUtils.getSdkVersion() < Build.VERSION_CODES.FROYO) {
                DisplayUtils.stopAutoBrightness(activity);
            }
        }
        float savedBrightness = PlayerSettings.getScreenBrightness(activity);
        if (savedBrightness > 0) {
            brightness = savedBrightness;
            DisplayUtils.setBrightness(activity, brightness);
        } else {
            brightness = DisplayUtils
                    .getBrightness(activity);
        }
        savedBrightnessPercent = (int) (brightness * MAX_BRIGHTNESS_PERCENT);
    }

    private void initChangeBrightness() {
        Log.d(TAG, "initChangeBrightness");
        scheduler.cancel(TYPE_BRIGHTNESS);
        showOnly(indicatorRoot, indicatorRoot, volumeView, timeText);

        if (brightnessBar != null) {
            brightnessBar.setMax(MAX_BRIGHTNESS_PERCENT);
            brightnessBar.setProgress(savedBrightnessPercent);
        }
    }

    private void setBrightness(float newBrightness) {
        brightness = newBrightness;
        DisplayUtils.setBrightness(activity, newBrightness);
        PlayerSettings.setScreenBrightness(activity, newBrightness);
    }

    private void changeBrightness(float f) {
        float level = brightnessBar.getProgress() + f * MAX_BRIGHTNESS_PERCENT;
        if (level >= MAX_BRIGHTNESS_PERCENT) {
            level = MAX_BRIGHTNESS_PERCENT;
        }
        if (level < 0) {
            level = 0;
        }
        savedBrightnessPercent = (int) level;
        brightnessBar.setProgress(savedBrightnessPercent);
        level /= MAX_BRIGHTNESS_PERCENT;
        if (level < .1f) {
            level = .1f;
        }
        if (level > 1) {
            level = 1f;
        }
        setBrightness(level);
    }


    // ///////////////////////////////////////////////////////////////////
    // / Position///////////
    // ///////////////////////////////////////////////////////////////////

    private void initChangePosition() {
        Log.d(TAG, "initChangeProgress");
        scheduler.cancel(TYPE_POSITION);
        showOnly(timeText, indicatorRoot, volumeView, timeText);

        int curPosition = callback != null ? callback.getCurrentPosition() : 0;
        String sDuration = StringUtils.formatDuration(duration);
        timeText.setText(sDuration);
        position = curPosition;
        Log.i(TAG, "initChangePosition mDuration=" + duration);
    }

    private void changePosition(float f) {
        float offset = f * duration;
        int curProgress = (int) (position - offset);
        if (curProgress < 0) {
            position = 0;
        } else if (curProgress > duration) {
            position = duration;
        } else {
            position = curProgress;
        }
        String sDuration = StringUtils.formatDuration(position);
        timeText.setText(sDuration);
    }

    private void commitPosition() {
        if (callback != null) {
            callback.seekTo(position);
        }
        scheduler.scheduleDelayed(TYPE_POSITION, HIDE_DELAY_MS);
    }

    // ///////////////////////////////////////////////////////////////////
    // / Event///////////
    // ///////////////////////////////////////////////////////////////////

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Log.d(TAG, "onSingleTapConfirmed");
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.d(TAG, "onSingleTapUp");
        if (callback != null) {
            callback.onSingleTap();
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1,
                            MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Log.i(TAG, "onDoubleTap>>>");
        if (callback != null) {
            callback.onDoubleTap();
        }
        return true;
    }

    // 0: 开始, 1: 移动, 2: 结束
    @Override
    public void onBrightnessGesture(float start, float delta, int phase) {
        if (phase == 0) {
            initChangeBrightness();
        } else if (phase == 1) {
            changeBrightness(delta);
        } else if (phase == 2) {
            scheduler.scheduleDelayed(TYPE_BRIGHTNESS, HIDE_DELAY_MS);
        }
    }

    @Override
    public void onVolumeGesture(float start, float delta, int phase) {
        if (phase == 0) {
            initChangeVolume(start);
        } else if (phase == 1) {
            changeVolume(delta);
        } else if (phase == 2) {
            scheduler.scheduleDelayed(TYPE_VOLUME, HIDE_DELAY_MS);
        }
    }

    @Override
    public void onPositionGesture(float start, float delta, int phase) {
        if (phase == 0) {
            initChangePosition();
        } else if (phase == 1) {
            changePosition(delta);
        } else if (phase == 2) {
            commitPosition();
        }
    }

    @Override
    public void onTask(int type) {
        switch (type) {
            case TYPE_BRIGHTNESS:
                indicatorRoot.setVisibility(View.GONE);
                break;
            case TYPE_VOLUME:
                volumeView.setVisibility(View.GONE);
                break;
            case TYPE_POSITION:
                timeText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

}
