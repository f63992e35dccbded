/*
 * Adapter that inflates one row per TopicMessage and fills its cover image and emoji-capable
 * title. It also builds an info line from post time, play count and comment count. keyword and
 * subtitle are only stored and exposed here for other code to read.
 */
package com.dravilix.topvideo.ui.similarburst;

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
import com.dravilix.topvideo.core.topic.model.TopicMessage;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;

/**
 * List adapter for the similar burst videos of a topic (topic video messages), showing cover,
 * title and a line with post time, play count and comment count. keyword and subtitle name the
 * block in click statistics.
 */
public class SimilarBurstAdapter extends BaseListViewAdapter<TopicMessage> {

    public static final String TAG = "SimilarBurstAdapter";

    private String keyword;
    private String subtitle;

    public SimilarBurstAdapter(Context context) {
        super(context);
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    protected void bindViewHolder(ListViewHolder holder, TopicMessage data, int position) {
        BurstViewHolder h = (BurstViewHolder) holder;
        h.title.setText(data.getTitle());
        // create_time is in seconds; 0 or less shows no time.
        String time = data.create_time > 0 ? StringUtils.formatRelativeTime(context, data.create_time * 1000L) : "";
        // The format string takes three arguments in order: the relative time, the play count
        // formatted with pattern 0.#, and the raw cq count as text.
        h.info.setText(context.getString(R.string.yf_topv_item_info10, time, StringUtils.formatNumber(data.playtimes, "0.#"),
                String.valueOf(data.cq)));
        ImageLoader.with(context).load(data.getPicUrl()).into(h.cover);
    }

    @Override
    protected ListViewHolder createViewHolder(ViewGroup parent, int pos) {
        // Inflated without a parent, so layout_ size attributes on the item root are not applied.
        return new BurstViewHolder(LayoutInflater.from(context).inflate(R.layout.yf_item_burst_similar, null));
    }

    /**
     * Looks up the three views once per inflated row, so binding does no repeated searches.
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
