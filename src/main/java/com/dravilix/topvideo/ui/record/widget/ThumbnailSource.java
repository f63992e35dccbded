package com.dravilix.topvideo.ui.record.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;

/**
 * Position-indexed source of thumbnail bitmaps, with observers notified of changes.
 */
public abstract class ThumbnailSource {
    private final DataSetObservable observable = new DataSetObservable();

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * Calls onChanged on every registered observer.
     */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    /**
     * Calls onInvalidated on every registered observer.
     */
    public void notifyDataSetInvalidated() {
        observable.notifyInvalidated();
    }

    /**
     * Type of the item at the given position; 0 unless overridden.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Number of item types; 1 unless overridden.
     */
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Get the number of data items.
     */
    public abstract int getCount();

    /**
     * Get data from a specific position.
     */
    public abstract Bitmap getBitmap(int position);

}
