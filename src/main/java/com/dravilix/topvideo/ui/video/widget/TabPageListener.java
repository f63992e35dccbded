/*
 * Visibility callbacks plus the reselect and double-tap hooks that FragmentTagHost calls on the
 * current fragment.
 */
package com.dravilix.topvideo.ui.video.widget;

import com.dravilix.topvideo.base.listener.PageVisibilityListener;

public interface TabPageListener extends PageVisibilityListener {
    
    void onDoubleClickPage();
    
    void onReselectPage();

}
