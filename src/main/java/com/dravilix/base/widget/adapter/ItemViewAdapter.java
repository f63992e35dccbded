/*
 * Splits making an item view from filling it, so a container can keep a few views from
 * createItemView and refill each through bindItemView for any position below getCount.
 */
package com.dravilix.base.widget.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter of views that a container creates once and binds again for other positions, such as the
 * cards of {@link com.dravilix.base.widget.SwipeCardsView}.
 */
public abstract class ItemViewAdapter {

    public abstract int getCount();

    public abstract View createItemView(ViewGroup parent);

    public abstract void bindItemView(int position, View itemView);
}
