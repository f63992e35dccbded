/*
 * Wraps a list of items so a flow layout can ask how many tags there are and build a view for each
 * from its position and item.
 */
package com.dravilix.base.widget.adapter;

import android.view.View;

import com.dravilix.base.widget.tabview.FlowLayout;

import java.util.List;

/**
 * Gives the tag views of a {@link com.dravilix.base.widget.tabview.TagFlowLayout}.
 */
public abstract class TagAdapter<T> {

    private final List<T> datas;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public int getCount() {
        // A null list counts as zero tags.
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
