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

/**
 * Hosts one BaseCategoryPage for a fixed category. Lifecycle, activity-result and appear/disappear
 * calls are forwarded to its page data.
 */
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
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // categoryPage is created here and must exist before a(View, Bundle) hands it the page
        // data.
        categoryPage = new BaseCategoryPage(q());
        return categoryPage;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // The category is built locally with fixed arguments, not loaded.
        Category category = new Category(10000, "", null, -1, 0, 0);
        pageData = new TopvAutoTaskPageData(r(), category);
        categoryPage.setPageData(pageData);
    }

    @Override
    public Context q() {
        return r();
    }

    /**
     * pageData stays null until a(View, Bundle) has run, so every forward below checks it first.
     */
    @Override
    public void L() {
        Log.d(TAG, "onPause");
        super.L();
        if(pageData != null)
            pageData.onPause();
    }

    @Override
    public void K() {
        Log.d(TAG, "onResume");
        super.K();
        if(pageData != null)
            pageData.onResume();
    }

    @Override
    public void M() {
        Log.d(TAG, "onDestroy");
        super.M();
        if(pageData != null)
            pageData.onDestroy();
    }

    @Override
    public void i() {
        Log.d(TAG, "onStop");
        super.i();
        if(pageData != null)
            pageData.onStop();
    }

    @Override
    public void a(int requestCode, int resultCode, Intent intent) {
        super.a(requestCode, resultCode, intent);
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

    @Override
    public void onDoubleClickPage() {

    }

    @Override
    public void onReselectPage() {

    }
}
