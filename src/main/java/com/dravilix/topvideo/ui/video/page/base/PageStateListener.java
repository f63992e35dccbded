/*
 * Page lifecycle callbacks that BaseCategoryPage forwards to its bound data.
 */
package com.dravilix.topvideo.ui.video.page.base;

public interface PageStateListener {

	void onLoadPage();

	void onRemovePage();

	void onIntoPage();

	/*暂时离开页面*/
	void onLeavePage();

	/*离开并删除页面*/
	void onDestroyPage();
}
