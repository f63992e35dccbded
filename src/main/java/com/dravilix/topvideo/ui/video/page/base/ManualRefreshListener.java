/*
 * Single callback that BaseCategoryPage forwards manual refresh requests to.
 */
package com.dravilix.topvideo.ui.video.page.base;

public interface ManualRefreshListener {
	
	/*手动刷新监听*/
	void onManualRefresh();
	
}
