package com.dravilix.topvideo.core.player;

/**
 * A page that hosts the player and reports attachment and visibility changes.
 */
public interface PlayerEventSource {

	public void onPlayerAttached();
	public void onPlayerDetached();

	public void setPermissionCallback(PageVisibilityCallback callback);
	
	
	public static interface PageVisibilityCallback{
		public void onPageShown();
		public void onPageHidden();
	}
}
