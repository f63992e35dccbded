/*
 * Plays the clip named by the video_path extra and forwards the whole launching intent to the
 * description screen on Next. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, closes this screen when the DESCRIBE_COMPLETE action arrives. Playback is paused in
 * onPause and the player is released on destroy.
 */
package com.dravilix.topvideo.ui.preview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.dravilix.base.utils.Log;
import com.dravilix.player.widget.MediaPlayerView;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseToolBarActivity;

/**
 * Preview of a recorded or edited clip (action VIDEO_PREVIEW): plays video_path; Next opens the
 * description screen with the clip and the extras the recorder and editor handed over (record
 * type and caller, topic, url, rotation). Closes with the record screens once the post is queued.
 */
public class VideoPreviewActivity extends BaseToolBarActivity implements View.OnClickListener {
    private static final String TAG = "VideoPreviewActivity";

    private MediaPlayerView playerView;
    private BroadcastReceiver completeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_act_video_preview);
        setTitle(R.string.yf_preview_title);
        // A missing extra leaves videoPath null, and that null is passed to the player view
        // unchanged.
        String videoPath = getIntent().getStringExtra("video_path");
        Log.d(TAG, "onCreate videoPath=" + videoPath);
        playerView = (MediaPlayerView) findViewById(R.id.video_view);
        findViewById(R.id.next).setOnClickListener(this);
        playerView.setVideoPath(videoPath);

        // Finishes on any matching broadcast; the intent's content is not looked at.
        completeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(completeReceiver, new IntentFilter("com.dravilix.topvideo.DESCRIBE_COMPLETE"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next) {
            Intent intent = new Intent("com.dravilix.topvideo.VIDEO_DESCRIPTION");
            // Copies every extra of the launching intent, so the description screen gets
            // video_path along with everything the recorder and editor handed over.
            intent.putExtras(getIntent());
            startActivity(intent);
        } else {
            // Any other clicked view goes to the toolbar base class.
            super.onClick(v);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate; the receiver must not be
        // unregistered twice.
        unregisterReceiver(completeReceiver);
        playerView.release();
    }
}
