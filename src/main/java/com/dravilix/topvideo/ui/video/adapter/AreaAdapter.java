/*
 * RecyclerView adapter for the area list. Each row's view type comes from its
 * AreaListItem.viewType: type 1 gets a sticky title holder and type 2 gets a clickable content
 * holder. getAdapterData exposes the same item list to the sticky-header library. A tap on a
 * content row is passed to the single OnAreaSelectListener together with that row's AreaInfo.
 */
package com.dravilix.topvideo.ui.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.category.api.result.AreaInfo;
import com.dravilix.topvideo.core.category.model.AreaContentItem;
import com.dravilix.topvideo.core.category.model.AreaListItem;
import com.dravilix.topvideo.ui.series.adapter.BaseRecyclerViewAdapter;
import com.dravilix.topvideo.ui.series.adapter.ViewHolder;

import java.util.List;

public class AreaAdapter extends BaseRecyclerViewAdapter implements com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler {
	private OnAreaSelectListener listener;

	public AreaAdapter(Context context) {
		super(context);
	}

	@Override
	public List<?> getAdapterData() {
		// Returns the list the adapter displays, so the sticky-header layout manager reads the
		// same positions the RecyclerView shows.
		return getItems();
	}

	@Override
	public ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
		ViewHolder holder = null;
		// Any view type other than 1 or 2 leaves the holder null.
		switch (viewType) {
			case 1:
				holder = new AreaStickyHeaderViewHolder(context, parent);
				break;
			case 2:
				holder = new AreaContentViewHolder(context, parent);
				break;
			default:
				break;
		}
		return holder;
	}

	@Override
	public int viewTypeFor(int position, Object data) {
		// Every item must be an AreaListItem; any other type fails this cast with a
		// ClassCastException.
		return getViewType(position, (AreaListItem) data);
	}

	public int getViewType(int position, AreaListItem areaListItem) {
		return areaListItem.viewType;
	}

	public class AreaStickyHeaderViewHolder extends ViewHolder {

		public AreaStickyHeaderViewHolder(Context context, ViewGroup parent) {
			super(context, parent, R.layout.yf_item_area_title);
		}

		public void bindTitle(AreaListItem item) {
			super.bind(item);
			setText(R.id.yf_tv_area_title, item.getName());
		}

		@Override
		public void bind(Object data) {
			bindTitle((AreaListItem) data);
		}
	}

	public class AreaContentViewHolder extends ViewHolder implements View.OnClickListener {
		private AreaInfo areaInfo;
		private static final String TAG = "AreaContentViewHolder";

		public AreaContentViewHolder(Context context, ViewGroup parent) {
			super(context, parent, R.layout.yf_item_area_content);
		}

		public void bindContent(AreaListItem item) {
			super.bind(item);
			// Cleared first because holders are reused, so a rebound row never keeps the previous
			// row's area.
			areaInfo = null;
			if (item instanceof AreaContentItem) {
				AreaContentItem contentItem = (AreaContentItem) item;
				// Set only for AreaContentItem; other item types leave areaInfo cleared.
				areaInfo = contentItem.areaInfo;
				setVisible(R.id.yf_footer_divider, contentItem.showDivider);
			} else {
				setVisible(R.id.yf_footer_divider, false);
			}
			setText(R.id.yf_tv_area_content, item.getName());
			// Only the text view reacts to clicks; this holder receives them and reads the
			// areaInfo stored by the most recent bind.
			setClickListener(R.id.yf_tv_area_content, this);
		}

		@Override
		public void bind(Object data) {
			bindContent((AreaListItem) data);
		}

		@Override
		public void onClick(View v) {
			Log.d(TAG, "onClick() AreaContentViewHolder");
			// A click is ignored when the row has no area or no listener has been set.
			if (areaInfo != null) {
				if (listener != null) {
					listener.onAreaSelected(areaInfo);
				}
			}
		}
	}

	public void setOnAreaSelectListener(OnAreaSelectListener listener) {
		this.listener = listener;
	}

	public interface OnAreaSelectListener {
		void onAreaSelected(AreaInfo areaInfo);
	}
}
