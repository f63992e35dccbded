/*
 * A FrameLayout page that shows one category and relays events to the CategoryPageData bound to
 * it. setPageData resets the forwarding listeners, makes the data the page-state listener, and
 * lets the data's bindPage register the rest. Activity, manual-refresh and page-state callbacks
 * are then passed on to whichever listeners are set. The pageVisible and pendingLoad flags gate a
 * shared RefreshStateListener: refresh start and stop are reported only while the page is on
 * screen, and a refresh begun while hidden is replayed when the page is entered. Navigation
 * requests go to the owning fragment when it implements the matching interface.
 */
package com.dravilix.topvideo.ui.video.page.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.player.PlayerViewHandler;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.core.stat.CategoryAdStatManager;
import com.dravilix.topvideo.ui.video.activity.TabChangeListener;
import com.dravilix.topvideo.ui.video.fragment.CategoryEditCallback;
import com.dravilix.topvideo.ui.video.widget.TabPageListener;

import io.github.telbevel.theme.ThemeViewEntities;

public class BaseCategoryPage extends FrameLayout implements PlayerViewHandler.PlayerViewCallback
		, CategoryEditCallback, ActivityStateListener, ManualRefreshListener
		, PageStateListener, TabPageListener {

	private static final String TAG = "BasePage";
	protected Context context;
	private View mContentView;
	protected CategoryPageData pageData;
	private ActivityStateListener activityStateListener;
	private PageStateListener pageStateListener;
	private ManualRefreshListener manualRefreshListener;
	/**
	 * Set true by onIntoPage and false by onLeavePage; while false, refresh start and stop are not
	 * reported to refreshStateListener.
	 */
	private boolean pageVisible = false;
	/**
	 * True from startRefresh until stopRefresh or the next setPageData, so onIntoPage can restart
	 * the indicator for a load that is still running.
	 */
	private boolean pendingLoad = false;
	/**
	 * Set when data is bound and cleared by onRemovePage; this class only records it for callers
	 * of isBusy.
	 */
	private boolean busy = false;
	protected CategoryAdStatManager categoryAdStatManager;
	protected Fragment fragment;
	protected VideoPlayerPresenter videoPlayerPresenter;
	protected ThemeViewEntities themeViewEntities = new ThemeViewEntities();
	/**
	 * Optional indicator callback; when null, refresh changes are tracked only through
	 * pendingLoad.
	 */
	protected RefreshStateListener refreshStateListener = null;
	protected View emptyView;

	public interface RefreshStateListener {
		void onRefreshStart();

		void onRefreshStop();
	}

	public BaseCategoryPage(Context context) {
		this(context, null);
	}

	public BaseCategoryPage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseCategoryPage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;

	}

	/**
	 * Old activity and manual-refresh listeners are dropped so they get no further callbacks, and
	 * the data becomes the page-state listener. bindPage runs last, so any listener it registers
	 * replaces those defaults. pageData must not be null, because bindPage is called on it.
	 */
	public void setPageData(CategoryPageData pageData) {
		setBusy(true);
		activityStateListener = null;
		manualRefreshListener = null;
		pageStateListener = null;
		this.pageData = pageData;
		// Cleared before binding: the previous data's refresh is dropped, while one begun during
		// bindPage is replayed by the next onIntoPage.
		pendingLoad = false;
		setPageStateListener(pageData);
		pageData.bindPage(this);
	}

	public CategoryPageData getPageData() {
		return pageData;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * Default type for pages that do not override it.
	 */
	public int getPageType() {
		return -1;
	}

	public void setVideoPlayerPresenter(VideoPlayerPresenter videoPlayerPresenter) {
		this.videoPlayerPresenter = videoPlayerPresenter;
	}

	public void setManualRefreshListener(ManualRefreshListener manualRefreshListener) {
		this.manualRefreshListener = manualRefreshListener;
	}

	public void setPageStateListener(PageStateListener pageStateListener) {
		this.pageStateListener = pageStateListener;
	}

	public void setActivityStateListener(ActivityStateListener activityStateListener) {
		this.activityStateListener = activityStateListener;
	}

	public void setRefreshStateListener(RefreshStateListener refreshStateListener) {
		this.refreshStateListener = refreshStateListener;
	}

	public void setCategoryAdStatManager(CategoryAdStatManager categoryAdStatManager) {
		this.categoryAdStatManager = categoryAdStatManager;
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
	}

	/**
	 * Records the refresh even while hidden, so a later onIntoPage can report it; the start
	 * callback fires only when the page is visible.
	 */
	protected void startRefresh() {
		pendingLoad = true;
		if (refreshStateListener != null && isPageVisible()) {
			refreshStateListener.onRefreshStart();
		}
	}

	/**
	 * Reports a stop without touching pendingLoad, unlike stopRefresh, so a pending refresh
	 * survives for onIntoPage to restart.
	 */
	private void notifyRefreshDone() {
		if (refreshStateListener != null && isPageVisible()) {
			refreshStateListener.onRefreshStop();
		}
	}

	public void init() {
	}

	protected void stopRefresh() {
		// Clearing the flag here means a page entered after its load finished only sends
		// onRefreshStop.
		pendingLoad = false;
		if (refreshStateListener != null && isPageVisible()) {
			refreshStateListener.onRefreshStop();
		}
	}

	public View getContentView() {
		return mContentView;
	}

	public void setContentView(View contentView) {
		// The view is added to fill the whole page; every call adds another child, and
		// getContentView returns the latest one.
		mContentView = contentView;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT
				, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		addView(contentView, params);
	}

	public boolean isPageVisible() {
		return pageVisible;
	}

	@Override
	public void onActivityPause() {
		// Each activity callback is forwarded only when bindPage or a caller has set an activity
		// listener; otherwise it is dropped.
		if (activityStateListener != null) {
			activityStateListener.onActivityPause();
		}
	}

	@Override
	public void onActivityResume() {
		if (activityStateListener != null) {
			activityStateListener.onActivityResume();
		}
	}

	@Override
	public void onActivityStop() {
		if (activityStateListener != null) {
			activityStateListener.onActivityStop();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activityStateListener != null) {
			activityStateListener.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onActivityDestroy() {
		if (activityStateListener != null) {
			activityStateListener.onActivityDestroy();
		}
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		if (activityStateListener != null) {
			return activityStateListener.onActivityKeyDown(keyCode, event);
		}
		// With no listener, the key event is reported as not handled.
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		if (activityStateListener != null) {
			return activityStateListener.onActivityKeyUp(keyCode, event);
		}
		return false;
	}

	@Override
	public void onActivityConfigurationChanged(Configuration newConfig) {
		if (activityStateListener != null) {
			activityStateListener.onActivityConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onManualRefresh() {
		if (manualRefreshListener != null) {
			manualRefreshListener.onManualRefresh();
		}
	}

	/**
	 * The visibility, tap and panel hooks do nothing here, so subclasses can override them.
	 */
	@Override
	public void onAppear() {

	}

	@Override
	public void onDisappear() {

	}

	@Override
	public void onDoubleClickPage() {
	}

	@Override
	public void onReselectPage() {
	}

	@Override
	public void onLoadPage() {
		Log.d(TAG, "onLoadPage");
		if (pageStateListener != null) {
			pageStateListener.onLoadPage();
		}
	}

	@Override
	public void onIntoPage() {
		// Marked visible first so the refresh callbacks below are delivered.
		pageVisible = true;
		// The stop clears any indicator left on the shared listener, and a pending refresh then
		// sends start again. For example, a load started while hidden produces onRefreshStop
		// followed by onRefreshStart on entry.
		notifyRefreshDone();
		if (pendingLoad) {
			startRefresh();
		}

		Log.d(TAG, "onIntoPage");
		if (pageStateListener != null) {
			pageStateListener.onIntoPage();
		}
	}

	@Override
	public void onLeavePage() {
		Log.d(TAG, "onLeavePage");
		// Cleared before forwarding, so refresh calls the listener makes while leaving are not
		// reported.
		pageVisible = false;
		if (pageStateListener != null) {
			pageStateListener.onLeavePage();
		}
	}

	@Override
	public void onRemovePage() {
		Log.d(TAG, "onRemovePage");
		// busy stays true from setPageData until this point.
		setBusy(false);
		if (pageStateListener != null) {
			pageStateListener.onRemovePage();
		}
	}

	@Override
	public void onDestroyPage() {
		Log.d(TAG, "onDestroyPage");
		if (pageStateListener != null) {
			pageStateListener.onDestroyPage();
		}
	}

	@Override
	public void onPanelOpen() {

	}

	@Override
	public void onPanelClose() {

	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	protected void switchPage(int cid) {
		Log.d(TAG, "switchPage cid: " + cid);
		// Does nothing unless the owning fragment implements PageSwitcher; the boolean result is
		// ignored.
		if (fragment != null && fragment instanceof PageSwitcher) {
			((PageSwitcher) fragment).selectOrAddCategory(cid);
		}
	}

	protected void switchTab(String tab) {
		// Tab names reach the fragment only if it implements TabChangeListener.
		if (fragment != null && fragment instanceof TabChangeListener) {
			((TabChangeListener) fragment).onTabSelected(tab);
		}
	}

	/**
	 * Moving into the detail page mode tells the owning fragment it disappears, and coming back to
	 * list mode tells it it appears.
	 */
	@Override
	public void onIntoPageMode() {
		Log.d(TAG, "onIntoPageMode ");
		if (fragment != null && fragment instanceof BaseFragment) {
			((BaseFragment) fragment).onDisappear();
		}
	}

	@Override
	public void onIntoListMode() {
		Log.d(TAG, "onIntoListMode ");
		if (fragment != null && fragment instanceof BaseFragment) {
			((BaseFragment) fragment).onAppear();
		}
	}

}
