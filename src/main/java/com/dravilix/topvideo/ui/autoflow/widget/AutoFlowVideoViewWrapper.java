/*
 * A video view wrapper for auto-flow items, built on AbsVideoViewWrapper's hooks for the cover,
 * end cover and player. setData fills in the duration label, hides the open-in-web cover and hands
 * a play bean to the base class. The play button marks playback as user-started and calls
 * checkToPlay. After repeated errors, the wrapper shows a cover with a button that opens the
 * item's URL in a browser activity.
 */
package com.dravilix.topvideo.ui.autoflow.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.data.PlaylistItem;
import com.dravilix.topvideo.core.data.model.VideoInfo;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayer;
import com.dravilix.topvideo.core.player.VideoPlayerCompound;
import com.dravilix.topvideo.core.player.controller.BasePlayCover;
import com.dravilix.topvideo.core.player.controller.PlayEndCover;
import com.dravilix.topvideo.ui.player.widget.AbsVideoViewWrapper;
import com.dravilix.topvideo.ui.video.adapter.VideoAdapter;

public class AutoFlowVideoViewWrapper extends AbsVideoViewWrapper implements View.OnClickListener {
    private static final String TAG = "TopVideoViewWrapper";
    /**
     * Tag key under which the error count is stored on the play bean, so the count follows that
     * bean.
     */
    private static final String ERROR_COUNT_KEY = "KEY_ERROR_COUNT";
    private TextView timeView;
    private View coverView;
    private VideoInfo data;
    private VideoPlayBean playBean;
    private VideoAdapter.OnPlayClickListener clickPlayListener;

    public AutoFlowVideoViewWrapper(Context context) {
        super(context);
        initView();
    }

    public AutoFlowVideoViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AutoFlowVideoViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {

    }

    @Override
    protected View createCoverView(Context context, ViewGroup parent) {
        View wrapper = inflate(context, R.layout.yf_auto_flow_video_wrapper, null);
        timeView = (TextView) wrapper.findViewById(R.id.yf_txt_time);
        coverView = wrapper.findViewById(R.id.yf_tv_cover_goToWeb);
        wrapper.findViewById(R.id.yf_play).setOnClickListener(this);
        wrapper.findViewById(R.id.yf_tv_btn_goToWeb).setOnClickListener(this);
        return wrapper;
    }

    @Override
    protected BasePlayCover createEndCoverView(Context context) {
        return new PlayEndCover(context);
    }

    protected VideoPlayer createVideoPlayer(Context context) {
        return new VideoPlayerCompound(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is dropped on detach and must be set again if the wrapper is reused.
        clickPlayListener = null;
    }

    public void setData(VideoInfo data) {
        Log.d(TAG, "setData mDuration: " + timeView + " data: " +data);
        this.data = data;
        if (data != null) {
            // duration is in seconds and is truncated to milliseconds, e.g. 75.5 becomes 75500.
            timeView.setText(StringUtils.formatDuration((long) (data.duration * 1000)));
        }
        // Hides the error cover that onPlayError may have shown for earlier data.
        coverView.setVisibility(GONE);
        playBean = PlaylistItem.toVideoPlayBean(data);
        applyVideoPlayBeanWithSize(playBean, true, 0, 0);
    }

    private void onPlayClick() {
        // Records in the stats that this play was user-initiated rather than automatic.
        if (playBean.statInfo != null) {
            playBean.statInfo.autoPlay = false;
        }
        if (clickPlayListener != null) {
            clickPlayListener.onClickPlay();
        }
        checkToPlay(3);
    }

    private void gotoWeb() {
        Log.d(TAG, "clickGotoWeb ");
        // Implicit intent with a custom action carrying the item URL; data must be non-null when
        // this runs.
        Intent intent = new Intent("com.dravilix.topv.BROWSER");
        intent.putExtra("topv_url", data.url);
        getContext().startActivity(intent);
        Log.d(TAG, "clickGotoWeb statInfo: " + playBean.statInfo);
    }

    @Override
    public void onPlayError(int errorCode, int errorExtra) {
        // The count is read before it is incremented. The first error (count 0) uses the base
        // error handling; every later error shows the open-in-web cover.
        int errorCount = playBean.getIntTag(ERROR_COUNT_KEY, 0);
        Log.d(TAG, "showErrorView errorCode: " + errorCode + " errorExtra: " + errorExtra + " errorCount: " + errorCount);
        if (errorCount >= 1) {
            coverView.setVisibility(VISIBLE);
        } else {
            super.onPlayError(errorCode, errorExtra);
        }
        playBean.putTag(ERROR_COUNT_KEY, errorCount + 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.yf_play:
        case R.id.background_image:
            onPlayClick();
            break;
        case R.id.yf_tv_btn_goToWeb:
            gotoWeb();
            break;
        }
    }

    public void setOnClickPlayListener(VideoAdapter.OnPlayClickListener l) {
        clickPlayListener = l;
    }
}
