/*
 * List adapter that wraps each row built by a subclass in a container with a select button, and
 * tracks selection by keys that getKey derives from items. Keys match when equal or identical, so
 * selections survive when the item list is replaced, and removal and merge work by key rather than
 * by position. Selection changes only take effect in edit mode, and leaving edit mode clears the
 * selection. Subclasses supply getKey and getContentView.
 */
package com.dravilix.topvideo.ui.editframe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseDeleteAdapter<T, E> extends BaseAdapter {
	protected Context context;
	private boolean editMode;
	private List<T> items;
	/**
	 * Holds keys, not positions, so the selection stays valid when rows move.
	 */
	private ArrayList<E> selected = new ArrayList<E>();

	public BaseDeleteAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 编辑模式；
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		// Leaving edit mode empties the selection, so re-entering starts with nothing selected.
		if (!editMode && selected != null)
			selected.clear();
		notifyDataSetChanged();
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * 设置此adapter的List数据；
	 */
	public void setItems(List<T> items) {
		// The list is copied, so later removeItems and addItems edit the adapter's copy, not the
		// caller's list.
		this.items = items != null ? new ArrayList<T>(items) : null;
		// Only keys still present survive: selected [a, b] with new keys [b, c] leaves [b]; a null
		// or empty list clears everything.
		if (this.items != null && !this.items.isEmpty() && !selected.isEmpty()) {
			Iterator<E> iterator = selected.iterator();
			ArrayList<E> tempSelect = new ArrayList<E>();
			while (iterator.hasNext()) {
				E key = iterator.next();
				if (key == null)
					continue;

				for (T item : items) {
					if (key.equals(getKey(item)) || key == getKey(item)) {
						tempSelect.add(key);
					}
				}
			}
			this.selected = tempSelect;
		} else {
			selected.clear();
		}
		notifyDataSetChanged();
	}

	public List<T> getItems() {
		return items;
	}

	/**
	 * 切换pos位置的item的选中状态；
	 */
	public void toggleSelect(int pos) {
		if (!editMode)
			return;

		// Items whose key is null can never be selected.
		E key = getKey(getItem(pos));
		if (key == null)
			return;
		// remove returns true when the key was present, so one call both deselects and selects.
		if (!selected.remove(key)) {
			selected.add(key);
		}
		notifyDataSetChanged();
	}

	/**
	 * 获得所有被选择的项的list，不包含其它项。
	 */
	public ArrayList<E> getSelectedItems() {
		// A copy is returned so callers cannot change the internal selection.
		return (selected != null ? new ArrayList<E>(selected)
				: new ArrayList<E>());
	}

	public boolean isAllSelected() {
		// An empty list counts as fully selected, since 0 >= 0.
		return selected.size() >= getCount();
	}

	/**
	 * 设置所有的都被选中；
	 */
	public void selectAll() {
		if (!editMode)
			return;

		selected.clear();
		List<T> itemList = items;
		if (itemList != null && itemList.size() > 0) {
			for (T item : itemList)
				selected.add(getKey(item));
		}
		notifyDataSetChanged();
	}

	/**
	 * 取消全部选择；
	 */
	public void deselectAll() {
		if (!editMode)
			return;

		selected.clear();
		notifyDataSetChanged();
	}

	/**
	 * 删除items
	 */
	public void removeItems(ArrayList<E> itemsToDelete) {
		// Null or empty input, or no items, returns without a refresh.
		if (itemsToDelete == null || itemsToDelete.isEmpty() || items == null
				|| items.isEmpty())
			return;

		Iterator<E> iterator = itemsToDelete.iterator();
		while (iterator.hasNext()) {
			E key = iterator.next();
			if (key == null)
				continue;

			// 从items中删除
			Iterator<T> it = items.iterator();
			while (it.hasNext()) {
				T item = it.next();
				// Every item with the key is removed, not just the first.
				if (key == getKey(item) || key.equals(getKey(item))) {
					it.remove();
				}
			}
			// 已被删除的key从选中列表中移除
			while (selected.remove(key))
				;
		}
		notifyDataSetChanged();
	}

	/**
	 * 添加items，key相同的替换原有项；
	 */
	public void addItems(List<T> newItems) {
		if (newItems == null || newItems.isEmpty())
			return;
		if (items == null || items.isEmpty()) {
			// With nothing loaded, the new items are copied in as they are.
			setItems(newItems);
			return;
		}
		boolean changed = false;
		Iterator<T> it = newItems.iterator();
		while (it.hasNext()) {
			T newItem = it.next();
			E key = getKey(newItem);
			if (key == null)
				continue;

			// A new item replaces the first item with its key and is removed from newItems, so
			// newItems must be modifiable: keys [a, b] plus new [b', c] gives [a, b', c], leaving
			// newItems as [c].
			for (int i = 0; i < items.size();) {
				T item = items.get(i);
				if (key == getKey(item) || key.equals(getKey(item))) {
					items.set(i, newItem);
					it.remove();
					changed = true;
					break;
				}
				i++;
			}
		}
		if (!newItems.isEmpty()) {
			items.addAll(newItems);
			changed = true;
		}
		if (changed) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public T getItem(int index) {
		return items != null ? items.get(index) : null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	private class ViewHolder {
		LinearLayout container;
		View contentView;
		ImageButton selectButton;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.yf_item_base_delete, null);
			holder = new ViewHolder();
			holder.container = (LinearLayout) convertView;
			holder.selectButton = (ImageButton) convertView
					.findViewById(R.id.select);
			// The content view is made once per container; on reuse the subclass must update the
			// passed view in place, since its return value is ignored.
			holder.contentView = getContentView(index, null, parent);
			holder.container.addView(holder.contentView,
					new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			// The holder is tagged under the layout id so it does not clash with the view's plain
			// tag.
			convertView.setTag(R.layout.yf_item_base_delete, holder);
			Log.i("BaseDeleteAdapter", "new convertView");
		} else {
			holder = (ViewHolder) convertView.getTag(R.layout.yf_item_base_delete);
			getContentView(index, holder.contentView, parent);
			Log.i("BaseDeleteAdapter", "use old convertView");
		}
		if (isEditMode()) {
			holder.selectButton.setVisibility(View.VISIBLE);
			// The button is selected when the row's key is in the selection.
			holder.selectButton.setSelected(selected.contains(getKey(getItem(index))));
		} else {
			holder.selectButton.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Identifies an item across list changes; a null key excludes an item from selection and key
	 * matching.
	 */
	public abstract E getKey(T item);

	public abstract View getContentView(int position, View convertView, ViewGroup parent);
}
