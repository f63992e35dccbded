package com.dravilix.topvideo.base.listener;

/**
 * 数据项变化监听器
 *
 */
public interface ItemChangeListener {

    /**
     * Called when the items of the data source have changed.
     */
    void onItemChanged();

}
