/*
 * Lists series items as rows with a thumbnail, an emoji-capable title and a line of source,
 * relative time and comment count, and opens the item's url when a row is tapped. The base
 * viewTypeFor always gives 0, so every data position gets a BurstViewHolder.
 */
package com.dravilix.topvideo.ui.series.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.series.model.SeriesItemModel;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;
import com.dravilix.topvideo.utils.SchemeHandler;

public class BurstSeriesAdapter extends BaseRecyclerViewAdapter<SeriesItemModel> {
    public static final String TAG = "BurstSeriesAdapter";

    public BurstSeriesAdapter(Context context) {
        super(context);
    }


    private String formatInfo(String source, long time, int commentCount) {
        return context.getString(R.string.yf_topv_item_info8,source,formatTime(time),String.valueOf(commentCount));
    }

    /**
     * The time is in seconds and is scaled to milliseconds, so 90 becomes 90000; zero or a
     * negative value gives an empty string, which leaves the time slot of the info text blank.
     */
    protected String formatTime(long time) {
        return time > 0 ? StringUtils.formatRelativeTime(context,time * 1000L) : "";
    }

    @Override
    public ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return new BurstViewHolder(context,parent);
    }

    private class BurstViewHolder extends ViewHolder implements View.OnClickListener {
        public static final String SIMILAR_BURST_TAG = "SimilarBurstAdapter";
        public ImageView imageView;
        public EmojiTextView titleView;
        public TextView infoView;

        @Override
        public void bind(Object item) {
            // Items must be SeriesItemModel, or the cast throws.
            SeriesItemModel model = (SeriesItemModel)item;
            bindModel(model);
        }

        public BurstViewHolder(Context context, ViewGroup parent) {
            super(context, parent, R.layout.yf_item_series_vertical);
        }

        @Override
        public void initView(View itemView) {
            imageView = (ImageView) findView(R.id.yf_item_video_similar_img);
            titleView = (EmojiTextView) findView(R.id.yf_item_video_similar_title);
            infoView = (TextView) findView(R.id.yf_item_video_similar_info);
        }

        /**
         * super.bind gets the model first, then the title, info line and image are filled from its
         * fields.
         */
        public void bindModel(SeriesItemModel model) {
            super.bind(model);
            titleView.setText(model.title);
            infoView.setText(formatInfo(model.ly,model.pubTime,model.commentCount));
            ImageLoader.with(context).load(model.pic).into(imageView);
            // The row's click listener is set on every bind, always to this holder.
            setClickListener(R.id.burst_item,this);
        }

        @Override
        public void onClick(View v) {
            // With no model bound the tap does nothing; otherwise the model's url is handed to
            // SchemeHandler.openUrl.
            if (data != null) {
                SeriesItemModel model = (SeriesItemModel) data;
                SchemeHandler.openUrl(context, model.url);
            }
        }
    }
}
