/*
 * Backs the crop bar's preview strip with a growing list of PreviewItems. Each cell is an
 * ImageView sized to its item's width and height. The adapter holds the items' bitmaps until
 * release recycles them and empties the list.
 */
package com.dravilix.topvideo.ui.record.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.ui.record.model.PreviewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the crop bar's preview strip, in the order they were added.
 */
public class PreviewAdapter extends BaseAdapter {
	private static final String TAG = "PreviewAdapter";

	private Context context;
	private List<PreviewItem> items = new ArrayList<>();

	public PreviewAdapter(Context context) {
		this.context = context;
	}

	public void addItem(PreviewItem item) {
		items.add(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PreviewItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the list positions, which stay stable because items are only appended or all
		// cleared at once.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is an ImageView; otherwise a new one is built.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		PreviewItem item = getItem(position);
		// Each cell takes its item's own pixel size, so cells in the strip may differ in width and
		// height.
		imageView.setLayoutParams(new ViewGroup.LayoutParams(item.width, item.height));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setImageBitmap(item.bitmap);
		return imageView;
	}

	/**
	 * Recycles the preview bitmaps; call when the strip is gone.
	 */
	public void release() {
		Log.d(TAG, "release");
		// Skips null bitmaps and bitmaps that are already recycled, so calling release twice does
		// no harm.
		for (PreviewItem item : items) {
			if (item.bitmap != null && !item.bitmap.isRecycled()) {
				item.bitmap.recycle();
			}
		}
		// After release the adapter is empty, so the strip shows nothing until new items are
		// added.
		items.clear();
	}
}
