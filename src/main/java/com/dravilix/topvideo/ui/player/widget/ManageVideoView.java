/*
 * Abstract base for video views that turns a media identifier into a playable address through a
 * shared parse pipe and leaves playback to subclasses. parseItem waits until the pipe reports its
 * configuration ready, or about sixty one-second waits pass. It then records the identifier and
 * starts the parse. ParseListener drops results for any other identifier and posts success or
 * failure to the main thread, to onParseSuccess or onParseFailed. The pipe and current identifier
 * are static, so all instances share them and only the latest request is acted on. It also hands
 * its player to a linked target view and switches the host activity between windowed portrait and
 * landscape full screen.
 */
package com.dravilix.topvideo.ui.player.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dravilix.base.utils.Log;
import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.mediaplayer.video.VideoPlayer;
import com.dravilix.topvideo.core.player.PlayHelper;
import com.dravilix.topvideo.core.videoparse.PipeConfigState;
import com.dravilix.topvideo.core.videoparse.VideoParseEngine;
import com.dravilix.topvideo.core.videoparse.VideoParseListener;
import com.dravilix.topvideo.core.videoparse.VideoParsePipe;
import com.dravilix.topvideo.core.videoparse.VideoParseState;
import com.dravilix.topvideo.core.videoparse.VideoParserResultType;
import com.dravilix.topvideo.core.videoparse.VideoParserType;
import com.dravilix.base.utils.StringUtils;

/**
 * 视频视图基类.
 * 支持播放管理.
 */
public abstract class ManageVideoView extends RelativeLayout {
    private static final String TAG = "ManageVideoView";
    public static final String QDIV_PREFIX = "qdiv://";

    /**
     * Opened by the first instance created and reused by every later instance, so its name comes
     * from that first view.
     */
    protected static VideoParsePipe videoParser;

    /**视频解析回调监听器*/
    private ParseListener parseListener;

    /**
     * Identifier of the latest parse request across all instances; completions for any other
     * identifier are ignored.
     */
    private static String currentMd;

    /**
     * Parse outcomes are posted through this so the subclass hooks run on the main thread.
     */
    private Handler mainHandler = null;
    private ManageVideoView transferTargetView = null;

    public ManageVideoView(final Context context) {
        super(context);
        init();
    }

    public ManageVideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ManageVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mainHandler = new Handler(Looper.getMainLooper());

        parseListener = new ParseListener();
        if (videoParser == null) {
            Log.i(TAG, "init>>>VideoParseEngine.getInstance().openPipe, begin");
            // The pipe name is the class simple name, a colon and the decimal hashCode, for
            // example "VideoView:" followed by that number.
            videoParser = VideoParseEngine.getInstance().openPipe(getParsePipName(),
                    VideoParserType.Flvcd, null);
            Log.i(TAG, "init>>>VideoParseEngine.getInstance().openPipe, end");
        }
    }

    public abstract void playUrl(String path);

    /**
     * Blocks the calling thread with Thread.sleep for up to about sixty seconds, so it should not
     * be called on the main thread.
     */
    protected void parseItem(String md, String title) {
        Log.d(TAG, "parseItem>>>md: " + md + " refUrl: " + title);
        Log.i(TAG, "parseItem>>>getPipConfigState=" + videoParser.getPipConfigState());
        int count = 0;
        // 等待解析通道配置完成, 最多约60秒
        while (!videoParser.getPipConfigState().equals(PipeConfigState.Ok)
                && count < 60) {
            try {
                Thread.sleep(1000);
                count++;
                Log.i(TAG, "parseItem>>>getPipConfigState=" + videoParser.getPipConfigState()
                        + ",count=" + count);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set before parse so the listener can compare against it; a later call overwrites it, and
        // results for the earlier request are then dropped.
        currentMd = md;
        videoParser.parse(getContext(), md, title, VideoParserResultType.m3u8, parseListener);
    }

    protected abstract void onParseFailed(VideoParseState state);

    protected abstract void onParseSuccess(String md, String url);

    public abstract MediaItem getMediaItem();
    public abstract VideoPlayer getPlayer();

    public abstract void stopPlayer();
    public abstract int getPosition();

    public abstract void setSurfaceViewVisible(boolean visible);

    protected abstract void resetState();

    private String getParsePipName() {
        return this.getClass().getSimpleName() + ":" + hashCode();
    }

    private static final String toQdivUrl(String url) {
        return (null == url || url.startsWith(QDIV_PREFIX)) ? url : QDIV_PREFIX + url;
    }

    /**
     * Does nothing by default; a target view overrides this to take over the player and media item
     * passed by transferToTargetView.
     */
    public void onTransferFrom(ManageVideoView from, VideoPlayer player, MediaItem mi) {

    }

    public void setTransferTargetView(ManageVideoView view) {
        this.transferTargetView = view;
    }

    public ManageVideoView getTransferTargetView() {
        return transferTargetView;
    }

    /**
     * Hands this view's current player and media item to the linked target, and does nothing when
     * no target has been set.
     */
    public void transferToTargetView() {
        if (transferTargetView == null) {
            Log.w(TAG, "transferToTargetView>>>mTransferTargetView==null, return.");
            return;
        }
        VideoPlayer player = getPlayer();
        MediaItem mi = getMediaItem();
        Log.i(TAG, "transferToTargetView>>>getPlayer()="
                + player);
        transferTargetView.onTransferFrom(this, player, mi);
    }

    public Activity getActivity() {
        // The cast throws ClassCastException if the view was built with a context that is not an
        // Activity.
        return (Activity) getContext();
    }

    public void requestOrientationPortrait() {
        Log.d(TAG,"requesetOrientationPortrait>>>");
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void requestOrientationLandscape() {
        Log.d(TAG, "requesetOrientationLandscape>>>");
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Returns the activity to portrait, removes the full-screen window flag and shows the action
     * bar, which is the reverse of requestFullScreen.
     */
    protected void enterFullScreen() {
        requestOrientationPortrait();
        clearFullscreenFlags();
        setActionBarVisible(true);
    }

    protected void requestFullScreen() {
        requestOrientationLandscape();
        enableFullscreenFlag();
        setActionBarVisible(false);
    }

    private void enableFullscreenFlag() {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void clearFullscreenFlags() {
        WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
        // Only the FLAG_FULLSCREEN bit is cleared; all other window flags are kept.
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().setAttributes(attr);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    protected void setActionBarVisible(boolean visible) {
        Activity a = getActivity();
        // Hosts that are not ActionBarActivity are left untouched.
        if(a instanceof ActionBarActivity) {
            ActionBar ab = ((ActionBarActivity)a).getSupportActionBar();
            if (visible) ab.show();
            else ab.hide();
        }

    }


    private class ParseListener implements VideoParseListener {

        @Override
        public void onVideoParseConfigCompleted(String pipeName, int pipeType) {
        }

        @Override
        public void onVideoParseTimeout(String md, int timeout) {
            Log.w(TAG, "onVideoParseTimeout>>>md: " + md + " timeout: " + timeout);
        }

        @Override
        public void onVideoParseCompleted(final VideoParseState state, final String md, final String result) {
            Log.d(TAG, "onVideoParseCompleted>>>state: " + state + " md: " + md + " result: " + result);
            // A timeout while the pipe is still unconfigured is treated as the pipe starting up,
            // so it is logged only, with no callback and no failure record.
            if (state.equals(VideoParseState.TimeOut) && !videoParser.getPipConfigState().equals(PipeConfigState.Ok)) {
                Log.w(TAG, "onVideoParseCompleted>>>Maybe mParsePipe is initing...");
            } else {
                if (!md.equals(currentMd)) {
                    Log.w(TAG, "ParserListener-onVideoParseCompleted>>>not same,return");
                    return;
                }
                if (state.equals(VideoParseState.Success)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String url = toQdivUrl(StringUtils.toUrl(result));
                            // 非正常播放模式下篡改播放地址
                            if (!PlayHelper.isParseNormal()) {
                                StringBuffer sb = new StringBuffer(url);
                                sb.insert(10, "fdsfdsf");
                                url = sb.toString();
                            }
                            onParseSuccess(md, url);
                        }
                    });
                } else {
                    if (null != state) {
                        // The failure is recorded with its state and raw result before the
                        // subclass is notified on the main thread.
                        PlayHelper.writePlayFailure(getContext(), PlayHelper.PlayFailureReason.Parse, md, state.toString(), null, result);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onParseFailed(state);
                        }
                    });
                }
            }
        }



    }
}
