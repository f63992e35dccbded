/*
 * Shows a series group as a plain vertical list with dividers, handing the group's items to a
 * BurstSeriesAdapter that draws them. The nested list and adapter are created once in initView,
 * and each bindSeriesGroup replaces the adapter's items and redraws.
 */
package com.dravilix.topvideo.ui.series.adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.series.model.SeriesGroupModel;
import com.dravilix.topvideo.ui.series.adapter.BurstSeriesAdapter;
import com.dravilix.topvideo.ui.series.adapter.ViewHolder;

public class SeriesVerticalViewHolder extends ViewHolder {

    private static final String TAG = "SeriesVerticalViewHolder";

    @Override
    public void bind(Object item) {
        // The cast is unchecked, so only SeriesGroupModel items may be bound here.
        bindSeriesGroup((SeriesGroupModel) item);
    }

    private BurstSeriesAdapter adapter;

    public SeriesVerticalViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.yf_layout_series_recycler);
    }

    @Override
    public void initView(View itemView) {
        super.initView(itemView);

        final RecyclerView recyclerView = findView(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Nested scrolling is off so this list moves with its host instead of scrolling
        // separately.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        adapter = new BurstSeriesAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    public void bindSeriesGroup(SeriesGroupModel group) {

        // super.bind receives the group even when it is null; a null group or null item list keeps
        // the adapter's previous rows.
        super.bind(group);
        if (group != null && group.items != null) {
            adapter.setItems(group.items);
            adapter.notifyDataSetChanged();
        }
    }

}
