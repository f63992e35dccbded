/*
 * Drives a manual test screen: the URL typed into one field can be parsed, played full screen or
 * queued for download, and the parse result is written into a second field. onCreate wires the
 * three buttons and starts the player, the download proxy, the data loader and the parse pipe, and
 * onDestroy releases them again. Parsing goes through startParse, which shows a progress dialog
 * that onVideoParseCompleted closes on the UI thread. The data loader's list callbacks all post
 * the same step: replace the adapter's data and refresh it.
 */
package com.dravilix.topvideo.test;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.Md5Util;
import com.dravilix.mediaplayer.video.PlayerFactory;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.download.client.TaskServiceProxy;
import com.dravilix.topvideo.core.download.client.DownloadTasks;
import com.dravilix.topvideo.core.player.PlayConditionController;
import com.dravilix.topvideo.core.player.PlayHelper;
import com.dravilix.topvideo.core.video.VideoDataListener;
import com.dravilix.topvideo.core.video.VideoDataLoader;
import com.dravilix.topvideo.core.video.model.TopVideo;
import com.dravilix.topvideo.core.videoparse.VideoFormat;
import com.dravilix.topvideo.core.videoparse.VideoParseEngine;
import com.dravilix.topvideo.core.videoparse.VideoParseListener;
import com.dravilix.topvideo.core.videoparse.VideoParsePipe;
import com.dravilix.topvideo.core.videoparse.VideoParseState;
import com.dravilix.topvideo.core.videoparse.VideoParserType;

import java.util.List;

public class TestDataActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        VideoDataListener, VideoParseListener {
    private static final String TAG = "TestDataActivity";

    private VideoParsePipe videoParser;
    private EditText urlEditText;
    private EditText contentEditText;
    /**
     * Kept so the completion callback can close the dialog; it is null when no dialog is open.
     */
    private ProgressDialog progressDialog;
    /**
     * Set on each parse request to the URL being parsed.
     */
    private String currentRefUrl = null;

    private VideoDataLoader videoLoader;
    private VideoListAdapter videoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_data);
        findViewById(R.id.parse).setOnClickListener(this);
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.download).setOnClickListener(this);
        urlEditText = (EditText) findViewById(R.id.url_txt);
        contentEditText = (EditText) findViewById(R.id.content_txt);
        initServices();
    }

	private void logCacheDirs() {
		Log.d(TAG, "test getExternalFilesDir path: "+getApplication().getExternalFilesDir(null).getAbsolutePath());
		Log.d(TAG, "test getExternalCacheDir path: "+getApplication().getExternalCacheDir().getAbsolutePath());
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseServices();
    }

    private void initServices() {
        PlayerFactory.init(getApplicationContext());

        TaskServiceProxy.getInstance(getApplicationContext());

        // The loader's results come back through the VideoDataListener methods below.
        videoLoader = new VideoDataLoader(this, 1);
        videoLoader.setListener(this);

        // The engine must be initialised before getInstance() is used to create the pipe. The pipe
        // is named after this class and reports back through this activity's VideoParseListener
        // methods.
        VideoParseEngine.init(this);
        videoParser = VideoParseEngine.getInstance().createPipe(getClass().getName(), VideoParserType.Flvcd, this);
    }

    private void releaseServices() {

        PlayerFactory.release();

        PlayConditionController.release();

        VideoParseEngine.getInstance();
        VideoParseEngine.destroy();

        TaskServiceProxy.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.parse:

            parseVideo();
            break;
        case R.id.download:
            downloadVideo();
            break;
        case R.id.play:
            playVideo();
            break;
        }
    }

    private void playVideo() {
        String refUrl = urlEditText.getEditableText().toString();
        // The MD5 of the URL serves as the md key, matching what parseVideo and downloadVideo
        // derive from the same text.
        String md = Md5Util.hashString(refUrl);
        Log.d(TAG, "play refUrl: " + refUrl + " md: " + md);
        // toString() on the editable text never gives null, so this check always passes and an
        // empty field is still sent on; the same holds in downloadVideo and parseVideo.
        if (refUrl != null) {

            PlayHelper.gotoFullScreenPlayerForResult(this,
                    PlayHelper.getMediaItemForCache("Test Video", md, refUrl, null, 123456, null), 1001, 100);
        }
    }

    private void downloadVideo() {
        String refUrl = urlEditText.getEditableText().toString();
        Log.d(TAG, "download refUrl: " + refUrl);
        if (refUrl != null) {

            DownloadTasks.addTask(getApplicationContext(), refUrl, Md5Util.hashString(refUrl), null, "测试下载", 12232, null, 0);
        }
        // The download list opens whether or not a task was added.
        openDownloadList();
    };

    private void openDownloadList() {
        Log.d(TAG, "gotoDownload");
        // Implicit intent by action string; startActivity throws ActivityNotFoundException if no
        // activity declares this action.
        Intent intent = new Intent("com.dravilix.topvideo.DOWNLOAD_TASK");
        startActivity(intent);
    }

    /**
     * 解析视频
     */
    private void parseVideo() {
        String refUrl = urlEditText.getEditableText().toString();
        Log.d(TAG, "parse refUrl: " + refUrl);
        if (refUrl != null) {
            startParse(Md5Util.hashString(refUrl), refUrl);
        }
    }

    @Override
    public void onCacheDataLoaded(final List<TopVideo> data, int resultCode) {
        Log.d(TAG, "onCacheDataLoaded data: " + data + " resultCode: " + resultCode);
        // Adapter updates must run on the UI thread, so the list is handed over through
        // runOnUiThread; the three callbacks below use the same pattern.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoAdapter.setData(data);
                videoAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAllDataLoaded(final List<TopVideo> data, int resultCode) {
        Log.d(TAG, "onAllDataLoaded data: " + data + " resultCode: " + resultCode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoAdapter.setData(data);
                videoAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDataRefreshed(final List<TopVideo> data, int prePosCount, int resultCode) {
        Log.d(TAG, "onDataRefreshed data: " + data + " resultCode: " + resultCode +  " resultCode: " + resultCode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoAdapter.setData(data);
                videoAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onMoreDataLoaded(final List<TopVideo> data, int prePosCount, int posCount, int resultCode) {
        Log.d(TAG, "onMoreDataLoaded data: " + data + " resultCode: " + resultCode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoAdapter.setData(data);
                videoAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TopVideo video = videoAdapter.getVideo(position);
        if (video != null) {
            // Items from the list carry their own md, so no hash is computed here, unlike in
            // parseVideo.
            startParse(video.md, video.refUrl);
        }
    }

    /**
     * 
     * @param md
     *            视频的md
     * @param refUrl
     *            视频链接(url)
     */
    private void startParse(String md, String refUrl) {
        Log.d(TAG, "parse md: " + md + " refUrl: " + refUrl);
        currentRefUrl = refUrl;
        // Always asks for the High format. The dialog is shown after parse() is called, and only
        // onVideoParseCompleted dismisses it.
        videoParser.parse(md, VideoFormat.High.value(), refUrl);
        progressDialog = ProgressDialog.show(this, null, "正在解析播放链接");
    }

    @Override
    public void onVideoParseConfigCompleted(String pipeName, int pipeType) {
    }

    @Override
    public void onVideoParseTimeout(String refUrl, int timeout) {
    }

    @Override
    public void onVideoParseCompleted(VideoParseState state, String refUrl, final String result) {
        Log.d(TAG, "onVideoParseCompleted md: " + refUrl + " state: " + state + " result: " + result);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    // Clearing the field after dismissal marks that no dialog is open.
                    progressDialog = null;
                }
                // The result text is shown whatever the state, so a failed parse still writes its
                // result here.
                contentEditText.setText(result);
            }
        });
    }
}
