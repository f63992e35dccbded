/*
 * Fills list rows of similar videos through BaseListViewAdapter. createViewHolder inflates a row,
 * and bindViewHolder fills its title, an info line and a cover image. The info line is one
 * formatted string built from relative post time, play count and cq.
 */
package com.dravilix.topvideo.ui.comment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.ViewUtils;
import com.dravilix.base.widget.list.BaseListViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.comment.model.VideoSimilarData;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;

public class SimilarBurstAdapter extends BaseListViewAdapter<VideoSimilarData> {

    public static final String TAG = "SimilarBurstAdapter";

    public SimilarBurstAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindViewHolder(ListViewHolder holder, VideoSimilarData data, int position) {
        BurstViewHolder h = (BurstViewHolder)holder;
        h.title.setText(data.title);
        // posttime is cast to int before it is passed on, where it is widened back to long.
        h.info.setText(formatPlayInfo(data.playtimes, (int) data.posttime, data.cq));
        ImageLoader.with(context).load(data.pic).into(h.cover);
    }

    @Override
    protected ListViewHolder createViewHolder(ViewGroup parent, int pos) {
        return new BurstViewHolder(LayoutInflater.from(context).inflate(R.layout.yf_item_burst_similar, null));
    }

    /**
     * Fills yf_topv_item_info10 with three values: the relative time, the play count formatted by
     * StringUtils.formatNumber with pattern "0.#", and cq as plain digits.
     */
    private String formatPlayInfo(int playTimes, long postTime, int cq) {
        return context.getString(R.string.yf_topv_item_info10, formatTime(postTime), StringUtils.formatNumber(playTimes, "0.#"),
                String.valueOf(cq));
    }

    /**
     * postTime is in seconds and is multiplied by 1000, so 120 becomes 120000 ms. A value of zero
     * or less gives an empty string. It is protected, so subclasses can override it.
     */
    protected String formatTime(long postTime) {
        return postTime > 0 ? StringUtils.formatRelativeTime(context, postTime * 1000) : "";
    }

    /**
     * Finds the cover, title and info views once per inflated row.
     */
    private class BurstViewHolder extends ListViewHolder {

        public ImageView cover;
        public EmojiTextView title;
        public TextView info;

        public BurstViewHolder(View view) {
            super(view);

            cover = (ImageView) ViewUtils.findView(view, R.id.yf_item_video_similar_img);
            title = (EmojiTextView) ViewUtils.findView(view, R.id.yf_item_video_similar_title);
            info = (TextView) ViewUtils.findView(view, R.id.yf_item_video_similar_info);
        }
    }
}
