/*
 * Declares two callbacks telling a listener that the category panel opened or closed.
 */
package com.dravilix.topvideo.ui.video.fragment;

public interface CategoryEditCallback {

	public void onPanelOpen();
	public void onPanelClose();
}
