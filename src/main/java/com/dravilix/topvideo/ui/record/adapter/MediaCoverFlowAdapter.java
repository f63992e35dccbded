/*
 * Holds one MediaItem per cover-flow slot and hands their thumbnails to the CoverFlowAdapter base.
 * The constructor fills every slot with the same default bitmap and a spaced time from
 * PreviewUtils. displayCover later replaces a slot's bitmap and time as real frames arrive, so the
 * slot count never changes after construction.
 */
package com.dravilix.topvideo.ui.record.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.dravilix.base.utils.BitmapUtils;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.recorder.core.preview.PreviewUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.ui.record.model.MediaItem;
import com.dravilix.topvideo.ui.record.widget.CoverFlowAdapter;

import java.util.ArrayList;
import java.util.List;

public class MediaCoverFlowAdapter extends CoverFlowAdapter {
	public static final String TAG = "MediaCoverFlowAdapter";
	private List<MediaItem> items;
	private double position = 0;
	private int thumbSize = 0;


	public MediaCoverFlowAdapter(Context context, int count, double pos) {
		position = pos;
		// Thumbnails are scaled to a square whose side is 120 dp converted to pixels.
		thumbSize = DisplayUtils.dipToPx(context, 120.0f);
		Bitmap defBitmap = BitmapUtils.decodeResource(context, R.drawable.yf_bg_video_default);
		items = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			MediaItem item = new MediaItem();
			item.name = String.valueOf(i);
			item.duration = PreviewUtils.computeSpacedPosition(i, count, pos);
			// All slots share one default bitmap object until displayCover replaces each one.
			item.thumbnail = defBitmap;
			items.add(item);
		}
	}

	public MediaItem getItem(int index) {
		// Returns null when items is null or when index is at or past the end of the list.
		return items != null && index < items.size() ? items.get(index) : null;
	}

	/**
	 * display thumbnail image.
	 */
	public void displayCover(int index, double btimeInUs, Bitmap bitmap) {
		Log.d(TAG, "displayMediaCover index=" + index + " pos=" + btimeInUs);
		// A null bitmap leaves the slot untouched, so it keeps its default bitmap and spaced time.
		if (bitmap == null) {
			Log.d(TAG, "displayMediaCover bitmap = null");
		} else {
			MediaItem item = getItem(index);
			if (item != null) {
				item.name = String.valueOf(index);
				item.thumbnail = BitmapUtils.scaleBitmap(bitmap, thumbSize, thumbSize);
				item.duration = btimeInUs;
			}
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Bitmap getBitmap(int index) {
		MediaItem item = getItem(index);
		return item == null ? null : item.thumbnail;
	}
}
