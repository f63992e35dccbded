package com.dravilix.topvideo.core.share.model;

import android.support.annotation.r;

/**
 * A row in the share panel; the two resource getters are annotated with the r annotation.
 */
public interface ShareItem {
    @r
    int getNameRes();
    @r
    int getIconRes();
    boolean isSelected();
    String getTitle();
}
