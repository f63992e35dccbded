/*
 * A FrameLayout page that takes activity, page-lifecycle, manual-refresh and key callbacks and
 * hands each one to an optional delegate listener, doing nothing when that delegate is null. It
 * also tracks whether the page is visible and whether a refresh is pending. A RefreshStateListener
 * is told to start or stop refreshing only while the page is visible. setFakePage installs a
 * BaseFakePage as the page-state delegate and drops the other delegates. Several lifecycle hooks
 * are left empty for subclasses to override.
 */
package com.dravilix.topvideo.ui.video.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.player.VideoPlayerPresenter;
import com.dravilix.topvideo.ui.video.widget.VideoWidgetListener;

public class BasePage extends FrameLayout implements ActivityStateListener,
	ManualRefreshListener, PageStateListener, PageEventListener, VideoWidgetListener {
	private static final String TAG = "BasePage";
	
    /**
     * Implemented by whatever shows refresh progress; BasePage calls it only while pageVisible is
     * true.
     */
    public interface RefreshStateListener {
        void startRefresh();

        void stopRefresh();
    }

    private ActivityStateListener activityStateListener;
    protected Context context;
    private View contentView;
    private ManualRefreshListener manualRefreshListener;
    private PageStateListener pageStateListener;

    /**
     * Set by onIntoPage and cleared by onLeavePage; gates every call made to refreshStateListener.
     */
    private boolean pageVisible = false;
    /**
     * Stays true after requestRefresh until cancelRefresh or setFakePage clears it, so each later
     * onIntoPage issues the refresh again.
     */
    private boolean refreshRequested = false;
    private RefreshStateListener refreshStateListener = null;
    protected BaseFakePage fakePage;

    public BasePage(Context context) {
        this(context,null);
    }

    public BasePage(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public BasePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    private void stopRefreshIfVisible() {
        if (refreshStateListener != null && isPageVisible()) {
            refreshStateListener.stopRefresh();
        }
    }

    /**
     * Empty hook: the presenter is ignored unless a subclass overrides this.
     */
    public void setVideoPlayerPresenter(VideoPlayerPresenter videoPlayerPresenter){
    }
    
    @Override
    public void onCreatePage() {
    }

    @Override
    public void onDestroyPage() {
    	Log.d(TAG, "onDestroyPage");
        if (pageStateListener != null) {
            pageStateListener.onDestroyPage();
        }
    }

    @Override
    public void onIntoPage() {
    	
    	// Must be set first, because stopRefreshIfVisible and requestRefresh both check
    	// isPageVisible and would otherwise skip the listener.
    	pageVisible = true;
    	// Stops any indicator before a pending refresh may start it again just below.
    	stopRefreshIfVisible();
    	// a refresh requested while the page was hidden starts now
    	if (refreshRequested) {
    		requestRefresh();
    	}
    	Log.d(TAG, "onIntoPage");
    	if (pageStateListener != null) {
    		pageStateListener.onIntoPage();
    	}
    }


    @Override
    public void onLeavePage() {
    	Log.d(TAG, "onLeavePage");
    	// Cleared before forwarding, so the delegate already sees isPageVisible() as false;
    	// refreshStateListener is not stopped here.
    	pageVisible = false;
    	if (pageStateListener != null) {
    		pageStateListener.onLeavePage();
    	}
    }


    @Override
    public void onLoadPage() {
    	Log.d(TAG, "onLoadPage");
    	if (pageStateListener != null) {
    		pageStateListener.onLoadPage();
    	}
    }

    @Override
    public void onPageLayout() {
    }

    @Override
    public void onPageReady() {
    }


    @Override
    public void onPageStart() {
    }

    @Override
    public void onPageStop() {
    }

    @Override
    public void onRemovePage() {
    	Log.d(TAG, "onRemovePage");
    	if (pageStateListener != null) {
    		pageStateListener.onRemovePage();
    	}
    }

    /**
     * Records the request even while hidden; the listener starts now only if the page is visible,
     * otherwise on the next onIntoPage.
     */
    protected void requestRefresh() {
        refreshRequested = true;
        if (refreshStateListener != null &&isPageVisible()) {
            refreshStateListener.startRefresh();
        }
    }

    public void onInitPage() {
       
    }
    
    /**
     * Clears the pending flag so later onIntoPage calls do not restart refreshing; the indicator
     * is stopped only if the page is visible.
     */
    protected void cancelRefresh() {
        refreshRequested = false;
        if (refreshStateListener != null && isPageVisible()) {
            refreshStateListener.stopRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityStateListener != null) {
            activityStateListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityConfigurationChanged(Configuration newConfig) {
    	if (activityStateListener != null) {
    		activityStateListener.onActivityConfigurationChanged(newConfig);
    	}
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        // Returns false, meaning not handled, when no delegate is set; the && short-circuits so
        // the delegate is not called then.
        return activityStateListener != null && activityStateListener.onActivityKeyDown(keyCode, event);
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return activityStateListener != null && activityStateListener.onActivityKeyUp(keyCode, event);
    }

    @Override
    public void onManualRefresh() {
        if (manualRefreshListener != null) {
            manualRefreshListener.onManualRefresh();
        }
    }

    @Override
    public void onPause() {
        if (activityStateListener != null) {
            activityStateListener.onPause();
        }
    }

    @Override
    public void onResume() {
        if (activityStateListener != null) {
            activityStateListener.onResume();
        }
    }

    @Override
    public void onStart() {
        if (activityStateListener != null) {
            activityStateListener.onStart();
        }
    }

    @Override
    public void onStop() {
        if (activityStateListener != null) {
            activityStateListener.onStop();
        }
    }

    public void setActivityStateListener(ActivityStateListener activityStateListener) {
        this.activityStateListener = activityStateListener;
    }

    /**
     * Each call adds the view as another child filling this page; calling twice leaves two
     * children while contentView keeps only the latest.
     */
    public void setContentView(View contentView) {
        this.contentView = contentView;
        addView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public BaseFakePage getBaseFakePage(){
    	return fakePage;
    }
    
    public void setFakePage(BaseFakePage p) {
        // Drops the activity and manual-refresh delegates so that only the fake page receives
        // page-state callbacks; p must be non-null because bindPage is called on it.
        activityStateListener = null;
        manualRefreshListener = null;
        pageStateListener = null;
        fakePage = p;
        setPageStateListener(p);
        p.bindPage(this);
        // Discards any pending refresh so that entering the page does not start one for the new
        // fake page.
        refreshRequested = false;
    }

    public void setManualRefreshListener(ManualRefreshListener manualRefreshListener) {
        this.manualRefreshListener = manualRefreshListener;
    }

    public void setPageStateListener(PageStateListener pageStateListener) {
        this.pageStateListener = pageStateListener;
    }

    public void setRefreshStateListener(RefreshStateListener refreshStateListener) {
        this.refreshStateListener = refreshStateListener;
    }

    public View getContentView(){
    	return contentView;
    }
    public boolean isPageVisible(){
    	return pageVisible;
    }
}
