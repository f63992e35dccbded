/*
 * Holds per-category state for a common video list page: a TopPresenter built for the category id,
 * a ListViewPlayScrollMonitor, the loaded TopModel list, and first-load and refreshing flags. The
 * start time is seeded from the presenter's cache time. The leave time is stamped when the page is
 * left, when the activity resumes and when it is destroyed, and each stamp also saves the
 * presenter's cache. onDestroyPage releases the presenter. TopvSubscribePage sets firstLoad back
 * to true on login broadcasts, so the owning page can treat the next showing as a first load.
 */
package com.dravilix.topvideo.ui.video.page;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.category.model.Category;
import com.dravilix.topvideo.core.player.component.ListViewPlayScrollMonitor;
import com.dravilix.topvideo.core.video.TopPresenter;
import com.dravilix.topvideo.core.video.model.TopModel;
import com.dravilix.topvideo.ui.video.page.base.ActivityStateListener;
import com.dravilix.topvideo.ui.video.page.base.BaseCategoryPage;
import com.dravilix.topvideo.ui.video.page.base.CategoryPageData;

import java.util.List;

public class TopvCommonPageData extends CategoryPageData implements ActivityStateListener {
    /**
     * An instance field, not a constant, because the constructor appends the category name and id
     * so that log lines from different tabs can be told apart.
     */
    private String TAG = "TopvCommonPageData";
    private BaseCategoryPage page;
    private long startTime;
    private long leaveTime;
    private boolean firstLoad = true;
    private boolean refreshing = false;
    private List<TopModel> topModels;
    private ListViewPlayScrollMonitor playerComponent;
    public TopPresenter videoDataSource;

    public TopvCommonPageData(Context context, Category category) {
        super(context, category);
        // The category is dereferenced here, so a null category throws NullPointerException.
        // TopvPageFactory never reaches this constructor with null, because it throws earlier.
        TAG = TAG + " Name:" + category.name + " id:" + category.id;
        Log.d(TAG, "TopvCommonPageData created");
        this.category = category;

        videoDataSource = new TopPresenter(context, category.id);
        // startTime begins as the presenter's cache time rather than zero. setStartTime can
        // overwrite it later.
        this.startTime = videoDataSource.getCacheTime();

        playerComponent = new ListViewPlayScrollMonitor(context);
    }

    @Override
    public Category getCategory() {
        return category;
    }

    @Override
    public void bindPage(BaseCategoryPage page) {
        Log.d(TAG, "onPageInit");
        this.page = page;
        this.page.setActivityStateListener(this);
    }

    @Override
    public void onLoadPage() {

    }

    @Override
    public void setPageKey(String key) {
        super.setPageKey(key);
        // Forwards the key to the presenter as its stat page. TopvSubscribePage sets every child's
        // key to the parent category's alias.
        videoDataSource.setStatPage(key);
    }

    @Override
    public void onLeavePage() {
        Log.d(TAG, "onLeavePage");
        recordLeaveTime();
    }

    /**
     * Stamps the current wall-clock time and asks the presenter to save its cache data. The three
     * callers share this one path.
     */
    private void recordLeaveTime() {
        this.leaveTime = System.currentTimeMillis();
        Log.d(TAG, "leavePage " + this.leaveTime);
        videoDataSource.saveCacheData();
    }


    @Override
    public void onRemovePage() {

    }

    @Override
    public void onDestroyPage() {
        Log.d(TAG, "onDestroyPage");
        // The null check keeps a second destroy from failing if videoDataSource was cleared.
        if (videoDataSource != null) {
            videoDataSource.release();
        }
    }

    @Override
    public void onActivityPause() {
        Log.d(TAG, "onPause");
    }

    @Override
    public void onActivityResume() {
        Log.d(TAG, "onPause");
        recordLeaveTime();
    }

    @Override
    public void onActivityStop() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityDestroy() {
        Log.d(TAG, "onDestroy");
        recordLeaveTime();
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onActivityConfigurationChanged(Configuration configuration) {

    }

    public TopPresenter getVideoDataSource() {
        return videoDataSource;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getLeaveTime() {
        return leaveTime;
    }

    /**
     * Starts true. TopvSubscribePage.refreshChildPages sets it back to true on login changes.
     */
    public boolean isFirstLoad() {
        return firstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    /**
     * The "mysubscribe" child of the subscribe page shows the user's own subscriptions, so it needs a
     * login.
     */
    public boolean isMustLogin() {
        // Compares from the literal, so a null alias_name returns false instead of throwing.
        return "mysubscribe".equals(category.alias_name);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * Null until setTopModels is first called.
     */
    public List<TopModel> getTopModels() {
        return topModels;
    }

    public ListViewPlayScrollMonitor getPlayerComponent() {
        return playerComponent;
    }

    public void setTopModels(List<TopModel> topModels) {
        this.topModels = topModels;
    }

}
