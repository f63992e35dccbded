/*
 * Hosts the auto-task page inside a tab. onCreateView makes a BaseCategoryPage as the fragment's
 * whole view. onViewCreated builds a TopvAutoTaskPageData for a fixed category and hands it to
 * that page. From then on, lifecycle callbacks, activity results and tab appear/disappear events
 * are forwarded to the page data, each after the base class has handled them.
 */
package com.dravilix.topvideo.ui.video.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.category.model.Category;
import com.dravilix.topvideo.ui.video.page.TopvAutoTaskPageData;
import com.dravilix.topvideo.ui.video.page.base.BaseCategoryPage;
import com.dravilix.topvideo.ui.video.widget.TabPageListener;

public class TopvAutoTaskFragment extends BaseFragment implements TabPageListener {

    private static final String TAG = "TopvAutoTaskFragment";
    private BaseCategoryPage categoryPage;
    private TopvAutoTaskPageData pageData;

    public TopvAutoTaskFragment() {
        super("5");
        setStatPageName("freeflow");
        setPageName("free");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // categoryPage is created here and must exist before onViewCreated hands it the page
        // data.
        categoryPage = new BaseCategoryPage(getContext());
        return categoryPage;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page data always works on this one hard-coded category, not on one passed in from
        // outside.
        Category category = new Category(10000, "", null, -1, 0, 0);
        pageData = new TopvAutoTaskPageData(getActivity(), category);
        categoryPage.setPageData(pageData);
    }

    @Override
    public Context getContext() {
        // Returns the activity, so this gives null while the fragment is not attached, and the
        // BaseCategoryPage built from it would receive null.
        return getActivity();
    }

    /**
     * pageData stays null until onViewCreated has run, so every forward below checks it first.
     */
    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        if(pageData != null)
            pageData.onActivityPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        if(pageData != null)
            pageData.onActivityResume();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        if(pageData != null)
            pageData.onActivityDestroy();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        if(pageData != null)
            pageData.onActivityStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(TAG, "onActivityResult");
        if(pageData != null)
            pageData.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onDisappear() {
        super.onDisappear();
        Log.d(TAG, "onDisAppear");
        if(pageData != null)
            pageData.onDisappear();
    }

    @Override
    public void onAppear() {
        super.onAppear();
        Log.d(TAG, "onAppear");
        if(pageData != null)
            pageData.onAppear();
    }

    /**
     * Double-tapping or reselecting this tab does nothing on this page.
     */
    @Override
    public void onDoubleClickPage() {

    }

    @Override
    public void onReselectPage() {

    }
}
