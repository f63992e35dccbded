/*
 * Lists SelectVideoInfo entries as rows of a BaseAdapter. Each row shows a thumbnail loaded from
 * the entry's path and a formatted duration. The list and the selected index are plain fields set
 * from outside, and getView marks the row that matches selectedPosition as selected.
 */
package com.dravilix.topvideo.ui.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.record.SelectVideoInfo;

import java.util.List;

public class MediaSelectAdapter extends BaseAdapter {
	private static final String TAG = "MediaSelectAdapter";

	private Context context;
	private List<SelectVideoInfo> medias;
	/** The picked entry, shown selected; -1 = none. */
	private int selectedPosition = -1;
	private static final int ONE_HOUR_MS = 60 * 60 * 1000;

	@Override
	public Object getItem(int position) {
		return getMedia(position);
	}

	public MediaSelectAdapter(Context context) {
		Log.d(TAG, "MediaSelectAdapter");
		this.context = context;
	}

	/**
	 * The list is held by reference and no change is notified here, so the caller has to call
	 * notifyDataSetChanged for the rows to redraw.
	 */
	public void setMedias(List<SelectVideoInfo> medias) {
		this.medias = medias;
	}

	@Override
	public int getCount() {
		return medias != null ? medias.size() : 0;
	}

	public void release() {
		Log.d(TAG, "release");
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public SelectVideoInfo getMedia(int position) {
		// Returns null for a null list or for any position outside 0 to size - 1.
		return medias == null || position <0 || position >= medias.size() ? null : medias.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder;
		// Inflated rows keep their views in a ViewHolder2 tag, so recycled rows skip the
		// findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder2();
			convertView = LayoutInflater.from(context).inflate(R.layout.yf_item_select_video, null);
			holder.durationText = (TextView) convertView.findViewById(R.id.duration);
			holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		SelectVideoInfo item = getMedia(position);
		convertView.setSelected(position == selectedPosition);
		// The default drawable is set first so a recycled row does not show the previous entry's
		// thumbnail before the loader fills it.
		holder.thumb.setImageResource(R.drawable.yf_bg_video_default);
		ImageLoader.with(context).load(item.path).asBitmap().centerCrop().into(holder.thumb);
		holder.durationText.setText(formatDuration(item.duration));
		return convertView;
	}

	class ViewHolder2 {
		TextView durationText;
		ImageView thumb;
	}

	private String formatDuration(int duration) {
		// Durations over ONE_HOUR_MS (3,600,000) use the hour format; exactly 3,600,000 still
		// takes the minute format.
		return duration > ONE_HOUR_MS ? StringUtils.formatHourDuration(duration) : StringUtils.formatMinuteDuration((long) duration);
	}

}
