/*
 * A detail-page video view that supplies its own cover layout (duration, play button,
 * destroy-countdown text and destroy cover) and uses PlayEndCover as the end cover.
 * setVideoPlayBean and setVideoDetailInfo each store their argument and call updateDestroyTime
 * with whatever the other setter last stored, so the cover ends up correct in either call order.
 * The views looked up in createCoverView must exist before either setter runs, because
 * updateDestroyTime dereferences them. A play-button tap or startPlay goes through playDetail,
 * which starts playback with checkToPlay and then notifies the registered VideoClickPlayCallBack.
 */
package com.dravilix.topvideo.ui.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.image.transform.SafeBlurTransformation;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.controller.BasePlayCover;
import com.dravilix.topvideo.core.player.controller.PlayEndCover;
import com.dravilix.topvideo.ui.comment.VideoExtraDetailInfo;

public class VideoDetailViewWrapper extends AbsVideoViewWrapper implements View.OnClickListener{

    private static final String TAG = "VideoDetailViewWrapper";

    private TextView timeText;
    private ImageButton playButton;
    private TextView destroyTimeText;
    private View destroyCover;
    /**
     * Last bean given to setVideoPlayBean; its picUrl feeds the background image and its statInfo
     * is tagged on play-button taps.
     */
    private VideoPlayBean playBean;
    /**
     * Last info given to setVideoDetailInfo; only its destroyTime is read here, and null means no
     * destroy time.
     */
    private VideoExtraDetailInfo videoDetailInfo;

    public interface VideoClickPlayCallBack{
         void onPlayClick(); //called when playback is requested from this view
    }

    private VideoClickPlayCallBack playCallBack;

    public void setVideoClickPlayCallBack(VideoClickPlayCallBack callBack){
        playCallBack = callBack;
    }

    @Override
    protected void loadBackgroundImage(String imgUrl, int w, int h) {
        // the background image is loaded in updateDestroyTime
    }

    public VideoDetailViewWrapper(Context context) {
        super(context);
    }

    public VideoDetailViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoDetailViewWrapper(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createCoverView(Context context, ViewGroup mMediaRootView) {
        // Inflated without a parent, so the returned view is detached and the caller attaches it.
        View view = inflate(context, R.layout.yf_video_detail_wrapper,null);
        timeText = (TextView) view.findViewById(R.id.yf_txt_time);
        playButton = (ImageButton) view.findViewById(R.id.yf_play);
        destroyTimeText = (TextView) view.findViewById(R.id.burst_destroy_time);
        destroyCover = view.findViewById(R.id.destroy_cover);
        playButton = (ImageButton) view.findViewById(R.id.yf_play);
        // Taps reach onClick, which calls playDetail(true) so the stat info gets tagged.
        playButton.setOnClickListener(this);
        return view;
    }

    @Override
    protected BasePlayCover createEndCoverView(Context context) {
        return new PlayEndCover(context);
    }

    @Override
    public void setVideoPlayBean(VideoPlayBean video) {
        playBean = video;
        if (playBean != null) {
            // The duration is multiplied by 1000 before the cast, so fractional seconds survive as
            // milliseconds: 12.5 becomes 12500.
            timeText.setText(StringUtils.formatDuration((long) (playBean.duration * 1000)));
        }
        // With no bean the image URL is null, and with no detail info the destroy time is 0, which
        // picks the plain branch of updateDestroyTime.
        updateDestroyTime(playBean != null?playBean.picUrl : null,videoDetailInfo != null ? videoDetailInfo.destroyTime : 0);
         // The base class still receives the bean, even when it is null.
         applyVideoPlayBeanWithSize(video, false, 0, 0);
    }

    public void setVideoDetailInfo(VideoExtraDetailInfo info){
        videoDetailInfo = info;
        updateDestroyTime(playBean != null?playBean.picUrl : null, info != null ?info.destroyTime : 0);
    }

    /**
     * destroyTime is in seconds and is scaled to milliseconds for the clock check. A value of 0 or
     * less gives the normal play icon, no countdown and a plain image. A positive value at or
     * before now shows the destroy cover over a blurred image. A positive value still ahead hides
     * the cover and loads a plain image. For example, 1000 becomes 1,000,000 ms, which is already
     * past, so the blurred branch runs.
     */
    private void  updateDestroyTime(String imageUrl,long destroyTime){
        Log.d(TAG,"setDestroyTime destroyTime: " + destroyTime);
        if(destroyTime > 0) {
            long milTime = destroyTime * 1000;
            playButton.setImageResource(R.drawable.yf_btn_burst_play_destroy);
            destroyTimeText.setVisibility(VISIBLE);
            destroyTimeText.setText(getContext().getString(R.string.yf_burst_destroy_time, StringUtils.formatRemainingTime(getContext(), milTime, true)));
            if (milTime <= System.currentTimeMillis()) {
                destroyCover.setVisibility(View.VISIBLE);
                ImageLoader.with(context)
                        .load(imageUrl).error(R.drawable.yf_bg_video_default)
                        .transform(new BitmapTransformation[]{new SafeBlurTransformation(context,
                                0.8F, 40)})
                        .crossFade().dontAnimate().into(videoBackground);
            } else {
                destroyCover.setVisibility(View.GONE);
                ImageLoader.with(context).load(imageUrl).error(R.drawable.yf_bg_video_default).dontAnimate().into(videoBackground);
            }
        }else{
            playButton.setImageResource(R.drawable.yf_btn_play);
            destroyTimeText.setVisibility(GONE);
            destroyCover.setVisibility(GONE);
            ImageLoader.with(context).load(imageUrl).error(R.drawable.yf_bg_video_default).dontAnimate().into(videoBackground);
        }
    }

    /**
     * Passes false, so the stat page fields keep whatever values they had.
     */
    public void startPlay() {
        playDetail(false);
    }

    private void playDetail(boolean isPlayBtn) {
        // Stat info is relabelled only for play-button taps, and only when both the bean and its
        // statInfo exist.
        if (playBean != null && playBean.statInfo != null && isPlayBtn) {
            playBean.statInfo.page = "detail";
            playBean.statInfo.pageId = playBean.md;
        }
        checkToPlay(1);
        // The callback runs after checkToPlay whether or not playback actually started.
        if(playCallBack != null){
            playCallBack.onPlayClick();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yf_play:
                playDetail(true);
                break;
        }
    }
}
