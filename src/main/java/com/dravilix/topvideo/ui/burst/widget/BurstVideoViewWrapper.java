/*
 * Wraps the base video player with a burst-specific cover of duration label, play button, icon,
 * destroy-time label and overlay. createCoverView assigns the cover views that setData, the cover
 * loader and the click handler all write to or read. setData stores the detail, fills the labels,
 * and picks how the cover image is drawn from destroyTime. It then hands the converted detail to
 * the player through applyVideoPlayBean. A play tap starts playback and fires a stat event, and an
 * icon tap opens the detail's tagUrl.
 */
package com.dravilix.topvideo.ui.burst.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.image.transform.SafeBlurTransformation;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.burst.BurstConverter;
import com.dravilix.topvideo.core.burst.model.BurstVideoDetail;
import com.dravilix.topvideo.core.player.controller.BasePlayCover;
import com.dravilix.topvideo.core.player.controller.PlayEndCover;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.ui.player.widget.AbsVideoViewWrapper;
import com.dravilix.topvideo.utils.DefaultImageOptions;
import com.dravilix.topvideo.utils.SchemeHandler;

public class BurstVideoViewWrapper extends AbsVideoViewWrapper implements View.OnClickListener {

    private static final String TAG = "BurstVideoViewWrapper";

    private ImageView arImageView;

    private TextView timeView;

    private BurstVideoDetail detail;

    private ImageButton playButton;

    private View destroyCover;

    private TextView destroyTimeView;
    
    public BurstVideoViewWrapper(Context context) {
        super(context);
    }

    public BurstVideoViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BurstVideoViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createCoverView(Context context, ViewGroup container) {
        // The layout is inflated without a parent and returned to the base class as the cover. The
        // play button and the icon both route their clicks to this wrapper's onClick.
        View root = inflate(context, R.layout.yf_burst_video_wrapper, null);
        arImageView = (ImageView) root.findViewById(R.id.yf_video_ar);
        playButton = (ImageButton) root.findViewById(R.id.yf_play);
        timeView = (TextView) root.findViewById(R.id.yf_tv_txt_time);
        destroyTimeView = (TextView) root.findViewById(R.id.burst_destroy_time);
        destroyCover = root.findViewById(R.id.destroy_cover);
        arImageView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        return root;
    }

    @Override
    protected BasePlayCover createEndCoverView(Context context) {
        return new PlayEndCover(context);
    }

    @Override
    public boolean isFullscreen() {
        // This wrapper always reports itself as not fullscreen.
        return false;
    }

    public void setData(BurstVideoDetail data, int imageWidth, int imageHeight) {
        Log.d(TAG, "setData mDuration: " + timeView + " mArImageView: " + arImageView + " data: " + data);

        detail = data;
        if (detail != null) {
          Log.d(TAG, "setData data: " + detail.title + " destroyTime: " + detail.destroyTime);
          // Duration is multiplied by 1000 before formatting and cast to long. For example, 65
          // becomes 65000 milliseconds.
          timeView.setText(StringUtils.formatDuration((long) (detail.duration * 1000)));
          loadCoverAndDestroyTime(detail.pic,  detail.destroyTime, imageWidth, imageHeight);
        // The icon view is shown when the detail has an icon and hidden otherwise.
        if (detail.icon != null) {
            arImageView.setVisibility(VISIBLE);
            ImageLoader.with(context).load(detail.icon).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(arImageView);
        } else {
            arImageView.setVisibility(GONE);
        }
        }
        // This call sits outside the null check, so a null detail still passes through the
        // converter to the player, with false as the second argument.
        applyVideoPlayBean(BurstConverter.toVideoPlayBean(data), false);
    }
    
    private void loadCoverAndDestroyTime(String coverurl, long destroyTime, int width, int height) {
        Log.d(TAG, "setDestroyTime destroyTime: " + destroyTime);
        // A positive destroyTime switches to the destroy style: the destroy play icon, a visible
        // remaining-time label, and a cover that is blurred once the time has passed. Zero or a
        // negative value uses the normal style and hides both destroy views.
        if (destroyTime > 0) {
            // destroyTime is given in seconds
            destroyTime *= 1000L;
            // Clearing the url tag forces the normal branch to reload on a later call. Without it,
            // that branch could skip a matching url while a blurred or destroy-style image is
            // still showing.
            videoBackground.setTag(R.id.glide_image_url, null);
            playButton.setImageResource(R.drawable.yf_btn_burst_play_destroy);
            destroyTimeView.setVisibility(VISIBLE);
            destroyTimeView.setText(getContext().getString(R.string.yf_burst_destroy_time, StringUtils.formatRemainingTime(getContext(), destroyTime, true)));
            
            // The comparison is in epoch milliseconds. For example, a destroyTime of 1000 seconds
            // becomes 1,000,000 ms, long past, so the overlay and the blurred cover are used.
            if (destroyTime <= System.currentTimeMillis()) {
                // already destroyed: show the cover blurred
                destroyCover.setVisibility(VISIBLE);
                // override decodes the cover at the width and height given to setData, with a blur
                // transformation applied.
                ImageLoader.with(context).load(coverurl,DefaultImageOptions.DEFAULT_OPTIONS)
                .transform(new BitmapTransformation[]{new SafeBlurTransformation(context,0.8f, 40)}).override(width,height)
                .into(videoBackground);
            } else {
                destroyCover.setVisibility(GONE);
                ImageLoader.with(context).load(coverurl,DefaultImageOptions.DEFAULT_OPTIONS).override(width,height).dontAnimate()
                .into(videoBackground);
            }
        } else {
            playButton.setImageResource(R.drawable.yf_btn_play);
            destroyTimeView.setVisibility(GONE);
            destroyCover.setVisibility(GONE);
            // Only this branch records and checks the loaded url in the tag; the destroy-time
            // branches clear the tag and always reload.
            if (videoBackground.getTag(R.id.glide_image_url) != null && videoBackground.getTag(R.id.glide_image_url).equals(coverurl)) {
                Log.d(TAG, "not need load image twice");
            } else {
                videoBackground.setTag(R.id.glide_image_url, coverurl);
                ImageLoader.with(context).load(coverurl, DefaultImageOptions.DEFAULT_OPTIONS).override(width, height).dontAnimate().into(videoBackground);
            }
        }
    }

    /**
     * Starts playback with 0 and fires the click stat; the stat is skipped when no detail has
     * been set.
     */
    private void statPlayRateNetworkFail() {
        checkToPlay(0);
        if (detail != null) {
            // The stat event goes through the application context and carries the detail's md
            // value.
            StatEventFactory.triggerBurstVClickEvent(getContext().getApplicationContext(), detail.md);
        }
    }

    private void onArClicked() {
        Log.d(TAG, "clickArView mBurstVideoDetail: " + detail);
        if (detail != null) {
            SchemeHandler.openUrl(getContext(), detail.tagUrl);
        }
    }

    
    @Override
    public void onClick(View v) {
        // Dispatch is by view id. Only the play button and the icon registered in createCoverView
        // are expected here, and any other id is ignored.
        switch (v.getId()) {
            case R.id.yf_play:
                statPlayRateNetworkFail();
                break;
            case R.id.yf_video_ar:
                onArClicked();
                break;
            default:
                break;
        }
    }
}
