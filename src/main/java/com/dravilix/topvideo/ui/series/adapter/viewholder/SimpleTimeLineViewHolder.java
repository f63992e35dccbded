/*
 * Binds the common timeline rows and picks what to fill from the view type set in the base class.
 * Types 30 and 31 get a formatted publish date, and type 32 gets a description that is hidden when
 * empty. Any other type leaves the layout as inflated.
 */
package com.dravilix.topvideo.ui.series.adapter.viewholder;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.series.model.SeriesItemModel;
import com.dravilix.topvideo.ui.series.adapter.ViewHolder;

/**
 * 时间轴上用到比较多的通用UI
 */
public class SimpleTimeLineViewHolder extends ViewHolder{


    @Override
    public void bindData(Object model) {
        bindModel((SeriesItemModel) model);
    }

    public SimpleTimeLineViewHolder(Context context, ViewGroup parent, @LayoutRes int layoutId) {
        super(context, parent, layoutId);
    }

    public void bindModel(SeriesItemModel m){
        super.bindData(m);
        // viewType comes from the base holder; any value other than 30, 31 or 32 leaves the views
        // untouched.
        switch (this.viewType){
            case 30:
            case 31:
                // newsTime is taken as seconds and multiplied by 1000 to get the milliseconds
                // formatDate receives.
                setText(R.id.pub_date, StringUtils.formatDate(m.newsTime*1000L,"yyyy-MM-dd"));
                break;
            case 32:
                setVisible(R.id.news_desc, !TextUtils.isEmpty(m.newsDesc));
                setText(R.id.news_desc, m.newsDesc);
                break;
        }
    }
}
