package com.dravilix.topvideo.core.player;

/**
 * A page that hosts the player, switches it to full screen and back to portrait, and reports
 * visibility changes.
 */
public interface PlayerEventSource {

	public void toFullScreenPlayMode();
	public void toPortraitMode();

	public void setPageVisibilityCallback(PageVisibilityCallback callback);
	
	
	public static interface PageVisibilityCallback{
		public void onPageShown();
		public void onPageHidden();
	}
}
