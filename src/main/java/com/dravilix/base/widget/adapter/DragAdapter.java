/*
 * Adds to BaseAdapter what a drag grid needs: a floating copy of an item, a swap of two positions
 * while the item passes, and a reset once the drag ends.
 */
package com.dravilix.base.widget.adapter;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * Adapter of a drag grid: gives the view that follows the finger and swaps items as they pass.
 */
public abstract class DragAdapter extends BaseAdapter {

    /**
     * @return a new view showing the item at the position, to be dragged.
     */
    public abstract View getDragView(int position);

    public abstract void swapItems(int fromPosition, int toPosition);

    /**
     * Called when the drag ends.
     */
    public abstract void clearDragState();
}
