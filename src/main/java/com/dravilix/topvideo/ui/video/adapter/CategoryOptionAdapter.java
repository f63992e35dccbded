/*
 * Binds a read-only list of categories into rows that show a name and an optional icon. The caller
 * supplies the list with setCategories, and the list view then calls getCount and getView. A row
 * view is inflated once with a holder stored in its tag, and later binds reuse that holder.
 */
package com.dravilix.topvideo.ui.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.category.CategoryUtil;
import com.dravilix.topvideo.core.category.model.Category;

import java.util.List;

public class CategoryOptionAdapter extends BaseAdapter {


	private static final String TAG = "CategoryOptionAdapter";
	private List<Category> categories;
	private Context context;

	@Override
	public Object getItem(int position) {
		return getCategory(position);
	}

	public CategoryOptionAdapter(Context context) {
		this.context = context;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	@Override
	public int getCount() {
		return categories != null ? categories.size() : 0;
	}

	public Category getCategory(int position){
		// Returns null when no list is set or the position is at or past the end, and getView then
		// skips binding.
		return (categories != null && categories.size() > position) ? categories.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class CategoryOptionViewHolder{
		TextView nameView;
		ImageView synView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryOptionViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.yf_item_edit_option_category, null);
			viewHolder = new CategoryOptionViewHolder();
			viewHolder.synView = (ImageView) convertView.findViewById(R.id.category_syn);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.category_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (CategoryOptionViewHolder) convertView.getTag();
		}
		Category category = getCategory(position);
		if(category != null){
			viewHolder.nameView.setText(category.showname);
			int iconRes = CategoryUtil.getIconResId(category);
			// Only positive resource ids are drawn; otherwise the image is cleared so a reused row
			// does not keep an old icon.
			if (iconRes > 0) {
				viewHolder.synView.setImageResource(iconRes);
			} else {
				viewHolder.synView.setImageDrawable(null);
			}
		}
		return convertView;
	}
}
