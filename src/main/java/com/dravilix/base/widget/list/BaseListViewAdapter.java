/*
 * Adapts a list of items to an AbsListView by creating or reusing a row holder in getView,
 * recording the row's position in it and leaving the filling of rows to subclasses. Each row view
 * carries its holder as its plain tag, so refreshItem and getViewHolder can scan the visible
 * children for a position. Clicks on views registered through bindOnClick go from the holder back
 * to this adapter and on to the item click listener. The empty view and list view are used only
 * after they have been set.
 */
package com.dravilix.base.widget.list;

import android.content.Context;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dravilix.base.R;
import com.dravilix.base.utils.Log;

import java.util.List;

/**
 * Subclasses supply createViewHolder, whose holder must wrap the row view, and bindViewHolder,
 * which fills it; the item passed can be null when the position lies outside the data.
 */
public abstract class BaseListViewAdapter<T> extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = "BaseListViewAdapter";

    /**
     * Held by reference as given to setData; a null list counts as empty everywhere.
     */
    protected List<T> data;

    protected Context context;
    private AbsListView listView;

    protected OnListItemClickListener<T> itemClickListener;

    private View emptyView;

    public BaseListViewAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<T> data) {
        // Only stores the list and toggles the empty view; the list view is not told of the change
        // in this method.
        this.data = data;
        if (emptyView != null) {
            // Hidden when the list has at least one item, shown for a null or empty list.
            emptyView.setVisibility(data != null && data.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    public List<T> getData() {
        return data;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setListView(AbsListView listView) {
        this.listView = listView;
    }

    public void setOnListItemClickListener(OnListItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    /**
     * Rebinds one visible row in place without going through getView, by walking the list view's
     * current children and rebinding the first whose holder recorded this position. Nothing
     * happens if setListView was never called, the position is outside the data, or the row is off
     * screen.
     */
    public void refreshItem(int position) {
        T item = getItem(position);
        if (listView != null && item != null) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                View v = listView.getChildAt(i);
                if (v != null) {
                    Object holder = v.getTag();
                    if (holder != null && holder instanceof ListViewHolder) {
                        ListViewHolder listViewHolder = (ListViewHolder) holder;
                        if (listViewHolder.position == position) {
                            bindViewHolder(listViewHolder, item, position);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same scan as refreshItem, returning the holder instead; null for an out-of-range position,
     * an unset list view or a row not on screen.
     */
    public ListViewHolder getViewHolder(int position) {
        T item = getItem(position);
        if (listView != null && item != null) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                View v = listView.getChildAt(i);
                if (v != null) {
                    Object holder = v.getTag();
                    if (holder != null && holder instanceof ListViewHolder
                            && ((ListViewHolder) holder).position == position) {
                        return (ListViewHolder) holder;
                    }
                }
            }
        }
        return null;
    }

    public AbsListView getListView() {
        return listView;
    }

    public int indexOf(T object) {
        // Gives -1 both for a null list and for an object not in it, matched with equals.
        if (data != null && data.contains(object)) {
            return data.indexOf(object);
        }
        return -1;
    }

    public interface OnListItemClickListener<T> {
        void onListItemClick(View v, int position, T item, ListViewHolder holder);
    }

    @Override
    public void onClick(View v) {
        // Reads the holder stored under tag_view_holder by bindOnClick, not the plain tag set in
        // getView.
        Object target = v.getTag(R.id.tag_view_holder);
        Log.d(TAG, "onClick obj: " + target);
        if (target != null && target instanceof ListViewHolder && itemClickListener != null) {
            ListViewHolder viewHolder = (ListViewHolder) target;
            // Uses the position recorded at the last getView, so the item comes from the current
            // data and is null if that position no longer exists.
            T item = getItem(viewHolder.position);
            itemClickListener.onListItemClick(v, viewHolder.position, item, viewHolder);
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        // Negative or out-of-range positions give null instead of throwing.
        if (data == null || data.size() <= 0 || position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView position:" + position);
        ListViewHolder viewHolder;
        View view;
        // A fresh row gets a new holder; a recycled row's holder comes from the tag set on an
        // earlier getView, and the view type is passed so subclasses can replace it in
        // reuseViewHolder.
        if (convertView == null) {

            viewHolder = createViewHolder(parent, getItemViewType(position));
        } else {
            viewHolder = reuseViewHolder(parent, (ListViewHolder) convertView.getTag(), getItemViewType(position));
        }
        view = viewHolder.itemView;
        view.setTag(viewHolder);
        // Must be set on every bind, since a recycled holder still carries the position of the row
        // it showed before.
        viewHolder.position = position;
        viewHolder.setClickListener(this);
        bindViewHolder(viewHolder, getItem(position), position);
        return view;
    }

    protected ListViewHolder reuseViewHolder(ViewGroup parent, ListViewHolder holder, int viewType) {
        return holder;
    }

    protected abstract ListViewHolder createViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindViewHolder(ListViewHolder viewHolder, T data, int position);

    public static class ListViewHolder implements View.OnClickListener {

        private View.OnClickListener clickListener;
        /**
         * Stays -1 until the holder is first bound in getView.
         */
        private int position = -1;
        protected View itemView;

        public ListViewHolder(View itemView) {
            this.itemView = itemView;
        }

        private void setClickListener(View.OnClickListener listener) {
            clickListener = listener;
        }

        protected <VT extends View> VT findView(@IdRes int resId) {
            return itemView.findViewById(resId);
        }

        public int getPosition() {
            return position;
        }

        public View getItemView() {
            return itemView;
        }

        /**
         * Stores this holder on the target under tag_view_holder so the adapter's onClick can find
         * the row; subclasses call it for each clickable view.
         */
        protected void bindOnClick(View target) {
            target.setTag(R.id.tag_view_holder, this);
            target.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    }

}
