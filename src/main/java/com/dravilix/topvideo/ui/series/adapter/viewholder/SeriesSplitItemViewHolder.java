/*
 * Holds a row that takes its layout from the caller and binds no data: the item is cast to
 * SeriesDataModel and nothing else happens, so the layout alone draws the text and line.
 */
package com.dravilix.topvideo.ui.series.adapter.viewholder;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.ViewGroup;

import com.dravilix.topvideo.core.series.model.SeriesDataModel;
import com.dravilix.topvideo.ui.series.adapter.ViewHolder;

/**
 * Item开头的文案和线
 */
public class SeriesSplitItemViewHolder extends ViewHolder {
    @Override
    public void bindData(Object model) {
        bindModel((SeriesDataModel) model);
    }

    public SeriesSplitItemViewHolder(Context context, ViewGroup parent, @LayoutRes int layoutId) {
        super(context, parent, layoutId);
    }

    /**
     * Does nothing; the cast in bindData still throws ClassCastException for an item of another
     * type.
     */
    public void bindModel(SeriesDataModel model){
    }
}
