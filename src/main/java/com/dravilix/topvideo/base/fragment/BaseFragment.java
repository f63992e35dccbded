/*
 * Tracks when a fragment is shown to the user and reports page start, page end and stay time to
 * analytics, the same way as the activity tracker. A fragment that implements
 * PageVisibilityListener owns its visibility: it appears on onResume only with a pending show or
 * auto tracking, and otherwise through onBecomeVisible or onAppear. Other fragments appear on each
 * onResume and pass show and hide events to the listener set with setVisibilityListener. Show
 * requests made before the first onResume are held in pendingAppear.
 */
package com.dravilix.topvideo.base.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.dravilix.base.fragment.BaseKeyEventFragment;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.base.listener.PageVisibilityListener;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.stat.StatPageManager;

import java.util.Arrays;

@SuppressLint("ValidFragment")
public class BaseFragment extends BaseKeyEventFragment {

    private static final String TAG = "BaseFragment";

    private String trackId = null;

    private String statPageName = null;

    private String pageName;

    private String pageParam;
    /**
     * Wall-clock milliseconds of the last appear; reset to 0 once its stay time is sent.
     */
    private long appearTime = 0;

    private PageVisibilityListener visibilityListener;

    /**
     * Records a show request made before onResume, or a page hidden by onPause, so onResume can show it again.
     */
    private boolean pendingAppear = false;

    /**
     * Set on the first onResume and never cleared, so from then on show requests act at once
     * instead of waiting.
     */
    private boolean isCreated = false;

    private boolean isAppeared = false;

    /**
     * Off by default, so an owner fragment is only shown on onResume when a show is pending.
     */
    private boolean isAutoTrack = false;

    private ActivityCompat.OnRequestPermissionsResultCallback permissionCallback;

    /**
     * The framework re-creates fragments through this no-argument constructor.
     */
    public BaseFragment() {
    }

    /**
     * A non-default constructor, hence the ValidFragment suppression on the class.
     */
    public BaseFragment(String trackId) {
        this();
        this.trackId = trackId;
    }

    @Override
    public void onResume() {
        super.onResume();
        isCreated = true;
        // Non-owners always show on onResume; owners only if a show was pending or auto tracking is on.
        if (!isVisibilityOwner() || pendingAppear || isAutoTrack) {
            onAppear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A non-owner hides on each pause; an owner hides only if it is shown, and onDisappear
        // ignores a page that is already hidden.
        if (!isVisibilityOwner() || isAppeared) {
            // Remembers the page was visible so the next onResume restores it.
            if (isAppeared) {
                pendingAppear = true;
            }

            onDisappear();
        }
    }

    /**
     * Before onResume the request is only stored; onResume fulfils it later.
     */
    public void onBecomeVisible() {
        if (!isCreated) {
            pendingAppear = true;
        } else {
            onAppear();
        }
    }

    /**
     * A fragment that itself implements PageVisibilityListener is the owner; for an owner the
     * visibility listener is never called.
     */
    private boolean isVisibilityOwner() {
        return this instanceof PageVisibilityListener;
    }

    public void setStatPageName(String name) {
        statPageName = name;
    }

    public void setTrackId(String id) {
        trackId = id;
    }

    public void setPageInfo(String pageName, String pageParam) {
        this.pageName = pageName;
        this.pageParam = pageParam;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageName() {
        return pageName;
    }

    public String getPageParam() {
        return pageParam;
    }

    public void setAutoTrack(boolean auto) {
        isAutoTrack = auto;
    }

    /**
     * Only used when this fragment is not itself a PageVisibilityListener.
     */
    public void setVisibilityListener(PageVisibilityListener listener) {
        visibilityListener = listener;
    }

    /**
     * Does nothing if already shown; before onResume it only marks the show as pending.
     */
    public void onAppear() {
        if (!isAppeared) {
            if (!isCreated) {
                pendingAppear = true;
            } else {
                Log.i(TAG, getClass() + " onAppear.");
                isAppeared = true;
                // Consumes the pending request; onPause sets it again if the page is still shown
                // when paused.
                pendingAppear = false;
                appearTime = System.currentTimeMillis();
                if (!TextUtils.isEmpty(statPageName)) {
                    Log.i(TAG, "StatService.onPageStart " + statPageName);
                    StatService.onPageStart(getActivity(), statPageName);
                }

                if (!TextUtils.isEmpty(pageName)) {
                    Log.i(TAG, "StatPageManager.onPageStart " + pageName);
                    StatPageManager.onPageStart(pageName, pageParam);
                }

                // The listener is told after the stat calls here, but before them in onDisappear.
                if (visibilityListener != null && !isVisibilityOwner()) {
                    visibilityListener.onAppear();
                }
            }
        }

    }

    public void onDisappear() {
        if (isAppeared) {
            Log.i(TAG, getClass() + " onDisAppear.");
            isAppeared = false;
            if (visibilityListener != null && !isVisibilityOwner()) {
                visibilityListener.onDisappear();
            }

            if (!TextUtils.isEmpty(statPageName)) {
                Log.i(TAG, "StatService.onPageEnd " + statPageName);
                StatService.onPageEnd(getActivity(), statPageName);
            }

            if (!TextUtils.isEmpty(pageName)) {
                Log.i(TAG, "StatPageManager.onPageEnd " + pageName);
                StatPageManager.onPageEnd(getActivity(), pageName, pageParam);
            }

            // Follows the same once-per-appearance rule as the activity: 125400 ms at appear and
            // 3000 ms on screen send 125 seconds and 3000 ms. The fragment must be attached, since
            // the context comes from getActivity().
            if (!TextUtils.isEmpty(trackId) && appearTime > 0) {
                long staytime = System.currentTimeMillis() - appearTime;
                StatEventFactory.triggerRetainTimeEnd(getActivity().getApplicationContext(), trackId, appearTime / 1000, staytime);
                Log.i(TAG, "trigger retain time[trackId:" + trackId + ", appearTime:" + appearTime / 1000 + ", staytime:" + staytime + "]");
                appearTime = 0;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionsResult requestCode:" + requestCode + ", permissions:"
                + Arrays.asList(permissions) + ", grantResults:" + Arrays.asList(grantResults));
        // Passed on after the base handling and the log; null means no forwarding.
        if (permissionCallback != null) {
            permissionCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void setPermissionCallback(ActivityCompat.OnRequestPermissionsResultCallback callback) {
        permissionCallback = callback;
    }

    public ActivityCompat.OnRequestPermissionsResultCallback getPermissionCallback() {
        return permissionCallback;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }
}
