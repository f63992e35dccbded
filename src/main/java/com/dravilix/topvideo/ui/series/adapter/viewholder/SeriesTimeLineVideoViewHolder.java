/*
 * Shows a description and a sized cover image for a video item. A tap on the video area or on the
 * description hands the bound model to a SeriesItemListener set from outside. bindModel stores the
 * model through the base bindData, so onClick reads it back from data.
 */
package com.dravilix.topvideo.ui.series.adapter.viewholder;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.widget.OverImageView;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.config.ServerConfig;
import com.dravilix.topvideo.core.series.model.SeriesItemModel;
import com.dravilix.topvideo.ui.series.adapter.SeriesAdapter;
import com.dravilix.topvideo.ui.series.adapter.ViewHolder;

/**
 * TimeLine中的视频
 */
public class SeriesTimeLineVideoViewHolder extends ViewHolder implements View.OnClickListener {
    private OverImageView videoImageView;
    private View videoLayout;
    /**
     * Both values have defaults, so rows work without setSourceName or setSubjectId.
     */
    private String sourceName = "videolist";
    private String subjectId = "";
    private SeriesAdapter.SeriesItemListener listener = null;
    @Override
    public void bindData(Object model) {
        bindModel((SeriesItemModel) model);
    }

    public SeriesTimeLineVideoViewHolder(Context context, ViewGroup parent, @LayoutRes int layoutId) {
        super(context, parent, layoutId);
    }

    /**
     * Clicks are ignored until a listener is set.
     */
    public void setListener(SeriesAdapter.SeriesItemListener listener) {
        this.listener = listener;
    }

    public void setSourceName(String sourceName){
        this.sourceName = sourceName;
    }
    public void setSubjectId(String subjectId){
        this.subjectId = subjectId;
    }

    @Override
    public void initView(View root) {
        super.initView(root);
        videoLayout  = findView(R.id.video_layout);
        videoImageView = (OverImageView) findView(R.id.video_img_view);
        // Both views share one handler, so either area opens the same video.
        setClickListener(R.id.video_layout,this);
        setClickListener(R.id.news_desc,this);
    }

    public void bindModel(SeriesItemModel model){
        super.bindData(model);
        setVisible(R.id.news_desc, !TextUtils.isEmpty(model.newsDesc));
        setText(R.id.news_desc, model.newsDesc);

        // Overwrites the model's pic with the sized URL, so the model keeps the sized URL after
        // the bind.
        model.pic =  ApiRequestHelper.getSizedImageUrl(model.pic, ServerConfig.COVER_IMAGE_SIZE);
        ImageLoader.with(context).load(model.pic).into(videoImageView);
    }

    @Override
    public void onClick(View v) {
        // Nothing happens if no model is bound or no listener is set.
        if(null != data && null != listener){
            listener.onVideoClick((SeriesItemModel) data);
        }
    }
}
