/*
 * Binds TopVideoDetail entries into RecyclerView rows, each with a TopVideoViewWrapper for
 * playback plus title, info, comment and praise views. The base adapter creates holders through
 * createItemViewHolder and fills them through convert. Every holder gives its video view the
 * presenter that is set when the holder is built, so setVideoPlayerPresenter must be called before
 * rows are created; holders built earlier keep the old value. Video views get a 16:9 height
 * computed once from the screen width.
 */
package com.dravilix.topvideo.ui.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.widget.list.BaseRecyclerViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.IntentConstants;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.video.model.TopVideoDetail;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;
import com.dravilix.topvideo.ui.video.widget.TopVideoViewWrapper;

public class TopSeriesAdapter extends BaseRecyclerViewAdapter<TopVideoDetail> {

    private static final String TAG = "TopSeriesAdapter";
    private int itemHeight;
    private VideoPlayerPresenter videoPlayerPresenter;

    public TopSeriesAdapter(Context context) {
        super(context);
        // The screen width minus 20dp, times 9/16; for example, a 720px screen at density 2 gives
        // (720 - 40) × 0.5625 = 382.5, which truncates to 382px.
        itemHeight = (int) ((DisplayUtils.getScreenWidth(context) - DisplayUtils.dipToPx(this.context, 20.0F)) * 0.5625F);
    }

    public void setVideoPlayerPresenter(VideoPlayerPresenter videoPlayerPresenter) {
        this.videoPlayerPresenter = videoPlayerPresenter;
    }

    @Override
    protected void convert(BaseViewHolder holder, TopVideoDetail item) {
        if (item == null) {
            return;
        }
        // The sized thumbnail URL is stored on the item before setData, so the video view receives
        // the sized form.
        item.picUrl = ApiRequestHelper.getSizedImageUrl(item.picUrl, IntentConstants.THUMB_SIZE_LARGE);
        VideoHolder videoHolder = (VideoHolder) holder;
        videoHolder.titleView.setText(item.title);
        String timeStr;
        if (item.postTime > 0) {
            // postTime is in seconds; for example, 1000 becomes 1000000 ms. A value of zero or
            // below uses the "within 1 minute" text instead.
            timeStr = StringUtils.formatRelativeTime(context, item.postTime * 1000L);
        } else {
            timeStr = context.getString(R.string.yf_topv_minute_inside, 1);
        }
        String labStr = context.getString(R.string.yf_topv_item_info2, item.sourceName, timeStr, StringUtils.formatNumber(item.playTimes, "0.#"));
        videoHolder.infoView.setText(labStr);
        setViewHeight(videoHolder.videoView, itemHeight);
        videoHolder.videoView.setData(item);
        videoHolder.commentView.setText(StringUtils.formatNumber(item.commentCount, "0.#"));
        videoHolder.praiseView.setText(StringUtils.formatNumber(item.praiseCount, "0.#"));
        // Only an isPraised value of 1 marks the praise view as selected.
        videoHolder.praiseView.setSelected(item.isPraised == 1);
    }

    private void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Layout params are set only when the height changes, which avoids a re-layout on every
        // bind.
        if (params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets RecyclerView layout params, but it is not attached
        // here because the RecyclerView adds it itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.yf_item_series, parent, false);
        return new VideoHolder(itemView);
    }

    @Override
    protected int getItemType(int position) {
        // Every row uses the same single view type, 0.
        return 0;
    }

    public class VideoHolder extends BaseViewHolder {
        EmojiTextView titleView;
        TextView infoView;
        TextView commentView;
        TextView praiseView;
        ImageButton shareButton;
        TopVideoViewWrapper videoView;

        public VideoHolder(View itemView) {
            super(itemView);
            titleView = (EmojiTextView) findView(R.id.title);
            infoView = (TextView) findView(R.id.info);
            commentView = (TextView) findView(R.id.comment);
            praiseView = (TextView) findView(R.id.praise);
            videoView = (TopVideoViewWrapper) findView(R.id.video_view);
            shareButton = (ImageButton) findView(R.id.share);

            bindOnClick(commentView);
            bindOnClick(praiseView);
            bindOnClick(infoView);
            bindOnClick(shareButton);

            // The presenter is read once, when the holder is built.
            videoView.setVideoPlayPresenter(videoPlayerPresenter);
        }

        public TopVideoViewWrapper getVideoView() {
            return videoView;
        }
    }
}
