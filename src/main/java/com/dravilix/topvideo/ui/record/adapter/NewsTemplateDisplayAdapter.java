/*
 * Shows news templates in a RecyclerView with a thumbnail and a name per row, and tracks one
 * selected row. A selection change comes either from a row click, which re-binds the old and new
 * rows, or from selectTemplate. Both paths report the position and the item to the
 * OnTemplateSelectedListener. bindHolder marks a row's image as selected only when its position
 * equals selectedPosition, which starts at 0.
 */
package com.dravilix.topvideo.ui.record.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.videoeditor.news.model.NewsTemplateItem;

import java.util.List;

public class NewsTemplateDisplayAdapter extends RecyclerView.Adapter {
	public static final String TAG = "NewsTemplateDisplayAdapter";

	private Context context;
	private List<NewsTemplateItem> templates;
	/**
	 * Starts at 0, so the first row is shown as selected before any click.
	 */
	private int selectedPosition = 0;
	private OnTemplateSelectedListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((NewsTemplateDisplayAdapter.TemplateViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout.
        return createHolder(parent, viewType);
    }

    public NewsTemplateDisplayAdapter(Context context) {
		this.context = context;
	}

	/**
	 * No change is notified here; callers refresh the list themselves.
	 */
	public void setTemplates(List<NewsTemplateItem> templates) {
		this.templates = templates;
	}

	public void setOnTemplateSelectedListener(OnTemplateSelectedListener l) {
		listener = l;
	}

	public void selectTemplate(int position) {
		// Out-of-range positions are ignored and the listener is not called; this includes every
		// position while templates is null, since the count is then 0.
		if (position >= 0 &&
				position < getItemCount()) {
			selectedPosition = position;
			notifyItemChanged(selectedPosition);
			if (listener != null) {
				listener.onTemplateSelected(selectedPosition, getTemplate(selectedPosition));
			}
		}
	}

	public TemplateViewHolder createHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.yf_item_news_template_display, null);
		TemplateViewHolder holder = new TemplateViewHolder(v);
		return holder;
	}

	public void bindHolder(TemplateViewHolder holder, int position) {
		NewsTemplateItem item = getTemplate(position);
		// Cleared first because holders are recycled; a holder bound earlier to the selected row
		// would otherwise stay highlighted.
		holder.thumbImage.setSelected(false);
		if (selectedPosition == position) {
			holder.thumbImage.setSelected(true);
		}
		ImageLoader.with(context).load(item.thumbnail).into(holder.thumbImage);
		holder.nameText.setText(item.name);
	}

	public NewsTemplateItem getTemplate(int position) {
		return templates != null ? templates.get(position) : null;
	}

	@Override
	public int getItemCount() {
		return templates != null ? templates.size() : 0;
	}

	class TemplateViewHolder extends RecyclerView.ViewHolder {
		public ImageView thumbImage;
		public TextView nameText;

		public TemplateViewHolder(View itemView) {
			super(itemView);
			thumbImage = (ImageView) itemView.findViewById(R.id.yf_news_template_display_img);
			nameText = (TextView) itemView.findViewById(R.id.yf_news_template_display_name);
			itemView.setOnClickListener(clickListener);
		}

		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the old and new rows are passed to notifyItemChanged so the highlight moves; one call would
				// leave two rows marked.
				int old = selectedPosition;
                // getAdapterPosition gives the row's current position in the adapter, not the
                // position it was bound with.
                selectedPosition = getAdapterPosition();
				notifyItemChanged(old);
                notifyItemChanged(selectedPosition);
				if (listener != null) {
					listener.onTemplateSelected(selectedPosition, getTemplate(selectedPosition));
				}
			}
		};
	}

	public interface OnTemplateSelectedListener {
		void onTemplateSelected(int position, NewsTemplateItem item);
	}
}
