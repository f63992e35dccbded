package com.dravilix.topvideo.core.player.controller;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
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

        void seekTo(int paramInt);

        void onSingleTap();

        void onDoubleTap();

        int getCurrentPosition();
    }

    public ScreenGestureHelper(Activity activity, View view) {
        this.activity = activity;

        scheduler = new ScheduleTaskHelper(this);

        new GestureDetectorHelper(this.activity, this, view);
    }

    public void setCallback(GestureCallback paramCallback) {
        callback = paramCallback;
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

    public void setDuration(int paramInt) {
        duration = paramInt;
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

    private void setVolume(int paramInt) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                paramInt, 0);
        volume = paramInt;
    }

    private void changeVolume(float f) {

        float f2 = volumeBar.getProgress() + f * maxVolumeScaled;
        if (f2 >= maxVolumeScaled) {
            f2 = maxVolumeScaled;
        }
        if (f2 < 0) {
            f2 = 0;
        }
		volumeScaled = (int)f2;
        volumeBar.setProgress(volumeScaled);
        setVolume((int)(f2 / VOLUME_STEPS_PER_UNIT));
    }

    // ///////////////////////////////////////////////////////////////////
    // / Brightness///////////
    // ///////////////////////////////////////////////////////////////////

    private void initBrightness() {
        autoBrightness = DisplayUtils.isAutoBrightness(activity);
        Log.d(TAG, "initScreenBright mAutoBrightness: "
                + autoBrightness);
        if (autoBrightness) {
            if (DisplayUtils.getSdkVersion() < 8) {
                DisplayUtils.stopAutoBrightness(activity);
            }
        }
        float tmpFloat = PlayerSettings.getScreenBrightness(activity);
        if (tmpFloat > 0) {
            brightness = tmpFloat;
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

    private void setBrightness(float paramFloat) {
        brightness = paramFloat;
        DisplayUtils.setBrightness(activity, paramFloat);
        PlayerSettings.setScreenBrightness(activity, paramFloat);
    }

    private void changeBrightness(float f) {
        float f2 = brightnessBar.getProgress() + f * MAX_BRIGHTNESS_PERCENT;
        if (f2 >= MAX_BRIGHTNESS_PERCENT) {
            f2 = MAX_BRIGHTNESS_PERCENT;
        }
        if (f2 < 0) {
            f2 = 0;
        }
        savedBrightnessPercent = (int) f2;
        brightnessBar.setProgress(savedBrightnessPercent);
        f2 /= MAX_BRIGHTNESS_PERCENT;
        if (f2 < .1f) {
            f2 = .1f;
        }
        if (f2 > 1) {
            f2 = 1f;
        }
        setBrightness(f2);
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
        float f2 = f * duration;
        int curProgress = (int) (position - f2);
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
    public boolean onScroll(MotionEvent paramMotionEvent1,
                            MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
        return true;
    }

    @Override
    public boolean onDown(MotionEvent paramMotionEvent) {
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
    public void onGestureStart(float paramFloat1, float paramFloat2, int paramInt) {
        if (paramInt == 0) {
            initChangeBrightness();
        } else if (paramInt == 1) {
            changeBrightness(paramFloat2);
        } else if (paramInt == 2) {
            scheduler.scheduleDelayed(TYPE_BRIGHTNESS, HIDE_DELAY_MS);
        }
    }

    @Override
    public void onGestureMove(float paramFloat1, float paramFloat2, int paramInt) {
        if (paramInt == 0) {
            initChangeVolume(paramFloat1);
        } else if (paramInt == 1) {
            changeVolume(paramFloat2);
        } else if (paramInt == 2) {
            scheduler.scheduleDelayed(TYPE_VOLUME, HIDE_DELAY_MS);
        }
    }

    @Override
    public void onGestureEnd(float paramFloat1, float paramFloat2, int paramInt) {
        if (paramInt == 0) {
            initChangePosition();
        } else if (paramInt == 1) {
            changePosition(paramFloat2);
        } else if (paramInt == 2) {
            commitPosition();
        }
    }

    @Override
    public void onTask(int paramInt) {
        switch (paramInt) {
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
