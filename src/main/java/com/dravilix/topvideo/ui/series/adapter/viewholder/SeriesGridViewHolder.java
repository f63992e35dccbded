/*
 * Renders one series group as a two-column grid nested inside the outer list row. The outer holder
 * builds a single inner adapter when its view is created, and each bind hands that adapter the
 * group's items. Each inner cell shows a title, an image and a formatted duration, and opens the
 * item's url when tapped.
 */
package com.dravilix.topvideo.ui.series.adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.series.model.SeriesGroupModel;
import com.dravilix.topvideo.core.series.model.SeriesItemModel;
import com.dravilix.topvideo.ui.series.adapter.BaseRecyclerViewAdapter;
import com.dravilix.topvideo.ui.series.adapter.ViewHolder;
import com.dravilix.topvideo.utils.SchemeHandler;

public class SeriesGridViewHolder extends ViewHolder {

    /**
     * Left without an initializer on purpose: initView assigns it from inside the base
     * constructor, and an initializer would run afterwards and reset it to null.
     */
    private SeriesGridAdapter gridAdapter;

    // The holder is raw, so the untyped item is bound as a group here
    @Override
    public void bind(Object data) {
        // bindGroup passes on to the base through super.bind; calling bind there would
        // recurse.
        bindGroup((SeriesGroupModel) data);
    }

    public SeriesGridViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.yf_layout_series_grid);
    }

    @Override
    public void initView(View root) {
        super.initView(root);
        gridAdapter = new SeriesGridAdapter(context);
        RecyclerView recyclerView = findView(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        // Two cells per row, with nested scrolling turned off for the inner list.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setAdapter(gridAdapter);
    }

    /**
     * Expects a non-null group, since items is read without a check; when items is null the grid
     * keeps showing whatever list it held before.
     */
    public void bindGroup(SeriesGroupModel data) {
        super.bind(data);
        if(data.items != null){
            gridAdapter.setItems(data.items);
            gridAdapter.notifyDataSetChanged();
        }
    }

    public static class SeriesGridAdapter extends BaseRecyclerViewAdapter<SeriesItemModel>{

        public SeriesGridAdapter(Context context) {
            super(context);
        }

        @Override
        public ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            return new GridItemViewHolder(context, parent);
        }

        private static class GridItemViewHolder extends ViewHolder implements View.OnClickListener{

            /**
             * Casts the untyped item, so a bound object that is not a SeriesItemModel throws
             * ClassCastException here.
             */
            @Override
            public void bind(Object data) {
                bindItem((SeriesItemModel) data);
            }

            public GridItemViewHolder(Context context, ViewGroup parent) {
                super(context, parent, R.layout.yf_item_series_grid);
            }

            public void bindItem(SeriesItemModel item) {
                super.bind(item);
                // The holder itself is the click listener, so a tap acts on whichever item is
                // bound at that moment.
                setText(R.id.video_title, item.title).setClickListener(R.id.video_layout, this);
                ImageView imageView = findView(R.id.video_image);
                ImageLoader.with(context).load(item.pic).into(imageView);
                // Duration is scaled by 1000 and cast to long before formatting, so 90 becomes
                // 90000.
                setText(R.id.duration_txt, StringUtils.formatDuration((long) (item.duration * 1000)));
            }

            @Override
            public void onClick(View v) {
                // data is null until the first bind.
                if(data != null){
                    SchemeHandler.openUrl(context, ((SeriesItemModel) data).url);
                }
            }
        }
    }

}
