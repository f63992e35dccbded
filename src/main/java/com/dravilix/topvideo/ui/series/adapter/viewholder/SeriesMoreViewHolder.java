/*
 * Shows one more-video row with a cover image, a title and a publish date. A tap sends a stat
 * event for the subject and then opens the item's url. The subject is fixed at construction and
 * used as both page id and target id. bindModel stores the model through the base bindData, so
 * onClick reads the bound item back from data.
 */
package com.dravilix.topvideo.ui.series.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.series.model.SeriesMoreModel;
import com.dravilix.topvideo.core.stat.StatTracker;
import com.dravilix.topvideo.ui.emoji.widget.EmojiTextView;
import com.dravilix.topvideo.ui.series.adapter.SeriesAdapter;
import com.dravilix.topvideo.ui.series.adapter.ViewHolder;
import com.dravilix.topvideo.utils.SchemeHandler;

/**
 * 片库更多视频
 */
public class SeriesMoreViewHolder extends ViewHolder implements View.OnClickListener {

    public static final String TAG = "SimilarBurstAdapter";

    private ImageView coverView;
    private EmojiTextView titleView;
    private TextView infoView;
    private SeriesAdapter.SeriesItemListener listener = null;

    private String subject;
    @Override
    public void bindData(Object model) {
        bindModel((SeriesMoreModel) model);
    }

    /**
     * The layout is fixed here, so callers pass only the subject.
     */
    public SeriesMoreViewHolder(Context context, ViewGroup parent,String subject) {
        super(context, parent, R.layout.yf_item_series_more);
        this.subject = subject;
    }

    @Override
    public void initView(View root) {
        this.coverView = (ImageView) findView(R.id.yf_item_video_similar_img);
        this.titleView = (EmojiTextView) findView(R.id.yf_item_video_similar_title);
        this.infoView = (TextView) findView(R.id.yf_item_video_similar_info);
    }

    public void bindModel(SeriesMoreModel model) {
        super.bindData(model);
        titleView.setText(model.title);
        // pt is taken as seconds and multiplied by 1000 to get the milliseconds formatDate
        // receives; the long literal makes the product a long.
        infoView.setText(StringUtils.formatDate(model.pt * 1000L,
                "yyyy-MM-dd"));
        // The same drawable serves while loading and on failure, so a recycled row never keeps the
        // previous cover.
        ImageLoader.with(context).load(model.pic)
                .placeholder(R.drawable.yf_video_small_empty)
                .error(R.drawable.yf_video_small_empty)
                .into(coverView);
        // Registered on every bind; the listener is this holder itself, so it always reads
        // whatever item is bound now.
        setClickListener(R.id.burst_item, this);
    }
    @Override
    public void onClick(View v) {
        // A tap before any bind finds data null and does nothing.
        if(null != data){
            StatTracker.create().page("videolist")
                    .pageId(subject)
                    .event("list")
                    .target("subject")
                    .targetId(subject)
                    .action("detail")
                    .build()
                    .send(context);
            // The stat event is sent before the url is opened, so it is recorded even when opening
            // leaves the screen.
            SchemeHandler.openUrl(context,((SeriesMoreModel)data).url);
        }
    }
}
