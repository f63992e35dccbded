/*
 * Implemented by TopVideoActivity, which hands the tag on to FragmentTagHost.
 */
package com.dravilix.topvideo.ui.video.activity;

/**
 * Switches the main screen to one of its tabs by tag: "top", "burst", "preload" or "user".
 */
public interface TabChangeListener {

    void onTabSelected(String tab);
}
