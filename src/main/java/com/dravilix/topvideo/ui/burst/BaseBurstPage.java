/*
 * A full-screen page view that inflates its content from a subclass and forwards page lifecycle
 * calls to an optional PageStateListener, reporting page start and end to StatPageManager. The
 * constructor builds the content view, then calls onInit. A holder moves the page through
 * onPageCreate, onPageStart, onPageEnd, onPageDestroy and onPageRelease. Stat reporting is off
 * while the stat page name is empty, which is its starting value, and is turned on by setStatPage
 * or setStatPageInfo. The busy flag is only stored here and is read by callers that reuse pages.
 */
package com.dravilix.topvideo.ui.burst;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.stat.StatPageManager;
import com.dravilix.topvideo.ui.video.page.base.PageLifecycle;
import com.dravilix.topvideo.ui.video.page.base.PageStateListener;

/**
 * Subclasses supply the content through createContentView and may override the empty lifecycle
 * hooks; the create, start, end, destroy and release hooks here only notify the listener and, for
 * start and end, the stat manager.
 */
public abstract class BaseBurstPage extends FrameLayout implements PageLifecycle, PageStateListener {
    private static final String TAG = "BaseBurstPage";
    /**
     * Optional; every forwarding method checks it for null, so a page with no listener just skips
     * the callbacks.
     */
    private PageStateListener pageStateListener;
    protected Context context;
    protected LayoutInflater layoutInflater;
    protected Activity hostActivity;
    private View contentView;
    /**
     * Stored for callers, such as a pager adapter, that must tell a page in use from one free to
     * reuse; nothing in this class changes it.
     */
    private boolean busy = false;
    /**
     * Stays empty until a setter is called, and an empty value means onPageStart and onPageEnd
     * send nothing to StatPageManager.
     */
    private String statPage = "";
    private String statPageId = "";

    public BaseBurstPage(@NonNull Context context) {
        this(context, null);
    }

    public BaseBurstPage(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBurstPage(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
        // This runs inside the superclass constructor, so a subclass's own field initializers have
        // not run yet when createContentView and onInit are called.
        contentView = createContentView(context, layoutInflater);
        addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        onInit(context);
    }
    /*页面初始化方法，在构造函数中调用*/
    public void onInit(Context context) {

    }

    /**
     * The returned view is added once, filling this layout in both directions.
     */
    public abstract View createContentView(Context context, LayoutInflater inflater);

    protected void setPageStateListener(PageStateListener pageStateListener) {
        this.pageStateListener = pageStateListener;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isBusy() {
        return this.busy;
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onPageKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onPageConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onPageCreate() {
        if (pageStateListener != null) {
            pageStateListener.onLoadPage();
        }
    }

    /**
     * The listener is told first, then the stat manager, so the stat start is logged only when a
     * page name is set, with whatever id is current (empty by default).
     */
    @Override
    public void onPageStart() {
        if (pageStateListener != null) {
            pageStateListener.onIntoPage();
        }
        if (!TextUtils.isEmpty(statPage)) {
            Log.i(TAG, "StatPageManager.onPageStart mStatPage="+statPage +"mStatPageId="+statPageId);
            StatPageManager.onPageStart(statPage, statPageId);
        }
    }

    /**
     * Mirrors onPageStart and also passes getActivity(), so the stat end call gets the host
     * activity when one was set, or the construction context otherwise.
     */
    @Override
    public void onPageEnd() {
        if (pageStateListener != null) {
            pageStateListener.onLeavePage();
        }
        if (!TextUtils.isEmpty(statPage)) {
            Log.i(TAG, "StatPageManager.onPageEnd mStatPage="+statPage +"mStatPageId="+statPageId);
            StatPageManager.onPageEnd(getActivity(), statPage, statPageId);
        }
    }

    @Override
    public void onPageDestroy() {
        if (pageStateListener != null) {
            pageStateListener.onDestroyPage();
        }
    }

    @Override
    public void onPageRelease() {
        if (pageStateListener != null) {
            pageStateListener.onRemovePage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Returns a Context rather than an Activity: the host activity if set, else the context the
     * page was built with, which may not be an Activity.
     */
    public Context getActivity() {
        if (this.hostActivity == null) {
            return this.context;
        } else {
            return this.hostActivity;
        }
    }

    /**
     * Returns the host activity if one was set, otherwise the context when it is an Activity.
     *
     * @return the host activity, or null if there is none
     */
    public Activity getHostActivty() {
        if (this.hostActivity != null) {
            return this.hostActivity;
        }
        // Falls back to the construction context only when it really is an Activity, so callers
        // get null rather than a wrong cast.
        if (this.context instanceof Activity) {
            return (Activity) this.context;
        }
        return null;
    }

    public void setHostActivty(Activity hostActivty) {
        this.hostActivity = hostActivty;
    }

    /*
     * 设置StatPage 供统计用
     */
    public void setStatPage(String mStatPage) {
        this.statPage = mStatPage;
    }

    /*
     * 设置StatPage和id 供统计用
     */
    public void setStatPageInfo(String mStatPage,String pageId) {
        // Sets both values together so a following onPageStart reports the matching name and id.
        this.statPage = mStatPage;
        this.statPageId = pageId;
    }

    /*
     * 设置PageId 供统计用
     */
    public void setStatPageId(String pageId) {
        this.statPageId = pageId;
    }

    public String getStatPage() {
        return this.statPage;
    }

    public String getStatPageId() {
        return this.statPageId;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }
}
