/*
 * Supplies grid cells for a category list that switches between browsing and editing. The caller
 * passes the list with setCategories and changes editable or selectedPosition; none of these
 * setters asks the grid to redraw, so the caller must do that, and getView reads the fields each
 * time it binds a cell. Each cell's name and delete views carry their position as a tag, and one
 * shared click listener turns that tag back into a Category before calling
 * OnCategoryActionListener. Categories whose id is in the settled_categorys resource array never
 * show a delete button and get the uneditable background.
 */
package com.dravilix.topvideo.ui.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.base.utils.Log;
import com.dravilix.base.widget.draggridview.SpanVariableGridView;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.category.CategoryUtil;
import com.dravilix.topvideo.core.category.model.Category;

import io.github.telbevel.theme.widget.ViewThemeHandler;

import java.util.List;

public class CategoryEditAdapter extends BaseAdapter implements SpanVariableGridView.OnCalculatePositionListener{


	private static final String TAG = "CategoryEditAdapter";
	private List<Category> categories;
	private Context context;
	private boolean editable;
	private OnCategoryActionListener onCategoryActionListener;
	/**
	 * -1 means no cell is selected, because positions start at 0 and no cell can match it in
	 * getView.
	 */
	private int selectedPosition = -1;
	/**
	 * Loaded once in the constructor; isSettledCategory compares category ids against it.
	 */
	private int[] settledCategoryIds;

	@Override
	public Object getItem(int position) {
		return getCategory(position);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public CategoryEditAdapter(Context context) {
		this.context = context;
		settledCategoryIds = this.context.getResources().getIntArray(R.array.settled_categorys);
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	public void setOnCategoryActionListener(OnCategoryActionListener onCategoryActionListener) {
		this.onCategoryActionListener = onCategoryActionListener;
	}

	@Override
	public int getCount() {
		return categories != null ? categories.size() : 0;
	}

	public Category getCategory(int position){
		// Returns null when no list is set or the position is at or past the end; getView then
		// leaves the cell unbound.
		return (categories != null && categories.size() > position) ? categories.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setEditable(boolean editable){
		this.editable = editable;
	}

	public boolean isEditable() {
		return editable;
	}
	
	private class CategoryEditViewHolder{
		TextView nameView;
		ImageView deleteView;
		ImageView synView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryEditViewHolder viewHolder;
		// Listeners are attached only when a view is first inflated; this works because they read
		// the position from the tag that is reset on every bind.
		if(convertView == null){
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.yf_item_edit_category, null);
			viewHolder = new CategoryEditViewHolder();
			viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.category_delete);
			viewHolder.synView = (ImageView) convertView.findViewById(R.id.category_syn);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.category_name);
			viewHolder.nameView.setOnClickListener(clickListener);
			viewHolder.deleteView.setOnClickListener(clickListener);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (CategoryEditViewHolder) convertView.getTag();
		}
		// A recycled view can come back for a different position, so the tags are rewritten on
		// every bind, before the click listener reads them.
		viewHolder.deleteView.setTag(position);
		viewHolder.nameView.setTag(position);
		
		Category category = getCategory(position);
		if(category != null){
			ViewThemeHandler themeAttrSetter = io.github.telbevel.theme.ThemeManager.getViewTheme(viewHolder.nameView);
			if (!isSettledCategory(category)) {
				// The delete button appears only for categories that are not settled while edit
				// mode is on.
				viewHolder.deleteView.setVisibility(editable ? View.VISIBLE : View.GONE);
				themeAttrSetter.setBackground((View) viewHolder.nameView, R.attr.category_editable_item_bg);
			} else {
				viewHolder.deleteView.setVisibility(View.GONE);
				themeAttrSetter.setBackground((View) viewHolder.nameView, R.attr.category_uneditable_item_bg);
			}
			viewHolder.nameView.setText(category.showname);
			viewHolder.nameView.setSelected(this.selectedPosition == position);
			int iconRes = CategoryUtil.getIconResId(category);
			// Clearing the image when there is no icon stops a recycled cell from keeping the
			// previous category's icon.
			if (iconRes > 0) {
				viewHolder.synView.setImageResource(iconRes);
			} else {
				viewHolder.synView.setImageDrawable(null);
			}
		}
		return convertView;
	}
	
	/**
	 * Shared by every name and delete view; it does nothing if no listener is set or the view has
	 * no position tag.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(onCategoryActionListener != null && v.getTag() != null){
				int position = (Integer) v.getTag();
				switch (v.getId()) {
				case R.id.category_delete:
					onCategoryActionListener.onCategoryDelete(getCategory(position), position);
					break;
				case R.id.category_name:
					// Name taps are ignored in edit mode, but delete taps are passed on whatever
					// the mode.
					if(!isEditable()){
						onCategoryActionListener.onCategoryClick(getCategory(position), position);
					}
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	public void onCalculatePosition(View view, int position, int row,
			int column) {
		// Only logs the grid's layout position; it changes no state.
		Log.d(TAG, "onCalculatePosition position: "+position+" row: "+row+" column: "+column);
	}

	/**
	 * Linear scan of the resource ids; for example, with ids {1, 3}, a category with id 3 returns
	 * true and one with id 2 returns false.
	 */
	public boolean isSettledCategory(Category category) {
		boolean ret = false;
		for (int i = 0; i < settledCategoryIds.length; i++) {
			if (category.id == settledCategoryIds[i]) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public interface OnCategoryActionListener{

		public void onCategoryDelete(Category category,int position);

		public void onCategoryClick(Category category,int position);
	}
	
	

}
