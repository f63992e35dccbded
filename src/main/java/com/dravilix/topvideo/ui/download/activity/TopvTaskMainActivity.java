/*
 * Shows download tasks in two tabs, finished at index 0 and in progress at index 1, using a
 * BaseTabPageView backed by TopvTaskPageAdapter. onCreate builds the tab view and calls
 * initActionBar. initActionBar wires the tab and page listeners, sets the titles and adapter, and
 * asks TaskServiceProxy once for the downloading tasks. The answer reaches taskListener, which
 * picks the tab on the UI thread. A tab tap moves the pager, and each page selection calls
 * showPage, which records the visible position, hands this activity to the fragment as its
 * callback and leaves edit mode.
 */
package com.dravilix.topvideo.ui.download.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.download.client.TaskInfoModel;
import com.dravilix.topvideo.core.download.client.TaskServiceProxy;
import com.dravilix.topvideo.core.download.client.controller.TaskControllerListener;
import com.dravilix.topvideo.ui.download.adapter.TopvTaskPageAdapter;
import com.dravilix.topvideo.ui.download.fragment.TopvFinishTaskFragment;
import com.dravilix.topvideo.ui.download.fragment.TopvProcessTaskFragment;
import com.dravilix.topvideo.ui.editframe.activity.BaseEditListActivity;
import com.dravilix.topvideo.ui.editframe.widget.BaseTabPageView;

import java.util.ArrayList;
import java.util.List;

public class TopvTaskMainActivity extends BaseEditListActivity {
    private static final String TAG = "TopvTaskMainActivity";
    private TopvTaskPageAdapter pageAdapter;
    private BaseTabPageView tabView;
    /**
     * The tab changes are posted with runOnUiThread, so they run on the main thread whichever
     * thread delivers the update.
     */
    private TaskControllerListener taskListener = new TaskControllerListener() {

        @Override
        public void onTaskUpdate(final List<TaskInfoModel> tasks) {
            // A null list is logged as size 0 and then takes the same path as an empty one.
            Log.i(TAG, "tasks size=" + (tasks != null ? tasks.size() : 0));
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // A non-empty task list jumps to the in-progress tab unless it is already
                        // showing. Otherwise, for a null or empty list, the screen falls back to
                        // the finished tab and refreshes it explicitly. A page-change event may
                        // not fire when the selected page does not change.
                        if (tasks != null && tasks.size() > 0) {
                            if (tabView.getPageCurrentItem() != 1) {
                                tabView.setSelectItem(1);
                            }
                        }else{
                            tabView.setSelectItem(0);
                            showPage(0);
                        }
                    } catch (Exception e) {
                        // Errors while switching tabs are printed and swallowed, so the callback
                        // never throws back into its caller.
                        e.printStackTrace();
                    }
                }
            });
        }

        // Network state changes are ignored on this screen.
        @Override
        public void onNetworkEnable(boolean available) {
        }
    };

    private BaseTabPageView.OnTabChangeListener tabChangeListener = new BaseTabPageView.OnTabChangeListener() {

        @Override
        public void onTabSelected(int position) {
            // Only moves the pager; the page change that follows is what calls showPage.
            tabView.setPageCurrentItem(position);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Log.i(TAG, "onPageSelected position = " + position);
            // Every pager selection, whether from a swipe or a tab tap, goes through showPage.
            showPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("mydownloads");
        setTrackId("10");
        setStatPageName("mydownloads");
        // The tab view is the whole content view, so everything on screen hangs off tabView.
        this.tabView = new BaseTabPageView(this);
        setContentView(this.tabView);
        initActionBar();
    }

    private void initActionBar() {
        pageAdapter = new TopvTaskPageAdapter(getSupportFragmentManager());
        List<Integer> tabInfos = new ArrayList<Integer>();
        // Title order must match the adapter's fragment list: finished first, in progress second.
        tabInfos.add(R.string.yf_download_title_finish);
        tabInfos.add(R.string.yf_download_title_process);
        // The listeners are attached before the task query starts, so the tab chosen from its
        // result reaches showPage.
        tabView.addOnPageChangeListener(pageChangeListener);
        tabView.setOnTabChangeListener(tabChangeListener);
        tabView.setTabTitles(tabInfos);
        tabView.setAdapter(pageAdapter);
        // The downloading tasks are queried once here; the result reaches taskListener.
        TaskServiceProxy.getInstance(this).queryDownloadingTasks(taskListener);
    }

    private void showPage(int position) {
        // setCurrentPosition ignores a repeated position, so calling showPage twice for the same
        // page fires onAppear only once.
        pageAdapter.setCurrentPosition(position);
        Fragment fragment = pageAdapter.getItem(position);
        // position must be 0 or 1, because getItem returns null for any other value.
        Log.i(TAG, "fragment class=" + fragment.getClass());
        if (fragment instanceof TopvProcessTaskFragment) {
            ((TopvProcessTaskFragment) fragment).setCallback(this);
            // Switching to either task page always drops out of edit mode.
            exitEditMode();
        } else if (fragment instanceof TopvFinishTaskFragment) {
            ((TopvFinishTaskFragment) fragment).setCallback(this);
            exitEditMode();
        }
        // Re-applies the current editable flag after edit mode has been left.
        setEditable(isEditable());
    }

    @Override
    protected void onDestroy() {
        // The page listener is removed before teardown, so late page events no longer reach
        // showPage.
        tabView.removeOnPageChangeListener(pageChangeListener);
        super.onDestroy();
    }
}
