/*
 * RecyclerView adapter for the similar-videos strip. It keeps the caller's list by reference and
 * counts zero items when there is none. Each bind sets the title and marks it selected when the
 * item's md matches currentMd. It also swaps the picture URL for a sized one and loads it. Each
 * holder remembers its bound item so a click passes that item to OnItemClickListener.
 */
package com.dravilix.topvideo.ui.comment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.IntentConstants;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.topvideo.core.comment.model.VideoSimilarData;

import java.util.List;

public class VideoSimilarAdapter extends RecyclerView.Adapter<VideoSimilarAdapter.SimilarViewHolder> {
    public static final String TAG = "VideoSimilarAdapter";

    private Context context;
    private List<VideoSimilarData> videoList;
    private String currentMd;
    private OnItemClickListener listener;

    public VideoSimilarAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not notify the adapter; the caller must trigger a refresh, and the logged count is the
     * new size.
     */
    public void setVideoList(List<VideoSimilarData> videoList) {
        this.videoList = videoList;
        Log.d(TAG, "count=" + getItemCount());
    }

    public void setCurrentMd(String currentMd) {
        this.currentMd = currentMd;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public SimilarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");
        View view = LayoutInflater.from(context).inflate(R.layout.yf_item_video_similar, null);
        return new SimilarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimilarViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder");
        VideoSimilarData data = getItemAt(position);
        holder.titleView.setText(data.title);
        // Selected only when currentMd is non-empty and equal to the item's md. Otherwise it is
        // cleared, because recycled holders may still be selected.
        if (!StringUtils.isEmpty(currentMd) && currentMd.equals(data.md)) {
            holder.titleView.setSelected(true);
        } else {
            holder.titleView.setSelected(false);
        }
        holder.data = data;
        // Writes the sized URL back into the item, so the list's object itself is changed by
        // binding.
        data.pic = ApiRequestHelper.getSizedImageUrl(data.pic, IntentConstants.WIDE_SIZE);
        ImageLoader.with(context).load(data.pic).into(holder.imageView);
    }

    public VideoSimilarData getItemAt(int position) {
        Log.d(TAG, "getItemAt");
        // Gives null when no list is set.
        return videoList != null ? videoList.get(position) : null;
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "getItemCount");
        // A list that is not set counts as empty rather than failing.
        return videoList != null ? videoList.size() : 0;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, VideoSimilarData data);
    }

    class SimilarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView titleView;
        VideoSimilarData data;

        public SimilarViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.yf_item_video_similar_img);
            titleView = (TextView) itemView.findViewById(R.id.yf_item_video_similar_title);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Log.d(TAG, "VideoSimilarViewHolder onClick");
            // Clicks before the first bind, while data is still null, are ignored, as are clicks
            // with no listener set.
            if (listener != null && data != null) {
                listener.onItemClick(view, data);
            }
        }
    }
}
