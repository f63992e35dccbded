/*
 * Plays a single VideoPlayBean full screen. onCreate reads the bean from the intent, wires a
 * VideoPlayerCompound with a full-screen view controller, resume-position store, stats reporter
 * and parser, and finishes at once when no bean was passed. Leaving through the portrait toggle or
 * the back key returns the current video with RESULT_CODE. A player error finishes the activity;
 * completion also finishes it unless the end cover for the "free" or "hotboard" pages is
 * installed.
 */
package com.dravilix.topvideo.ui.player.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dravilix.base.utils.Log;
import com.dravilix.player.widget.MediaPlayerView;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseThemeActivity;
import com.dravilix.topvideo.core.player.PlayerEventSource;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayer;
import com.dravilix.topvideo.core.player.VideoPlayerCompound;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.player.component.PlayRecorder;
import com.dravilix.topvideo.core.player.component.PlayStatCollector;
import com.dravilix.topvideo.core.player.component.VideoPlayParser;
import com.dravilix.topvideo.core.player.controller.AutoTaskPlayEndCover;
import com.dravilix.topvideo.core.player.controller.FullVideoPlayController;

import io.github.telbevel.theme.ActivityTheme;

public class FullScreenPlayActivity extends BaseThemeActivity implements PlayerEventSource, VideoPlayer.ProgressListener, VideoPlayer.PlayStateListener {
    /**
     * Sent as the resultCode of setResult, and only when a current video exists.
     */
    public static final int RESULT_CODE = 598;

    private static final String TAG = "FullScreenPlayActivity";

    private VideoPlayerCompound playerController;
    private AutoTaskPlayEndCover pluginController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // The layout must be set before applyTheme, which looks up player_view in it.
        setContentView(R.layout.yf_act_fullscreen_play);

        // finish plus return also skips stopping the other player instances.
        if (!applyTheme()) {
            finish();
            return;
        }

        // Runs only after a bean was found and this activity's player is wired.
        VideoPlayerPresenter.stopInstancesPlay(null);
    }

    @Override
    protected void setDeleteListener(ActivityTheme deleteNotifyAdapter) {
        // Day and night style pair for this screen.
        deleteNotifyAdapter.setThemes(new int[]{R.style.FullScreenPlayAppDayTheme, R.style.FullScreenPlayAppNightTheme});
    }

    private boolean applyTheme() {
        // Same extra key that setResultWithBean uses when sending the video back.
        VideoPlayBean playBean = getIntent().getParcelableExtra("video_play_bean");
        Log.d(TAG, "setupPlayBean playBean: " + playBean);
        boolean hasPlayBean = (playBean != null);
        // Without a bean, playerController stays null and onCreate finishes the activity.
        if (hasPlayBean) {
            FullVideoPlayController controller = new FullVideoPlayController(this);
            controller.setCoverCallback(this);
            playerController = new VideoPlayerCompound((MediaPlayerView) findViewById(R.id.player_view));
            playerController.setViewController(controller);
            PlayRecorder recorder = PlayRecorder.getInstance(getApplicationContext());
            playerController.setResumePositionStore(recorder);
            PlayStatCollector stat = PlayStatCollector.getInstance(getApplicationContext());
            playerController.setStatsReporter(stat);
            playerController.setVideoParser(new VideoPlayParser(getApplicationContext()));
            playerController.addErrorListener(this);
            playerController.addStateListener(this);
            // The video is set last, after every component has been attached.
            playerController.setVideo(playBean);

            // only these pages get the task end cover
            if (playBean.statInfo != null && ("free".equals(playBean.statInfo.page) || "hotboard".equals(playBean.statInfo.page))) {
                // A non-null pluginController tells onCompleted that the end cover, not this
                // activity, handles the end of playback.
                pluginController = new AutoTaskPlayEndCover(this);
                pluginController.setCoverCallback(this);
                pluginController.setPlayController(playerController);
                playerController.setCoverController(pluginController);
            }
        }

        return hasPlayBean;
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerController.onBackground();
    }

    private void setResultWithBean(VideoPlayBean playBean) {
        // With no current video no result is set, so the caller gets the default result.
        if (playBean != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("video_play_bean", playBean);
            setResult(RESULT_CODE, resultIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerController.onForeground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (playerController != null) {
            playerController.release();
        }
    }


    @Override
    public void setPageVisibilityCallback(PlayerEventSource.PageVisibilityCallback callback) {
    }

    @Override
    public void onPrepare(VideoPlayBean playBean) {
    }

    @Override
    public void onStart(VideoPlayBean playBean) {
    }

    @Override
    public void onPaused(VideoPlayBean playBean) {
    }

    @Override
    public void onError(VideoPlayBean playBean, int errorCode, int errorExtra) {
        Log.d(TAG, "onError playBean: " + playBean + " errorCode: " + errorCode + " errorExtra: " + errorExtra);
        finish();
    }

    @Override
    public void onCompleted(VideoPlayBean playBean) {
        Log.d(TAG, "onCompleted playBean: " + playBean);
        // When the end cover is present, the activity stays open after the video completes.
        if (pluginController == null) {
            finish();
        }
    }

    @Override
    public void onStopped(VideoPlayBean playBean) {
    }

    @Override
    public void toFullScreenPlayMode() {
    }

    @Override
    public void toPortraitMode() {
        Log.d(TAG, "toPortrait ");
        // The current video is sent back before finishing, so the caller can carry on with the
        // same video.
        setResultWithBean(playerController.getCurrentVideo());
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity.
        setResultWithBean(playerController.getCurrentVideo());
        super.onBackPressed();
    }

}
