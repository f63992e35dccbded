/*
 * Base row type of the area list. Subclasses pass one of the two view type constants and supply
 * the text to show through getName.
 */
package com.dravilix.topvideo.core.category.model;

/**
 * One row of the area list; viewType tells a sticky header from an area row.
 */
public abstract class AreaListItem {

    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_CONTENT = 2;

    public int viewType;

    protected AreaListItem(int viewType) {
        this.viewType = viewType;
    }

    public abstract String getName();
}
