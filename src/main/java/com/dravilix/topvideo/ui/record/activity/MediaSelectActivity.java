/*
 * Lets the user pick a local video from a scanned grid, previews it in a square player, and passes
 * the chosen path to MediaEditActivity along with the topic, caller and URL extras it was started
 * with. onCreate builds the views, reads the extras, starts the scan, and registers a receiver
 * that closes the screen when the describe-complete broadcast arrives. Scan results fill the
 * adapter and select the first item automatically. Each selection enables Next only when the
 * duration is within the allowed range, and then restarts playback. The nextClicked flag blocks
 * repeated launches of the edit screen and is cleared again in onResume.
 */
package com.dravilix.topvideo.ui.record.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.burst.model.BurstTopicModel;
import com.dravilix.topvideo.core.record.SelectVideoInfo;
import com.dravilix.topvideo.core.record.VideoScanner;
import com.dravilix.topvideo.ui.player.widget.SurfaceContainerView;
import com.dravilix.topvideo.ui.record.adapter.MediaSelectAdapter;

import java.util.List;

/**
 * 视频选择Activity
 */
public class MediaSelectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        VideoScanner.ScanCallback {
    private static final String TAG = "MediaSelectActivity";

    /**
     * Inclusive bounds checked against SelectVideoInfo.duration in selectVideo. The maximum is
     * 1000 * 60 * 10 = 600000.
     */
    private static final int MIN_DURATION = 8000;
    private static final int MAX_DURATION = 1000 * 60 * 10;

    private TextView promptView;
    private TextView nextButton;
    private View playButton;
    private SurfaceContainerView videoContainer;
    private VideoView videoView;

    private MediaSelectAdapter mediaAdapter;

    private SelectVideoInfo selectedVideo;

    private VideoScanner mediaScanner;

    private BurstTopicModel topicModel;

    private int recordCaller;

    private String topvUrl;

    /**
     * Set by the first Next tap and cleared only in onResume, so only one edit screen is started
     * per visit.
     */
    private boolean nextClicked = false;

    private BroadcastReceiver describeReceiver;

    /**
     * 初始化界面
     */
    private void initViews() {
        setContentView(R.layout.yf_act_media_select);
        GridView videoGridView = (GridView) findViewById(R.id.video_grid_view);
        mediaAdapter = new MediaSelectAdapter(this);
        videoGridView.setAdapter(mediaAdapter);
        videoGridView.setOnItemClickListener(this);
        videoGridView.setEmptyView(findViewById(R.id.empty_info));
        findViewById(R.id.cancel).setOnClickListener(this);
        nextButton = (TextView) findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        promptView = (TextView) findViewById(R.id.prompt);
        // 视频相关
        playButton = findViewById(R.id.play);
        videoView = new VideoView(this);
        // Height is set equal to the screen width, which makes the preview container square.
        final int videoWidth = DisplayUtils.getScreenWidth(getApplicationContext());
        final int videoHeight = videoWidth;
        videoContainer = (SurfaceContainerView) findViewById(R.id.video_layout);
        RelativeLayout.LayoutParams videoContainerParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        videoContainerParams.height = videoHeight;
        videoContainer.setLayoutParams(videoContainerParams);
        // Both layout params are read before removeAllViews so the play button and prompt can be
        // added back into the container with the same positions.
        RelativeLayout.LayoutParams promptParams = (RelativeLayout.LayoutParams) promptView.getLayoutParams();
        RelativeLayout.LayoutParams playParams = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
        videoContainer.removeAllViews();
        // The VideoView is attached before the play button and prompt are added back, so those two
        // come after it in the container's child order.
        videoContainer.attachSurfaceWithParams(videoView, 200, videoWidth, videoHeight);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Passes the decoded frame size to the container, and hides the play button
                // because start() has already been called.
                videoContainer.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                playButton.setVisibility(View.GONE);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Playback has ended, so the play button is shown again; togglePlayback will start
                // it from the completed state.
                playButton.setVisibility(View.VISIBLE);
            }
        });
        videoContainer.setOnClickListener(this);
        videoContainer.addView(playButton, playParams);
        videoContainer.addView(promptView, promptParams);
    }

    /**
     * 选择视频
     *
     * @param videoItem 视频信息
     */
    private void selectVideo(SelectVideoInfo videoItem) {
        // The preview always plays, even for an out-of-range video. For example, a duration of
        // 5000 is below 8000, so Next is disabled and the prompt turns red.
        selectedVideo = videoItem;
        int duration = selectedVideo.duration;
        Log.d(TAG, "clickNext duration: " + duration);
        if (duration >= MIN_DURATION && duration <= MAX_DURATION) {
            nextButton.setEnabled(true);
            promptView.setBackgroundColor(getResources().getColor(R.color.yf_translucent));
        } else {
            nextButton.setEnabled(false);
            promptView.setBackgroundColor(getResources().getColor(R.color.yf_red_translucent));
        }
        playVideo(selectedVideo.path);
    }

    /**
     * 播放视频
     *
     * @param path 视频路径
     */
    private void playVideo(String path) {
        Log.d(TAG, "startPlay path: " + path);
        // Stops any current playback before the path is switched.
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        // The raw filesystem path is turned into a file URI.
        videoView.setVideoPath("file://" + path);
        videoView.start();
    }

    /**
     * 读取意图的数据并开始扫描视频
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        topicModel = intent.getParcelableExtra("topic_model");
        // Defaults to 0 when absent. topicModel and topvUrl may be null, and openEditActivity
        // handles that case.
        recordCaller = intent.getIntExtra("record_caller", 0);
        topvUrl = intent.getStringExtra("topv_url");
        mediaScanner = new VideoScanner();
        mediaScanner.setCallback(this);
        // Results arrive through onScanned, and the grid shows the empty view until then.
        mediaScanner.scan();
    }

    /**
     * 注册解析完成Receiver
     */
    private void registerDescribeReceiver() {
        describeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A null intent is tolerated and yields a null action, which matches nothing.
                String action = intent != null ? intent.getAction() : null;
                Log.d(TAG, "onReceive intent: " + intent + " action: " + action);
                if ("com.dravilix.topvideo.DESCRIBE_COMPLETE".equals(action)) {
                    Log.e(TAG, "ACTION_DESCRIBE_COMPLETE");
                    finish();
                }
            }
        };

        // Registered in onCreate and removed in onDestroy, so the screen closes even while it is
        // in the background.
        registerReceiver(describeReceiver, new IntentFilter("com.dravilix.topvideo.DESCRIBE_COMPLETE"));
    }

    /**
     * 取消注册Describe Receiver
     */
    private void unregisterDescribeReceiver() {
        // Clearing the field makes a second call do nothing.
        if (describeReceiver != null) {
            unregisterReceiver(describeReceiver);
            describeReceiver = null;
        }
    }

    /**
     * 打开视频编辑界面
     */
    private void openEditActivity() {
        Log.d(TAG, "clickNext mSelectVideo: " + selectedVideo  + " mClickNext: " + nextClicked);
        if (!nextClicked) {
            // The flag is set before the null check, so after a tap with nothing selected, Next
            // stays inert until onResume.
            nextClicked = true;
            if (selectedVideo != null) {
                Intent newIntent = new Intent(this, MediaEditActivity.class);
                newIntent.putExtra("edit_video_path", selectedVideo.path);
                newIntent.putExtra("record_caller", recordCaller);
                // The topic extra is added only when present, so the edit screen sees no key at
                // all instead of a null value.
                if (topicModel != null) {
                    newIntent.putExtra("topic_model", topicModel);
                }
                newIntent.putExtra("topv_url", topvUrl);
                startActivity(newIntent);
            }
        }
    }

    /**
     * 切换播放和暂停
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            playButton.setVisibility(View.VISIBLE);
            videoView.pause();
        } else {
            playButton.setVisibility(View.GONE);
            videoView.start();
        }
    }

    @Override
    public void onScanned(List<SelectVideoInfo> scanResult) {
        Log.d(TAG, "onMediaScanResult scanResult: " + scanResult);
        mediaAdapter.setMedias(scanResult);
        // When getMedia(0) returns null, nothing is selected and Next stays disabled.
        SelectVideoInfo defaultSelectVideo = mediaAdapter.getMedia(0);
        if (defaultSelectVideo != null) {
            mediaAdapter.setSelectedPosition(0);
            selectVideo(defaultSelectVideo);
        } else {
            nextButton.setEnabled(false);
        }
        mediaAdapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish, including Cancel (through onBackPressed) and the broadcast, and
        // sets the exit animation.
        overridePendingTransition(0, R.anim.yf_tv_hide_bottom);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                onBackPressed();
                break;
            case R.id.next:
                openEditActivity();
                break;
            case R.id.video_layout:
                togglePlayback();
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        initViews();
        readIntentExtras();
        registerDescribeReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // The adapter is released after super.onDestroy, and the receiver is unregistered
        // afterwards.
        mediaAdapter.release();
        unregisterDescribeReceiver();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick view: " + view + " position: " + position);
        // The grid highlight is updated before selectVideo starts the new preview.
        mediaAdapter.setSelectedPosition(position);
        mediaAdapter.notifyDataSetChanged();
        selectVideo(mediaAdapter.getMedia(position));
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        if (videoView != null) {
            // stopPlayback releases the player, which is why onResume has to set the path again
            // through playVideo.
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume mSelectVideo: " + selectedVideo);
        // Coming back from the edit screen lets Next work again and restarts the preview of the
        // current selection.
        nextClicked = false;
        if (selectedVideo != null) {
            playVideo(selectedVideo.path);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }
}
