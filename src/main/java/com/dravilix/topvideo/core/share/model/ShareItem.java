/*
 * Gives one entry's name string resource, icon resource, selected flag and title.
 */
package com.dravilix.topvideo.core.share.model;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

public interface ShareItem {
    @StringRes
    int getNameRes();
    @DrawableRes
    int getIconRes();
    boolean isSelected();
    String getTitle();
}
