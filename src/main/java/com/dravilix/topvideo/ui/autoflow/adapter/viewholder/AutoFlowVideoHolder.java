/*
 * Shows one row of the auto-playing feed: the video area, title, source info, comment and praise
 * counts, a share button, and three cover views whose fades mark whether the row is the selected
 * one. bindVideo fills the views and hands the item to the video wrapper, while clicks open the
 * detail screen through the shared VideoPlayPresenter, passing this holder as the listener for
 * praise and comment count changes made there. Selection arrives through onSelected and
 * onDeselected, which drive the middle cover and the top and bottom covers, and onDetach puts the
 * covers back to their unselected look. Two boolean flags keep each fade from being restarted in
 * the direction it already took.
 */
package com.dravilix.topvideo.ui.autoflow.adapter.viewholder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.widget.OverImageView;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.http.HttpUrlHelper;
import com.dravilix.topvideo.config.ServerConfig;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.player.VideoPlayPresenter;
import com.dravilix.topvideo.core.social.SharePrepareInfo;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.stat.StatTracker;
import com.dravilix.topvideo.core.user.CommentLikeChecker;
import com.dravilix.topvideo.core.video.VideoBeanConverter;
import com.dravilix.topvideo.core.video.model.VideoItem;
import com.dravilix.topvideo.ui.autoflow.widget.AutoFlowScrollMonitor;
import com.dravilix.topvideo.ui.autoflow.widget.AutoFlowVideoViewWrapper;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;
import com.dravilix.topvideo.ui.player.fragment.VideoDetailFragment;
import com.dravilix.topvideo.ui.player.widget.AbsVideoViewWrapper;
import com.dravilix.topvideo.ui.pub.model.MoreOptData;
import com.dravilix.topvideo.ui.series.adapter.ViewHolder;
import com.dravilix.topvideo.utils.SchemeHandler;
import com.dravilix.topvideo.utils.ToastUtil;

public class AutoFlowVideoHolder extends ViewHolder implements View.OnClickListener,AutoFlowScrollMonitor.OnSelectListener,
        VideoDetailFragment.Listener{

    EmojiTextView titleView;
    TextView infoView;
    OverImageView iconView;
    TextView nickView;
    Button operateButton;
    TextView commentView;
    TextView praiseView;
    ImageButton shareButton;
    AutoFlowVideoViewWrapper videoViewWrapper;

    View topCover;
    View middleCover;
    View bottomCover;

    public static final String TAG = "AutoFlowVideoHolder";

    /**
     * Height in pixels applied to the video wrapper on each bind; the adapter sets it right after
     * creating the holder.
     */
    private int coverHeight;

    private AnimatorSet coverAnimatorSet = null;
    /**
     * Only one middle-cover fade is kept; starting a new one cancels this one first.
     */
    private Animator middleAnimator = null;

    /**
     * True after hideMiddleCover has faded the middle cover out, false after showMiddleCover fades
     * it back in; each method returns at once when the flag already matches its target.
     */
    private boolean middleCoverShown = false;
    /**
     * True from the start of a temporary cover reveal until it ends, is cancelled or is cut short
     * by hideCovers; while true, showCoversTemporarily does nothing.
     */
    private boolean coverAnimating = false;

    private VideoPlayPresenter videoPlayPresenter = null;

    /**
     * Set by onSelected and onDeselected; onDetach leaves it unchanged.
     */
    private boolean selected = false;

    public AutoFlowVideoHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.yf_item_auto_flow_video);
    }

    /**
     * If initView has not yet found the wrapper, initView passes the stored presenter on itself,
     * so either call order reaches the wrapper.
     */
    public void setVideoPlayPresenter(VideoPlayPresenter videoPlayPresenter) {
        this.videoPlayPresenter = videoPlayPresenter;
        if (videoViewWrapper != null) {
            videoViewWrapper.setVideoPlayPresenter(videoPlayPresenter);
        }
    }

    public void setCoverHeight(int coverHeight) {
        this.coverHeight = coverHeight;
    }

    @Override
    public void initView(View view) {
        titleView = (EmojiTextView) findView(R.id.title);
        infoView = (TextView) findView(R.id.info);
        iconView = (OverImageView) findView(R.id.icon);
        nickView = (TextView) findView(R.id.nick);
        operateButton = (Button) findView(R.id.operate);
        commentView = (TextView) findView(R.id.comment);
        praiseView = (TextView) findView(R.id.praise);
        shareButton = (ImageButton) findView(R.id.share);
        videoViewWrapper = (AutoFlowVideoViewWrapper) findView(R.id.video_view);
        topCover = findView(R.id.auto_flow_top_cover);
        middleCover = findView(R.id.auto_flow_middle_cover);
        bottomCover = findView(R.id.auto_flow_bottom_cover);

        // Only these five views get this holder as click listener; the icon, nick and operate
        // button get none here.
        setClickListener(R.id.title, this);
        setClickListener(R.id.info, this);
        setClickListener(R.id.comment, this);
        setClickListener(R.id.praise, this);
        setClickListener(R.id.share, this);

        if (videoPlayPresenter != null) {
            videoViewWrapper.setVideoPlayPresenter(videoPlayPresenter);
        }
    }

    @Override
    public void bindData(Object data) {
        bindVideo((VideoItem) data );
    }

    public void bindVideo(VideoItem videoItem){

        // A null item returns early, leaving the views showing whatever was bound before.
        if(videoItem == null){
            return;
        }

        titleView.setText(videoItem.title);
        infoView.setText(videoItem.getInfo(context));

        setViewHeight(videoViewWrapper, coverHeight);
        // The resolved URL is written back into the item itself, so anything else holding this
        // item sees the resolved form.
        videoItem.url = HttpUrlHelper.resolveUrl(videoItem.url, ServerConfig.BASE_URL);
        videoViewWrapper.setData(videoItem);

        commentView.setText(StringUtils.formatNumber(videoItem.commentCount, "0.#"));
        praiseView.setText(StringUtils.formatNumber(videoItem.praiseCount, "0.#"));
        // The selected state draws the praise view as already praised.
        praiseView.setSelected(videoItem.isPraised());
    }

    /**
     * The layout params are only reassigned when the height differs, since setLayoutParams
     * requests a new layout every time.
     */
    private void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p.height != height) {
            p.height = height;
            view.setLayoutParams(p);
        }
    }

    public AbsVideoViewWrapper getVideoViewWrapper() {
        return videoViewWrapper;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        Log.d(TAG, "onViewAttached selected:" + selected);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onViewDetached selected:" + selected);
        // Detaching resets the covers to the unselected look, so a recycled row does not come back
        // carrying a fade from its last selection.
        hideCovers();
        showMiddleCover();
    }

    /**
     * Fades the middle cover from alpha 1 to 0 over 500 ms; a middle fade still running is
     * cancelled first so the two do not both drive the alpha.
     */
    private void hideMiddleCover() {
        if (middleCoverShown) {
            return;
        }
        middleCoverShown = true;
        if (middleAnimator != null) {
            middleAnimator.cancel();
            middleAnimator = null;
        }
        middleAnimator = ObjectAnimator.ofFloat(middleCover, View.ALPHA, 1.0f, 0.0f);
        middleAnimator.setDuration(500);
        middleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        middleAnimator.start();
    }

    /**
     * Mirror of hideMiddleCover, fading the middle cover from 0 back to 1 over 500 ms.
     */
    private void showMiddleCover() {
        if (!middleCoverShown) {
            return;
        }
        middleCoverShown = false;
        if (middleAnimator != null) {
            middleAnimator.cancel();
            middleAnimator = null;
        }
        middleAnimator = ObjectAnimator.ofFloat(middleCover, View.ALPHA, 0.0f, 1.0f);
        middleAnimator.setDuration(500);
        middleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        middleAnimator.start();
    }

    /**
     * Makes the top and bottom covers invisible at once, then after a 4000 ms delay fades both
     * back to full alpha over 500 ms, so after selection they stay hidden for four seconds and are
     * fully back at 4.5 s.
     */
    private void showCoversTemporarily() {
        if (coverAnimating) {
            return;
        }
        coverAnimating = true;
        if (coverAnimatorSet != null) {
            coverAnimatorSet.cancel();
            coverAnimatorSet = null;
        }
        topCover.setAlpha(0.0f);
        bottomCover.setAlpha(0.0f);
        final ObjectAnimator topAnimator = ObjectAnimator.ofFloat(topCover, View.ALPHA, 0.0f, 1.0f);
        final ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomCover, View.ALPHA, 0.0f, 1.0f);
        coverAnimatorSet = new AnimatorSet();
        coverAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        coverAnimatorSet.setDuration(500);
        coverAnimatorSet.setStartDelay(4000);
        coverAnimatorSet.playTogether(topAnimator, bottomAnimator);
        // The listener clears coverAnimating when the reveal ends or is cancelled, which lets a
        // later selection start another one.
        coverAnimatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                coverAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                coverAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        coverAnimatorSet.start();
    }

    /**
     * Does nothing unless a reveal is pending or running; otherwise cancels it and fades both
     * covers from 0 to 1 over 500 ms with no delay, so a deselected row gets its covers back
     * without waiting out the four seconds.
     */
    private void hideCovers() {
        if (!coverAnimating) {
            return;
        }
        coverAnimating = false;
        if (coverAnimatorSet != null) {
            coverAnimatorSet.cancel();
            coverAnimatorSet = null;
        }
        final ObjectAnimator topAnimator = ObjectAnimator.ofFloat(topCover, View.ALPHA, 0.0f, 1.0f);
        final ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomCover, View.ALPHA, 0.0f, 1.0f);
        coverAnimatorSet = new AnimatorSet();
        coverAnimatorSet.setDuration(500);
        coverAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        coverAnimatorSet.playTogether(topAnimator, bottomAnimator);
        coverAnimatorSet.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // openDetailWay 2 marks an open from the title and 1 an open from the comment count;
            // the value goes into the play bean's stat info.
            case R.id.title:
                gotoDetailVideo((VideoItem) data,videoViewWrapper,2);
                break;
            case R.id.info:
                onSourceClick();
                break;
            case R.id.share:
                onShareClick();
                break;
            case R.id.praise:
                onPraiseClick((VideoItem) data,(TextView) v);
                break;
            case R.id.comment:
                // The comment tap is reported before the detail screen is opened.
                StatTracker.create().page("list_auto").refId(String.valueOf(((VideoItem) data).refId)).event("interaction").action("comment").target("video").targetId(((VideoItem) data).id).build().send(context);
                gotoDetailVideo((VideoItem) data,videoViewWrapper,1);
                break;
            default:
                break;
        }
    }

    private void onPraiseClick(final VideoItem item, final TextView praiseButton) {
        Log.d(TAG, "onItemPraiseClick");
        // An already praised item takes no further praise, so repeated taps neither call the
        // checker nor change the count.
        if (item.isPraised()) {
            return;
        }
        // The checker's result decides the outcome: on true the item is marked praised and its
        // count rises by one (12 becomes 13) before the view is refreshed and the tap is reported;
        // on false the view is unselected and an error toast is shown.
        boolean praise = CommentLikeChecker.praise(context, ((VideoItem) data).id);
        Log.d(TAG, "onItemPraiseClick praise: " + praise + " praiseCount: " + ((VideoItem) data).praiseCount);
        if(praise){
            ((VideoItem) data).praised = 1;
            ((VideoItem) data).praiseCount += 1;
            praiseButton.setSelected(true);
            praiseButton.setText(StringUtils.formatNumber(((VideoItem) data).praiseCount, "0.#"));
            StatTracker.create().page("list_auto").refId(String.valueOf(((VideoItem) data).refId)).event("interaction").action("hot").target("video").targetId(((VideoItem) data).id).build().send(context);
        }else{
            praiseButton.setSelected(false);
            ToastUtil.createToast(context, R.string.yf_praise_error, Toast.LENGTH_SHORT);
        }
    }

    //跳转到详情页
    private void gotoDetailVideo(VideoItem item,View view,int openDetailWay){
        Log.d(TAG, "gotoDetailVideo item: " + item + " itemView: " + view);
        if (item != null) {
            VideoPlayBean videoPlayBean = VideoBeanConverter.toPlayBean(item);
            videoPlayBean.statInfo.openDetailWay = openDetailWay;
            // The video wrapper is passed as the view to open from, and this holder as listener,
            // which is how count changes on the detail screen can reach onPraiseCountChanged and
            // onCommentCountChanged.
            videoPlayPresenter.prepareToPageModeWithListener(view, videoPlayBean, this);
        }
    }

    private void onShareClick() {
        Log.d(TAG, "shareItem=" + data);
        if (data != null) {
            StatTracker.create().page("list_auto").refId(String.valueOf(((VideoItem) data).refId)).event("interaction").action("share").target("video").targetId(((VideoItem) data).id).build().send(context);
            // Both the share info and the more-options data are built from the currently bound
            // item before ShareHelper.share is called.
            SharePrepareInfo info = ShareHelper.createShareInfo(context, (VideoItem) data);
            MoreOptData moreOptData = new MoreOptData((VideoItem) data);
            ShareHelper.share(context, info, moreOptData);
        }
    }

    private void onSourceClick() {
        Log.d(TAG, "onItemSourceClick item: " + data);
        if (data != null) {
            final String url = ((VideoItem) data).sourceUrl;
            Log.d(TAG, "onItemSourceClick url: " + url);
            // An empty source URL makes the tap do nothing; the parsed Uri is used only to log the
            // host.
            if (StringUtils.isEmpty(url)) {
                return;
            }
            Uri uri = Uri.parse(url);
            Log.d(TAG, "onItemSourceClick host: " + uri.getHost());
            SchemeHandler.openUrl(context, url);
        }
    }

    /**
     * A praise on the detail screen arrives with the new count.
     */
    @Override
    public void onPraiseCountChanged(int praiseCount) {
        // A praise from the detail screen always marks the item praised and takes the count
        // exactly as given.
        updatePraiseState(true, praiseCount);
    }

    /**
     * d becomes the praised flag (true to 1, false to 0) and n replaces the count outright instead
     * of being added to it; nothing changes when no item is bound.
     */
    public void updatePraiseState(boolean d, int n) {
        if (data != null) {
            ((VideoItem) data).praised = (d ? 1 : 0);
            ((VideoItem) data).praiseCount = n;
            praiseView.setText(StringUtils.formatNumber(((VideoItem) data).praiseCount, "0.#"));
            praiseView.setSelected(((VideoItem) data).isPraised());
        }
    }

    @Override
    public void onCommentCountChanged(int n) {
        // The new comment count replaces the stored one and is shown at once.
        if (data != null) {
            ((VideoItem) data).commentCount = n;
            commentView.setText(StringUtils.formatNumber(((VideoItem) data).commentCount, "0.#"));
        }
    }

    /**
     * Selecting the row fades the middle cover out and starts the delayed return of the top and
     * bottom covers.
     */
    @Override
    public void onSelected() {
        selected = true;
        Log.d(TAG, "onAutoFlowItemSelected");
        hideMiddleCover();
        showCoversTemporarily();
    }

    /**
     * Deselection undoes onSelected: the middle cover fades back in and any pending cover reveal
     * is cut short.
     */
    @Override
    public void onDeselected() {
        selected = false;
        Log.d(TAG, "onAutoFlowItemDeselected");
        showMiddleCover();
        hideCovers();
    }

    public boolean isItemSelected() {
        return selected;
    }

}
