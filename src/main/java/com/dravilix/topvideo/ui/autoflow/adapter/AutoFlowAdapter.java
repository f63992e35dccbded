/*
 * Builds the rows of an automatically playing video feed, where each row is an AutoFlowVideoHolder
 * given one cover height and one shared VideoPlayPresenter by this adapter. The height is computed
 * once in the constructor from the screen width, so every row's video area gets the same size. The
 * same presenter object is handed to every holder created here, so playback from any row goes
 * through it. The list type and key have setters, and getListType falls back to "videolist" when
 * the type was set to null.
 */
package com.dravilix.topvideo.ui.autoflow.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.dravilix.base.image.transform.CircleCropTransformation;
import com.dravilix.base.image.DisplayImageOptions;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.player.VideoPlayPresenter;
import com.dravilix.topvideo.core.video.model.VideoItem;
import com.dravilix.topvideo.ui.autoflow.adapter.viewholder.AutoFlowVideoHolder;
import com.dravilix.topvideo.ui.series.adapter.BaseRecyclerViewAdapter;
import com.dravilix.topvideo.ui.series.adapter.ViewHolder;

public class AutoFlowAdapter extends BaseRecyclerViewAdapter<VideoItem> {

    private static final String TAG = "AutoFlowAdapter";

    private String listType = "videolist";
    private String listKey = "";

    private int coverHeight;
    private DisplayImageOptions imageOptions;

    private VideoPlayPresenter videoPlayPresenter = null;

    /**
     * For example, a 1080 px wide screen at density 3 loses 60 px to the 20dp margin, giving (1080
     * - 60) * 0.5625 = 573.75, which the int cast truncates to 573 px.
     */
    public AutoFlowAdapter(Context context, VideoPlayPresenter videoPlayerPresenter) {
        super(context);
        Log.d(TAG, "AutoFlowAdapter videoPlayerPresenter:" + videoPlayerPresenter);
        this.videoPlayPresenter = videoPlayerPresenter;
        // 16:9 height for the screen width minus 20dp of horizontal margin
        this.coverHeight = (int) ((DisplayUtils.getScreenWidth(context) - DisplayUtils.dipToPx(context, 20.0F)) * 0.5625f);
        // The same drawable serves as placeholder and error image, so a missing or failed image
        // shows it, cropped round like a loaded one.
        this.imageOptions = new DisplayImageOptions.Builder()
                .placeholder(R.drawable.yf_ic_burst_author)
                .error(R.drawable.yf_ic_burst_author)
                .transform(new CircleCropTransformation(context))
                .build();
    }

    @Override
    public ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateItemHolder videoPlayerPresenter:" + videoPlayPresenter);
        AutoFlowVideoHolder itemHolder = new AutoFlowVideoHolder(context, parent);
        itemHolder.setCoverHeight(coverHeight);
        // The holder passes the presenter on to its video wrapper whether or not its views were
        // already found, so setting it after construction is enough.
        itemHolder.setVideoPlayPresenter(videoPlayPresenter);
        return itemHolder;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    public void setListKey(String listKey) {
        this.listKey = listKey;
    }

    /**
     * Null falls back to the same value the field starts with; getListKey has no such fallback and
     * returns null if null was set.
     */
    private String getListType() {
        if (listType == null) {
            return "videolist";
        }
        return listType;
    }

    private String getListKey() {
        return listKey;
    }
}
