/*
 * Holds a row that takes its layout from the caller and shows nothing from the data: binding casts
 * the item to SeriesDataModel and does no further work, so the layout alone draws the row.
 */
package com.dravilix.topvideo.ui.series.adapter.viewholder;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.ViewGroup;

import com.dravilix.topvideo.core.series.model.SeriesDataModel;
import com.dravilix.topvideo.ui.series.adapter.ViewHolder;

/**
 * 每期最后一个空的分隔符
 */
public class SeriesEndLineViewHolder extends ViewHolder{

    @Override
    public void bindData(Object model) {
        bindModel((SeriesDataModel) model);
    }

    public SeriesEndLineViewHolder(Context context, ViewGroup parent, @LayoutRes int layoutId) {
        super(context, parent, layoutId);
    }

    /**
     * Does nothing, but the cast in bindData still throws ClassCastException for any item that is
     * not a SeriesDataModel.
     */
    public void bindModel(SeriesDataModel model){
    }

}
