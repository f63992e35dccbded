/*
 * Show and hide callbacks; a fragment implementing it controls its own appearance.
 */
package com.dravilix.topvideo.base.listener;

/**
 * 页面可见性监听器
 *
 */
public interface PageVisibilityListener {

    void onAppear();

    void onDisappear();

}
