/*
 * An area row of the picker list that wraps an AreaInfo. showDivider stays true unless a caller
 * turns it off, and getName never returns null.
 */
package com.dravilix.topvideo.core.category.model;

import com.dravilix.topvideo.core.category.api.result.AreaInfo;

/**
 * An area row; without an area (no location yet) it shows an empty name.
 */
public class AreaContentItem extends AreaListItem {

    public AreaInfo areaInfo;
    public boolean showDivider = true;

    public AreaContentItem(AreaInfo areaInfo) {
        super(VIEW_TYPE_CONTENT);
        this.areaInfo = areaInfo;
    }

    @Override
    public String getName() {
        return areaInfo != null && areaInfo.name != null ? areaInfo.name : "";
    }
}
