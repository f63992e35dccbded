package com.dravilix.topvideo.ui.video.page.base;

/**
 * Implemented by a fragment that can move to another category page.
 */
public interface PageSwitcher {
    
    void selectCategory(int cateId);
    
    /**
     * Returns whether the switch happened.
     */
    boolean switchCategory(int cateId);

}
