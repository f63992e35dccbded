package com.dravilix.topvideo.core.player.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.player.PlayerEventSource;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayer;
import com.dravilix.topvideo.core.social.ShareDispatcher;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.social.SharePrepareInfo;
import com.dravilix.topvideo.core.social.SocialPlatform;
import com.dravilix.topvideo.core.stat.StatEventFactory;

public class PlayEndCover extends BasePlayCover implements View.OnClickListener {
    public static final String TAG = "PortraitPlayEndCover";

    private Context context;
    private View contentView;
    private CoverListener replayListener;

    private VideoPlayBean playBean;
    private ShareDispatcher shareManager;

    public PlayEndCover(Context context) {
        this.context = context;
    }
    @Override
    public View createView(ViewGroup parent) {
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.yf_sub_end_cover_portrait,
                   null);
            bindClicks(contentView);
        }
        return contentView;
    }

    private void bindClicks(View view) {
        view.findViewById(R.id.replay).setOnClickListener(this);
        view.findViewById(R.id.share_qq).setOnClickListener(this);
        view.findViewById(R.id.share_qzone).setOnClickListener(this);
        view.findViewById(R.id.share_weibo).setOnClickListener(this);
        view.findViewById(R.id.share_wx).setOnClickListener(this);
        view.findViewById(R.id.share_wxcircle).setOnClickListener(this);
    }

    @Override
    public void setPlayBean(VideoPlayBean bean) {
        playBean = bean;
    }

    @Override
    public void setPlayController(VideoPlayer player) {
    }

    @Override
    public void setCoverCallback(PlayerEventSource callback) {

    }

    @Override
    public void setCoverListener(CoverListener listener) {
       replayListener = listener;
    }

    private void replay() {
        Log.d(TAG, "replay mReplayListener: " + replayListener);
        if (replayListener != null) replayListener.onReplay();
        if (playBean != null)
            StatEventFactory.triggerPlayEndEvent(context, StatEventFactory.OPERATE_REPLAY,
                    playBean.md);
    }

    private void share(SocialPlatform platform) {
        if (playBean != null) {
            if (shareManager == null) {
                shareManager = new ShareDispatcher(context);
            }
            SharePrepareInfo shareInfo = ShareHelper.createVideoPlayShareInfo(context, playBean,
                    StatEventFactory.SHARE_SOURCE_END_PLAY);
            shareInfo.platform = platform;
            shareManager.share(shareInfo);
            if (playBean.pageConfig != null) {
                StatEventFactory.triggerInteractionEvent(context, playBean.md,
                        playBean.statInfo.page, playBean.statInfo.pageId,
                        "share");
            }
            StatEventFactory.triggerPlayEndEvent(context, StatEventFactory.OPERATE_SHARE,
                    playBean.md);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.replay:
                replay();
                break;
            case R.id.share_wx:
                share(SocialPlatform.Wechat);
                break;
            case R.id.share_wxcircle:
                share(SocialPlatform.WechatMoments);
                break;
            case R.id.share_qq:
                share(SocialPlatform.QQ);
                break;
            case R.id.share_qzone:
                share(SocialPlatform.QZONE);
                break;
            case R.id.share_weibo:
                share(SocialPlatform.Weibo);
                break;
            default:
                break;
        }
    }
}
