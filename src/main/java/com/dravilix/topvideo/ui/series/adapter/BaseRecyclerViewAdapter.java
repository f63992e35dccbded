/*
 * Maps one flat RecyclerView position range onto header views first, then data items, then footer
 * views; subclasses supply only the data-item holders and their types. getItemViewType sorts each
 * position into a reserved header or footer type, or into the subclass type from viewTypeFor. The
 * final onCreateViewHolder and onBindViewHolder hand off to createHolderForType and bindHolder.
 * None of the add, remove, sort or set methods notify RecyclerView, so the caller does that after
 * any change.
 */
package com.dravilix.topvideo.ui.series.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<E> extends RecyclerView.Adapter<ViewHolder> {
    private static final String TAG = BaseRecyclerViewAdapter.class.getSimpleName();
    protected Context context;
    /**
     * Reserved types for header and footer rows; a viewTypeFor result equal to either would make
     * bindHolder treat a data row as an extra view, so subclass types must differ from both.
     */
    private static final int headerType = -145;
    private static final int footerType = -146;
    private List<ExtraItem> headerItems = new ArrayList<ExtraItem>();
    private List<ExtraItem> footerItems = new ArrayList<ExtraItem>();
    /**
     * Can become null through setItems; getDataCount then reports zero.
     */
    private List<E> items = new ArrayList<E>();

    private static class ExtraItem {
        Object data;
        View view;
    }

    public BaseRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends, so the new header lands after earlier ones and shifts every data and footer
     * position down by one.
     */
    public void addHeader(View view, Object data) {
        ExtraItem item = new ExtraItem();
        item.data = data;
        item.view = view;
        headerItems.add(item);
    }

    public int getHeaderCount() {
        return headerItems.size();
    }

    /**
     * Checks every header view with equals; a null view or an empty header list gives false.
     */
    public boolean hasHeader(View view) {
        boolean b = false;
        if (view != null && headerItems.size() > 0) {
            for (ExtraItem item : headerItems) {
                b = view.equals(item.view) ? true : b;
            }
        }
        return b;
    }

    public void addFooter(View view, Object data) {
        ExtraItem item = new ExtraItem();
        item.data = data;
        item.view = view;
        footerItems.add(item);
    }

    public int getFooterCount() {
        return footerItems.size();
    }

    public boolean hasFooter(View view) {
        boolean b = false;
        if (view != null && footerItems.size() > 0) {
            for (ExtraItem item : footerItems) {
                b = view.equals(item.view) ? true : b;
            }
        }
        return b;
    }

    public abstract ViewHolder onCreateItemHolder(ViewGroup parent, int viewType);

    /**
     * Every header and footer row gets a bare FrameLayout holder, so any such holder can be
     * rebound to any extra view. Only subclass holders get viewType recorded, and a null from
     * onCreateItemHolder is passed back as is.
     */
    public final ViewHolder createHolderForType(ViewGroup parent, int viewType) {
        switch (viewType) {
            case headerType:
            case footerType:
                // header and footer views are added into an empty FrameLayout when bound
                return new ViewHolder(context, new FrameLayout(context));
            default:
                ViewHolder holder = onCreateItemHolder(parent, viewType);
                if (holder != null) {
                    holder.viewType = viewType;
                }
                return holder;
        }
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        // Attach and detach go through the public attachHolder and detachHolder, which subclasses
        // may override, before reaching the holder's own hooks.
        attachHolder(holder);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        detachHolder(holder);
    }

    /**
     * With 2 headers, 5 items and 1 footer, positions 0 and 1 bind headers 0 and 1, and positions
     * 2 to 6 bind data items 0 to 4. Position 7 binds footer 7 - 2 - 5 = 0.
     */
    public final void bindHolder(ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == headerType) {
            ExtraItem item = headerItems.get(position);
            // A view can have only one parent, so it is taken out of whichever frame showed it
            // before; otherwise addView would throw.
            if (item.view.getParent() != null) ((ViewGroup) item.view.getParent()).removeView(item.view);
            ((FrameLayout) holder.itemView).removeAllViews();
            ((FrameLayout) holder.itemView).addView(item.view);
        } else if (type == footerType) {
            ExtraItem item = footerItems.get(position - getHeaderCount() - getDataCount());
            if (item.view.getParent() != null) ((ViewGroup) item.view.getParent()).removeView(item.view);
            ((FrameLayout) holder.itemView).removeAllViews();
            ((FrameLayout) holder.itemView).addView(item.view);
        } else {
            E itemData = getItemAt(position);
            bindItem(holder, position, itemData);
        }
    }

    public void bindItem(ViewHolder holder, int position, E data) {
        holder.bindData(data);
    }

    public void detachHolder(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onDetach();
    }

    public void attachHolder(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.onAttach();
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolderForType(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public final int getItemViewType(int position) {
        // Headers are checked first, then footers; only positions in between ask the subclass,
        // with the item already looked up.
        if (position < getHeaderCount()) {
            return headerType;
        } else if (position >= getHeaderCount() + getDataCount()) {
            return footerType;
        } else {
            return viewTypeFor(position, getItemAt(position));
        }
    }

    public int viewTypeFor(int position, E item) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getDataCount();
    }

    /**
     * Subtracts the header count before indexing, so position 3 with 2 headers reads data item 1.
     * Positions past the data block give null, and the unchecked cast lets callers choose the
     * return type.
     */
    public <T> T getItemAt(int position) {
        T adapterModel = null;
        position = position - getHeaderCount();
        if (position < getDataCount()) {
            adapterModel = (T) getItem(position);
        }
        return adapterModel;
    }

    /**
     * Keeps the given list itself, so later add, remove, clear and sort calls change the caller's
     * list.
     */
    public void setItems(List<E> items) {
        this.items = items;
    }

    public void addAll(Collection<? extends E> collection) {
        items.addAll(collection);
    }

    public void add(E e) {
        items.add(e);
    }

    public boolean remove(Object o) {
        return items.remove(o);
    }

    public boolean removeAll(Collection<Object> collection) {
        return items.removeAll(collection);
    }

    public void clear() {
        items.clear();
    }

    public boolean contains(Object o) {
        return items.contains(o);
    }

    public void sort(Comparator<? super E> comparator) {
        Collections.sort(items, comparator);
    }

    public List<E> getItems() {
        return items;
    }

    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    public E getItem(int position) {
        return items.get(position);
    }

    /**
     * Turns a data index into an adapter position; data index 3 with 2 headers is position 5.
     */
    public int offsetByHeaders(int position) {
        return getHeaderCount() + position;
    }
}
