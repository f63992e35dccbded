/*
 * A header row whose name is the fixed title given at construction, passed through as is, null
 * included.
 */
package com.dravilix.topvideo.core.category.model;

/**
 * A sticky title over a group of areas.
 */
public class AreaHeaderItem extends AreaListItem {

    private final String title;

    public AreaHeaderItem(String title) {
        super(VIEW_TYPE_HEADER);
        this.title = title;
    }

    @Override
    public String getName() {
        return title;
    }
}
