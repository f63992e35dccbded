/*
 * Counts items as they are bound while counting is on, routing each position through getDataItem
 * and shouldCountItem before triggerItemStatistics. onStatEnter sweeps the children already laid
 * out in the attached RecyclerView, since those are not bound again, and then turns counting on;
 * onStatExit turns it off.
 */
package com.dravilix.base.widget.stat;

import android.support.v7.widget.RecyclerView;

import com.dravilix.base.utils.Log;

/**
 * RecyclerView adapter that counts shown items: while counting is on, each bound data item for
 * which {@link #shouldCountItem} holds is handed to {@link #triggerItemStatistics};
 * {@link #onStatEnter()} also counts the items already on screen.
 */
public abstract class BaseStatRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StatListener {

    private static final String TAG = "BaseStatRecyclerViewAdapter";

    private boolean statEnabled = false;

    /**
     * Set while attached and null otherwise, in which case onStatEnter counts nothing already on
     * screen.
     */
    private RecyclerView attachedView;

    public void setStatEnabled(boolean statEnabled) {
        this.statEnabled = statEnabled;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        attachedView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        attachedView = null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A subclass that overrides this without calling super counts nothing on binding; each
        // bind counts, so an item bound again after scrolling back is counted again.
        if (statEnabled) {
            statItem(position);
        }
    }

    @Override
    public void onStatEnter() {
        Log.d(TAG, "enter");
        if (attachedView != null) {
            for (int i = 0; i < attachedView.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = attachedView.getChildViewHolder(attachedView.getChildAt(i));
                // Views with no adapter position, such as ones being removed, are skipped.
                if (holder != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    statItem(holder.getAdapterPosition());
                }
            }
        }
        statEnabled = true;
    }

    @Override
    public void onStatExit() {
        Log.d(TAG, "exit");
        statEnabled = false;
    }

    private void statItem(int position) {
        T data = getDataItem(position);
        // A null item, such as a row that is not data, is never counted.
        if (data != null && shouldCountItem(position, data)) {
            triggerItemStatistics(position, getItemViewType(position), data);
        }
    }

    /**
     * @return the data item at the adapter position, or null for rows that are not data.
     */
    protected abstract T getDataItem(int position);

    protected boolean shouldCountItem(int position, T data) {
        return true;
    }

    protected abstract void triggerItemStatistics(int position, int viewType, T data);
}
