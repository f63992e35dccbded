/*
 * Adapts a list to a RecyclerView with an optional header row at position 0 and an optional footer
 * row at the end, the footer shown only while load-more is enabled. getItem shifts adapter
 * positions by one for the header, and getItemViewType reserves the values 1 and 2 for header and
 * footer, leaving other rows to subclasses through getItemType, createItemViewHolder and convert.
 * Binding the last row calls the load-more listener, clicks reach the adapter through holders
 * registered with bindOnClick or bindOnLongClick, and a data observer keeps the empty view in step
 * with the list. refreshItem and findViewByPosition depend on setRecyclerView and a
 * LinearLayoutManager.
 */
package com.dravilix.base.widget.list;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.base.R;
import com.dravilix.base.utils.Log;
import com.dravilix.base.widget.stat.BaseStatRecyclerViewAdapter;

import java.util.List;

public abstract class BaseRecyclerViewAdapter<T> extends BaseStatRecyclerViewAdapter<T>
        implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = "BaseRecyclerViewAdapter";

    /**
     * One view instance, handed to each HeaderViewHolder that createBaseViewHolder builds.
     */
    private View headerView;

    private View emptyView;

    private View footerView;

    /**
     * When false, a null or empty list gives zero rows, so the header and footer disappear too.
     */
    private boolean showWhenEmpty = false;

    protected Context context;

    protected List<T> data;

    /**
     * Gates both the footer row and the onLoadMore calls; a footer view set without this flag is
     * not shown.
     */
    private boolean loadMoreEnabled = false;

    private OnLoadMoreListener loadMoreListener;

    protected OnItemClickListener<T> itemClickListener;

    private OnItemLongClickListener<T> itemLongClickListener;

    private OnItemChildClickListener<T> itemChildClickListener;

    /**
     * A subclass's getItemType must not return 1 or 2, since createBaseViewHolder would build a
     * header or footer holder for it.
     */
    protected static final int VIEW_TYPE_HEADER = 1;

    protected static final int VIEW_TYPE_FOOTER = 2;

    private RecyclerView recyclerView;

    /**
     * Only insertions, removals and full changes update the empty view; item change and move
     * notifications leave it as it is.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    private boolean emptyObserverRegistered = false;

    private void updateEmptyView() {
        if (emptyView != null) {
            // Reads the data list rather than getItemCount, so a header or footer row does not
            // hide the empty view.
            emptyView.setVisibility(data != null && data.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    public BaseRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置Footer的Layout及其高度
     */
    public void setFooterView(View view, int height) {
        if (view != null) {
            // Width matches the parent; the height is taken as pixels by LayoutParams.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        footerView = view;
    }

    /**
     * 设置Footer的LayoutId及其高度
     */
    public void setFooterLayout(int layoutId, int height) {
        // Inflated without a parent, so the layout's own root layout params are not applied and
        // setFooterView supplies them instead.
        View footer = LayoutInflater.from(context).inflate(layoutId, null);
        setFooterView(footer, height);
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    /**
     * 设置Header的Layout及其高度
     */
    public void setHeaderView(View view, int height) {
        if (view != null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        headerView = view;
    }

    public void setShowWhenEmpty(boolean showWhenEmpty) {
        this.showWhenEmpty = showWhenEmpty;
    }

    /**
     * 设置Header的LayoutId及其高度
     */
    public void setHeaderLayout(int headerLayoutId, int headerHeight) {
        View header = LayoutInflater.from(context).inflate(headerLayoutId, null);
        this.headerView = header;
        setHeaderView(header, headerHeight);
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * The observer is registered on the first call with a non-null view and stays registered
     * afterwards.
     */
    public void setEmptyView(View view) {
        emptyView = view;
        if (emptyView != null) {
            // Shown at once whatever the current data, until the next setData call or observed
            // change updates it.
            emptyView.setVisibility(View.VISIBLE);
            if (!emptyObserverRegistered) {
                registerAdapterDataObserver(adapterDataObserver);
                emptyObserverRegistered = true;
            }
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> listener) {
        itemLongClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener<T> listener) {
        itemChildClickListener = listener;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View v, T item, BaseViewHolder holder);
    }

    /**
     * Told of clicks on views bound with bindOnClick other than the row itself.
     */
    public interface OnItemChildClickListener<T> {
        void onItemChildClick(View view, T item, BaseViewHolder holder);
    }

    public interface OnItemLongClickListener<T> {
        boolean onItemLongClick(View v, T item, BaseViewHolder holder);
    }

    protected abstract int getItemType(int position);

    @Override
    public void onClick(View v) {
        // One click can fire both listeners: the item listener for any view bound with
        // bindOnClick, child views included, and the child listener as well when the clicked view
        // is not the row's itemView.
        Object target = v.getTag(R.id.tag_view_holder);
        Log.d(TAG, "onClick obj: " + target);
        if (target != null && target instanceof BaseViewHolder && itemClickListener != null) {
            BaseViewHolder viewHolder = (BaseViewHolder) target;
            // getAdapterPosition counts the header row, which getItem subtracts again; while a
            // layout is pending it is RecyclerView.NO_POSITION (-1), which yields a null item.
            T item = getItem(viewHolder.getAdapterPosition());
            itemClickListener.onItemClick(v, item, viewHolder);
        }
        if (target instanceof BaseViewHolder && itemChildClickListener != null
                && v != ((BaseViewHolder) target).getItemView()) {
            BaseViewHolder viewHolder = (BaseViewHolder) target;
            itemChildClickListener.onItemChildClick(v, getItem(viewHolder.getAdapterPosition()), viewHolder);
        }

    }

    @Override
    public boolean onLongClick(View v) {
        Object target = v.getTag(R.id.tag_view_holder);
        Log.d(TAG, "onLongClick obj: " + target);
        if (target != null && target instanceof BaseViewHolder && itemLongClickListener != null) {
            BaseViewHolder viewHolder = (BaseViewHolder) target;
            T item = getItem(viewHolder.getAdapterPosition());
            return itemLongClickListener.onItemLongClick(v, item, viewHolder);
        }

        // Also true when no listener is set or the view has no holder tag, so the long press is
        // consumed either way.
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, viewType);
    }

    public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder viewType: " + viewType);
        if (viewType == VIEW_TYPE_HEADER) {
            // Header and footer holders get no click listeners, so they never report clicks to
            // this adapter.
            return new HeaderViewHolder(headerView);
        } else if (viewType == VIEW_TYPE_FOOTER) {
            return new FooterViewHolder(footerView);
        } else {
            // Item holders route clicks to this adapter, but only for views the subclass passes to
            // bindOnClick or bindOnLongClick.
            BaseViewHolder viewHolder = createItemViewHolder(parent, viewType);
            viewHolder.setClickListener(this);
            viewHolder.setLongClickListener(this);
            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        int itemType = getItemViewType(position);
        // Counts the extra rows exactly as getItemCount does, so the difference below equals the
        // data size.
        int headerAndFooterCount = 0;
        if (headerView != null) {
            headerAndFooterCount++;
        }
        if (footerView != null && loadMoreEnabled) {
            headerAndFooterCount++;
        }
        // Binding the last position triggers loading of more data
        if (loadMoreListener != null && loadMoreEnabled && getItemCount() - headerAndFooterCount > 0
                && position == getItemCount() - 1) {
            // Example: a header, three items and an enabled footer give 5 rows and 2 extra rows,
            // so only binding position 4 gets here; binding that row again calls it again.
            loadMoreListener.onLoadMore();
        }
        if (itemType != VIEW_TYPE_HEADER && itemType != VIEW_TYPE_FOOTER) {
            T item = getItem(position);
            // Skipped when getItem finds nothing at the shifted position, so convert is not given
            // a null item from this path.
            if (item != null) {
                BaseViewHolder viewHolder = (BaseViewHolder) holder;
                convert(viewHolder, item);
                onPostBind(viewHolder, item, itemType);
            }
        }
    }

    /**
     * Runs after convert on every bind and on refreshItem; empty by default.
     */
    protected void onPostBind(BaseViewHolder viewHolder, T item, int itemType) {

    }

    public int indexOf(T object){
        if(data != null && data.contains(object)){
            return data.indexOf(object);
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        // The header check comes first; with showWhenEmpty, a header, an enabled footer and no
        // data, position 0 is the header and position 1 the footer.
        if (position == 0 && headerView != null) {
            return VIEW_TYPE_HEADER;
        } else if (position == getItemCount() - 1 && footerView != null && loadMoreEnabled) {
            return VIEW_TYPE_FOOTER;
        } else {
            // Receives the raw adapter position, header row included.
            return getItemType(position);
        }
    }

    @Override
    protected void triggerItemStatistics(int position, int viewType, T data) {

    }

    @Override
    protected boolean shouldCountItem(int position, T data) {
        return false;
    }

    public void refreshItem(int position) {
        // Rebinds a visible row in place through convert and onPostBind; position is an adapter
        // position, header included, and nothing happens for an off-screen row or a layout manager
        // that is not linear.
        View v = findViewByPosition(position);
        if (v != null) {
            // recyclerView is set here, because findViewByPosition returns a view only when it is.
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
            if (holder != null && holder instanceof BaseViewHolder) {
                T item = getItem(position);
                int itemType = getItemViewType(position);
                convert((BaseViewHolder) holder, item);
                onPostBind((BaseViewHolder) holder, item, itemType);
            }
        }
    }

    public void refresh(Object object){
        // Turns a data index into an adapter position by adding one for the header, e.g. index 2
        // with a header refreshes position 3; an object not in the list stays at -1.
        int index = indexOf((T)object);
        if (index >= 0 && headerView != null) {
            index++;
        }
        refreshItem(index);
    }

    @Override
    public int getItemCount() {
        int size = (data == null) ? 0 : data.size();
        // An empty list hides every row, header and footer included, unless setShowWhenEmpty(true)
        // was called.
        if (size == 0 && !showWhenEmpty) {
            return 0;
        } else {
            // The header row is counted whenever a header exists, as getItemType and getItem
            // offset by one for it. Example: 3 items and a header give 4 rows.
            if (headerView != null) {
                size = size + 1;
            }
            if (footerView != null && loadMoreEnabled) {
                size = size + 1;
            }
            return size;
        }
    }

    public void setData(List<T> data) {
        // Only stores the list and toggles the empty view; the RecyclerView is not told of the
        // change in this method.
        this.data = data;
        if (emptyView != null) {
            emptyView.setVisibility(data != null && data.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected T getDataItem(int position) {
        // Hands the base class the header-shifted lookup, so its positions are adapter positions
        // as well.
        return getItem(position);
    }

    public T getItem(int position) {
        if (headerView != null) {
            // Adapter position 0 is the header, so position 1 maps to data index 0.
            position = position - 1;
        }
        if (data == null || data.size() <= 0 || position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    public View findViewByPosition(int position) {
        if (recyclerView == null) return null;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return null;
        // Also covers GridLayoutManager, which extends LinearLayoutManager; other layout managers
        // always give null.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
            // Maps the adapter position to a child index from the first visible row, e.g. rows 5
            // to 9 visible and position 7 give child index 2.
            if (position < firstPosition || position > lastPosition) {
                return null;
            }
            return recyclerView.getChildAt(position - firstPosition);
        }

        return null;
    }

    protected abstract BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void convert(BaseViewHolder holder, T item);

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private View.OnClickListener clickListener;
        private View.OnLongClickListener longClickListener;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Private, but the enclosing adapter can call it; createBaseViewHolder sets it for item
         * holders only.
         */
        private void setClickListener(View.OnClickListener listener) {
            clickListener = listener;
        }

        private void setLongClickListener(View.OnLongClickListener listener) {
            longClickListener = listener;
        }

        protected <VT extends View> VT findView(@IdRes int resId) {
            // The cast is unchecked, so a view of the wrong type throws ClassCastException where
            // the result is assigned.
            return (VT) itemView.findViewById(resId);
        }

        protected void bindOnClick(View target) {
            // The holder stored under tag_view_holder is how the adapter's onClick and onLongClick
            // find the row.
            target.setTag(R.id.tag_view_holder, this);
            target.setOnClickListener(this);
        }

        protected void bindOnLongClick(View target) {
            target.setTag(R.id.tag_view_holder, this);
            target.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The listener's own result is not passed on; true is returned whenever a listener is
            // set.
            if (longClickListener != null) {
                longClickListener.onLongClick(v);
                return true;
            }
            return false;
        }

        public View getItemView() {
            return itemView;
        }
    }

    /**
     * Inner (non-static) classes, so each holds a reference to its adapter; they add nothing to
     * BaseViewHolder beyond their type.
     */
    public class HeaderViewHolder extends BaseViewHolder {
        public HeaderViewHolder(View headerView) {
            super(headerView);
        }
    }

    public class FooterViewHolder extends BaseViewHolder {
        public FooterViewHolder(View footerView) {
            super(footerView);
        }
    }

}
