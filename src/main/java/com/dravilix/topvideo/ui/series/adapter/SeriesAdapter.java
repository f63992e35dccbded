/*
 * Shows a series page as a list of group models whose style picks one of six card holders, with a
 * sticky section header before each titled group. setItems filters and expands the list,
 * viewTypeFor makes each entry's style its view type, and onCreateItemHolder maps that type to a
 * holder. The adapter also acts as StickyHeaderHandler by handing out the same list, in which the
 * inserted header copies are the entries implementing StickyHeader. Video and timeline holders
 * take the play presenter, list type and category when created, so set those first.
 */
package com.dravilix.topvideo.ui.series.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.series.model.SeriesGroupModel;
import com.dravilix.topvideo.core.series.model.SeriesItemModel;
import com.dravilix.topvideo.ui.series.adapter.viewholder.SeriesGridViewHolder;
import com.dravilix.topvideo.ui.series.adapter.viewholder.SeriesHorizontalViewHolder;
import com.dravilix.topvideo.ui.series.adapter.viewholder.SeriesImagePagerViewHolder;
import com.dravilix.topvideo.ui.series.adapter.viewholder.SeriesStickyHeaderViewHolder;
import com.dravilix.topvideo.ui.series.adapter.viewholder.SeriesTimeLineViewHolder;
import com.dravilix.topvideo.ui.series.adapter.viewholder.SeriesVerticalViewHolder;
import com.dravilix.topvideo.ui.series.adapter.viewholder.SeriesVideoViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SeriesAdapter extends BaseRecyclerViewAdapter<SeriesGroupModel> implements StickyHeaderHandler {
    /**
     * Given to header copies as their style; it differs from the base class's reserved header and
     * footer types.
     */
    public static final int STICKY_HEADER_TYPE = -211;

    private static final String TAG = "SeriesAdapter";

    private VideoPlayerPresenter playPresenter;

    public static final int IMAGE_PAGER_TYPE = 1;
    public static final int VIDEO_TYPE = 2;
    public static final int TIMELINE_TYPE = 3;
    public static final int HORIZONTAL_TYPE = 4;
    public static final int VERTICAL_TYPE = 5;
    public static final int GRID_TYPE = 6;
    /**
     * This class has no setter for it, so every video and timeline holder reports this list type.
     */
    private String listType = "videolist";
    private String category = "";

    public SeriesAdapter(Activity context) {
        super(context);
    }

    /**
     * Drops groups whose style is outside 1 to 6 and puts a header entry before each group with a
     * non-empty showTitle. For example, [style 2 titled "A", style 9, untitled style 4] becomes
     * [header A, style 2, style 4]. A null list is passed on as null, which the base reads as zero
     * items.
     */
    @Override
    public void setItems(List<SeriesGroupModel> items) {
        List<SeriesGroupModel> newItems = null;
        if (items != null) {
            newItems = new ArrayList<SeriesGroupModel>();
            for (SeriesGroupModel model : items) {
                if(model.style <1 || model.style >6) {
                    continue;
                }
                if (!TextUtils.isEmpty(model.showTitle)) {
                    newItems.add(new StickyHeaderModel(model));
                }
                newItems.add(model);
            }
        }
        super.setItems(newItems);
    }

    public void setPlayPresenter(VideoPlayerPresenter playPresenter) {
        this.playPresenter = playPresenter;
    }

    @Override
    public List<?> getAdapterData() {
        List<SeriesGroupModel> items = getItems();
        return items == null ? new ArrayList<SeriesGroupModel>() : items;
    }

    @Override
    public ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        Log.i(TAG,"viewType:" +viewType);
        ViewHolder holder = null;
        // Each style kept by setItems, plus the sticky header type, has a case here; any other
        // type leaves holder null.
        switch (viewType) {
            case HORIZONTAL_TYPE:
                holder = new SeriesHorizontalViewHolder(context, parent);
                break;
            case VIDEO_TYPE:
                // The stat setters return the holder, so they chain straight from the constructor.
                SeriesVideoViewHolder videoHolder = new SeriesVideoViewHolder(context, parent)
                        .setStatPage(listType).setStatPageId(category);
                holder = videoHolder;
                videoHolder.setVideoPlayPresenter(playPresenter);
                break;
            case IMAGE_PAGER_TYPE:
                holder = new SeriesImagePagerViewHolder(context, parent);
                break;
            case TIMELINE_TYPE:
                SeriesTimeLineViewHolder timeLineViewHolder = new SeriesTimeLineViewHolder(context,parent);
                timeLineViewHolder.setVideoPlayPresenter(playPresenter);
                timeLineViewHolder.setStatPage(listType);
                timeLineViewHolder.setStatPageId(category);
                holder = timeLineViewHolder;
                break;
            case VERTICAL_TYPE:
                holder = new SeriesVerticalViewHolder(context,parent);
                break;
            case GRID_TYPE:
                holder = new SeriesGridViewHolder(context,parent);
                break;
            case STICKY_HEADER_TYPE:
                holder = new SeriesStickyHeaderViewHolder(context,parent);
                break;
        }
        return holder;
    }

    @Override
    public int viewTypeFor(int position, SeriesGroupModel item) {
        return item.style;
    }

    /**
     * Copies the title, ids, count, HTML content and more-link fields, then sets style so
     * viewTypeFor yields STICKY_HEADER_TYPE.
     */
    private static class StickyHeaderModel extends SeriesGroupModel implements StickyHeader {
        public StickyHeaderModel(SeriesGroupModel model) {
            super();
            showTitle = model.showTitle;
            id = model.id;
            sid = model.sid;
            num = model.num;
            htmlContent = model.htmlContent;
            has_more = model.has_more;
            more_url = model.more_url;
            style = STICKY_HEADER_TYPE;
        }
    }

    /**
     * Told when a video row of a series is tapped.
     */
    public interface SeriesItemListener {
        void onVideoClick(SeriesItemModel model);
    }

    /**
     * Returns this for chaining; holders created earlier keep the category they were given.
     */
    public SeriesAdapter setCategory(String category) {
        this.category = category;
        return this;
    }
}
