/*
 * The interface holds no code: an implementing page must supply all thirteen callbacks. Only the
 * two key callbacks return a value, which tells the caller whether the page handled the event.
 */
package com.dravilix.topvideo.ui.video.page.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

/**
 * Lifecycle of a page view inside a pager: created, shown (start), hidden (end), destroyed and
 * released by its adapter, plus the activity events the host forwards to it.
 */
public interface PageLifecycle {

	void onPageCreate();

	void onPageStart();

	void onPageEnd();

	void onPageDestroy();

	void onPageRelease();

	/**
	 * Returns true if the key event was consumed.
	 */
	boolean onPageKeyDown(int keyCode, KeyEvent event);

	boolean onPageKeyUp(int keyCode, KeyEvent event);

	void onPageConfigurationChanged(Configuration newConfig);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();
}
