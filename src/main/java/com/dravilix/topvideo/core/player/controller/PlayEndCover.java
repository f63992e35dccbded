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

    public PlayEndCover(Context paramContext) {
        context = paramContext;
    }
    @Override
    public View createView(ViewGroup paramViewGroup) {
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.yf_sub_end_cover_portrait,
                   null);
            bindClicks(contentView);
        }
        return contentView;
    }

    private void bindClicks(View paramView) {
        paramView.findViewById(R.id.replay).setOnClickListener(this);
        paramView.findViewById(R.id.share_qq).setOnClickListener(this);
        paramView.findViewById(R.id.share_qzone).setOnClickListener(this);
        paramView.findViewById(R.id.share_weibo).setOnClickListener(this);
        paramView.findViewById(R.id.share_wx).setOnClickListener(this);
        paramView.findViewById(R.id.share_wxcircle).setOnClickListener(this);
    }

    @Override
    public void setPlayBean(VideoPlayBean paramVideoPlayBean) {
        playBean = paramVideoPlayBean;
    }

    @Override
    public void setPlayController(VideoPlayer paramVideoPlayController) {
    }

    @Override
    public void setCoverCallback(PlayerEventSource pCallback) {

    }

    @Override
    public void setCoverListener(CoverListener paramOnCoverListener) {
       replayListener = paramOnCoverListener;
    }

    private void replay() {
        Log.d(TAG, "replay mReplayListener: " + replayListener);
        if (replayListener != null) replayListener.onClose();
        if (playBean != null)
            StatEventFactory.triggerPlayEndEvent(context, StatEventFactory.OPERATE_REPLAY,
                    playBean.md);
    }

    private void share(SocialPlatform paramPlatform) {
        if (playBean != null) {
            if (shareManager == null) {
                shareManager = new ShareDispatcher(context);
            }
            SharePrepareInfo localShareInfo = ShareHelper.createVideoPlayShareInfo(context, playBean,
                    4);
            localShareInfo.platform = paramPlatform;
            shareManager.share(localShareInfo);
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
    public void onClick(View paramView) {
        switch (paramView.getId()) {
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
