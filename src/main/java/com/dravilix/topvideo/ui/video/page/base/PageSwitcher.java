/*
 * Implemented by a host fragment so pages can change tab or category.
 */
package com.dravilix.topvideo.ui.video.page.base;

public interface PageSwitcher {
    
    void selectTab(int position);
    
    boolean selectOrAddCategory(int cid);

}
