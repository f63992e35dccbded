/*
 * Renders one series group as a horizontal strip of video cards by reusing the similar-video
 * adapter. Each bind copies the group's items into that adapter's own data type. A tap on a card
 * comes back to this holder, which opens the card's url.
 */
package com.dravilix.topvideo.ui.series.adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.comment.model.VideoSimilarData;
import com.dravilix.topvideo.core.series.model.SeriesGroupModel;
import com.dravilix.topvideo.core.series.model.SeriesItemModel;
import com.dravilix.topvideo.ui.comment.adapter.VideoSimilarAdapter;
import com.dravilix.topvideo.ui.series.adapter.ViewHolder;
import com.dravilix.topvideo.utils.SchemeHandler;

import java.util.ArrayList;
import java.util.List;

public class SeriesHorizontalViewHolder extends ViewHolder implements VideoSimilarAdapter.OnItemClickListener {

    private static final String TAG = "SeriesHorizontalViewHolder";

    /**
     * No initializer, because initView fills it during the base constructor and an initializer
     * would then reset it to null.
     */
    private VideoSimilarAdapter adapter;

    // The holder is raw, so the untyped item is bound as a group here
    @Override
    public void bind(Object data) {
        bindGroup((SeriesGroupModel) data);
    }

    public SeriesHorizontalViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.yf_layout_series_horizontal);
    }

    @Override
    public void initView(View root) {
        super.initView(root);
        RecyclerView recyclerView = findView(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new VideoSimilarAdapter(context);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    public void bindGroup(SeriesGroupModel data) {
        super.bind(data);
        // Unlike the grid row, this tolerates a null group; with null items the strip keeps its
        // previous list.
        if (data != null && data.items != null) {
            // A new list is built on each bind, so nothing from the previous group carries over;
            // ly, md and the counts map onto the card's short-named fields.
            List<VideoSimilarData> videoSimilarDatas = new ArrayList<>();
            for (SeriesItemModel model : data.items) {
                VideoSimilarData similarData = new VideoSimilarData();
                similarData.pic = model.pic;
                similarData.url = model.url;
                similarData.ch = model.ly;
                similarData.cq = model.commentCount;
                similarData.md = model.md;
                similarData.zan = model.praiseCount;
                similarData.duration = model.duration;
                similarData.playtimes = model.playTimes;
                similarData.title = model.title;
                videoSimilarDatas.add(similarData);
            }
            adapter.setVideoList(videoSimilarDatas);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, VideoSimilarData item) {
        Log.d(TAG, "onVideoSimilarClick()" + item);
        // A null item is ignored, but the debug log runs before the check, so it also records null
        // clicks.
        if (item != null) {
            SchemeHandler.openUrl(context, item.url);
        }
    }
}
