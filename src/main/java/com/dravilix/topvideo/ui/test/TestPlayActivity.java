/*
 * Test screen that plays a video from text typed into a field. onCreate inflates the layout and
 * builds a VideoPlayerCompound around the player view. It attaches a resume-position store, a
 * stats reporter, a parser and a portrait controller, and registers the activity for error and
 * state callbacks. Two buttons read the field and start playback either from a direct path or from
 * a reference URL. Errors show a toast, state changes are only logged, and onDestroy releases the
 * player.
 */
package com.dravilix.topvideo.ui.test;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.player.widget.MediaPlayerView;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseToolBarActivity;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayer;
import com.dravilix.topvideo.core.player.VideoPlayerCompound;
import com.dravilix.topvideo.core.player.component.PlayRecorder;
import com.dravilix.topvideo.core.player.component.PlayStatCollector;
import com.dravilix.topvideo.core.player.component.VideoPlayParser;
import com.dravilix.topvideo.core.player.controller.PortraitController;

public class TestPlayActivity extends BaseToolBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, VideoPlayer.ProgressListener, VideoPlayer.PlayStateListener {

    private static final String TAG = "TestPlayActivity";

    private static final String PLAYLIST_PATH = "/sdcard/playlist.txt";

    private static final String[] SAMPLE_URLS = {
            "http://v.youku.com/v_show/id_XMTM4MjExNDM3Mg==.html",
            "http://www.iqiyi.com/v_19rrka4ulw.html",
            "http://v.qq.com/cover/b/buhzqmjyxncs7ts.html?vid=e00194cpiu7",
            "http://www.tudou.com/programs/view/aTHv872bBW0",
            "http://v.youku.com/v_show/id_XMTQwNTgwNTUyMA==.html",
            "http://media.example/video/ffmpeg_t01f964cc926778d82e.m3u8"
    };

    /**
     * Created in onCreate and released in onDestroy.
     */
    private VideoPlayerCompound player;
    private EditText urlInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_act_test_play);
        setupActionBar();
        setupPlayer();
    }

    private void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar is used without a null check, so an action bar must already exist at
        // this point.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
    }

    private void setupPlayer() {
        // The player wraps the view with id player_view, so the layout must hold a MediaPlayerView
        // under that id.
        player = new VideoPlayerCompound((MediaPlayerView) findViewById(R.id.player_view));
        player.setResumePositionStore(PlayRecorder.getInstance(getApplicationContext()));
        player.setStatsReporter(PlayStatCollector.getInstance(getApplicationContext()));
        player.setVideoParser(new VideoPlayParser(getApplicationContext()));
        player.setViewController(new PortraitController(this));
        player.addErrorListener(this);
        player.addStateListener(this);
        urlInput = (EditText) findView(R.id.input);
        findView(R.id.play_by_url).setOnClickListener(this);
        findView(R.id.play_by_ref_url).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_by_url:
                String url = urlInput.getEditableText().toString();
                // Input that StringUtils.isEmpty rejects starts nothing; any other text is passed
                // on unchanged.
                if (!StringUtils.isEmpty(url)) {
                    playByUrl(url);
                }
                break;
            case R.id.play_by_ref_url:
                String refUrl = urlInput.getEditableText().toString();
                if (!StringUtils.isEmpty(refUrl)) {
                    playByRefUrl(refUrl);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs after super.onDestroy. player is never null here because onCreate always
        // creates it.
        player.release();
    }

    @Override
    public void onError(VideoPlayBean playBean, int errorCode, int errorExtra) {
        Log.d(TAG, "onError playBean: " + playBean + " errorCode: " + errorCode + " errorExtra: " + errorExtra);
        StringBuilder msgBuilder = new StringBuilder();
        // Code 1 is reported as a playback error, code 2 as a parse error and any other code as
        // some other error, always followed by the extra value. For example, code 2 with extra -5
        // shows "解析错误 错误码:-5".
        if (errorCode == 1) {
            msgBuilder.append("播放错误 错误码:");
        } else if(errorCode == 2) {
            msgBuilder.append("解析错误 错误码:");
        } else {
            msgBuilder.append("其他错误 错误码:");
        }
        msgBuilder.append(errorExtra);
        Toast.makeText(this, msgBuilder.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPrepare(VideoPlayBean playBean) {
        Log.d(TAG, "onStarted playBean: " + playBean);
    }

    @Override
    public void onStart(VideoPlayBean playBean) {
        Log.d(TAG, "onPlayed playBean: " + playBean);
    }

    @Override
    public void onPaused(VideoPlayBean playBean) {
        Log.d(TAG, "onPaused playBean: " + playBean);
    }

    @Override
    public void onStopped(VideoPlayBean playBean) {
        Log.d(TAG, "onStoped playBean: " + playBean);
    }

    @Override
    public void onCompleted(VideoPlayBean playBean) {
        Log.d(TAG, "onCompleted playBean: " + playBean);
    }

    private void playByUrl(String url) {
        VideoPlayBean playBean = new VideoPlayBean();
        playBean.path = url;
        // The current time in milliseconds gives each request its own md value, so two plays of
        // the same URL still differ.
        playBean.md = String.valueOf(System.currentTimeMillis());
        player.setVideo(playBean);
    }

    private void playByRefUrl(String url) {
        VideoPlayBean playBean = new VideoPlayBean();
        // Only refUrl is set here and path is left unset, unlike in playByUrl.
        playBean.refUrl = url;
        playBean.md = String.valueOf(System.currentTimeMillis());
        player.setVideo(playBean);
    }
}
