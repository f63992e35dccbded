/*
 * Shows a series group as a list of videos. Each series item becomes a TopVideoDetail wrapped in a
 * TopVideoModel, and the list goes to a SeriesVideoAdapter. The statistics page name and id are
 * used in two places: they are forwarded to the adapter as list type and category, and copied into
 * every detail at bind time. initView creates the adapter, so setVideoPlayPresenter needs it to
 * have run, while the stat setters only forward when the adapter exists.
 */
package com.dravilix.topvideo.ui.series.adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.series.model.SeriesGroupModel;
import com.dravilix.topvideo.core.series.model.SeriesItemModel;
import com.dravilix.topvideo.core.video.model.TopVideoDetail;
import com.dravilix.topvideo.core.video.model.TopVideoModel;
import com.dravilix.topvideo.ui.series.adapter.SeriesVideoAdapter;
import com.dravilix.topvideo.ui.series.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SeriesVideoViewHolder extends ViewHolder  {
    private SeriesVideoAdapter adapter;
    /**
     * Defaults that reach the adapter in initView and are copied into each detail; the setters
     * below update both places.
     */
    private String statPage = "videolist";
    private String statPageId = "";

    @Override
    public void bind(Object item) {
        bindSeriesGroup((SeriesGroupModel) item);
    }

    public SeriesVideoViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.yf_layout_series_video);
    }

    @Override
    public void initView(View itemView) {
        super.initView(itemView);

        final RecyclerView recyclerView = findView(R.id.list_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        adapter = new SeriesVideoAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        // Pushes the current stat values so the adapter has them even if the setters are never
        // called.
        adapter.setListType(statPage);
        adapter.setCategory(statPageId);
    }

    public void setVideoPlayPresenter(VideoPlayerPresenter videoPlayPresenter) {
        // There is no null check, so this needs initView to have created the adapter.
        adapter.setPlayPresenter(videoPlayPresenter);
    }

    public void bindSeriesGroup(SeriesGroupModel group) {
        super.bind(group);
        // A null group or item list keeps the previous rows; otherwise each call builds a fresh
        // model list that replaces what the adapter held.
        if (group != null && group.items != null) {
            List<TopVideoModel> models = new ArrayList<>();
            for (SeriesItemModel item : group.items) {
                TopVideoDetail detail = new TopVideoDetail();
                detail.picUrl = item.pic;
                detail.refUrl = item.url;
                detail.sourceName = item.ly;
                detail.commentCount = item.commentCount;
                detail.md = item.md;
                detail.title = item.title;
                detail.duration = item.duration;
                detail.praiseCount = item.praiseCount;
                detail.isPraised = item.praised;
                detail.playTimes = item.playTimes;
                detail.postTime = item.pubTime;
                detail.sourceUrl = item.lyUrl;
                detail.download = item.download;
                detail.statPage = statPage;
                detail.statPageId = statPageId;
                TopVideoModel top = new TopVideoModel();
                top.dataType = 1;
                top.viewType = 1;
                top.detail = detail;
                models.add(top);
            }

            adapter.setItems(models);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates the adapter at once if it exists, but details already built keep the old value until
     * the next bindSeriesGroup. Returns this so calls can be chained.
     */
    public SeriesVideoViewHolder setStatPage(String statPage) {
        this.statPage = statPage;
        if (adapter != null) {
            adapter.setListType(statPage);
        }
        return this;
    }

    /**
     * Works like setStatPage, but for the id, which the adapter receives as its category.
     */
    public SeriesVideoViewHolder setStatPageId(String statPageId) {
        this.statPageId = statPageId;
        if (adapter != null) {
            adapter.setCategory(statPageId);
        }
        return this;
    }
}
