/*
 * Reports page start, page end and time on page for an activity to analytics, and tells
 * ActivityLifecycleTracker about each lifecycle step. onResume and onPause drive trackAppear and
 * trackDisappear, which callers may also invoke directly; isAppeared keeps each start paired with
 * one end. Page start and end go to StatService under statPageName and to StatPageManager under
 * pageName, each only when that name is non-empty, while stay time needs a trackId. Results of
 * permission requests are passed on to one optional callback.
 */
package com.dravilix.topvideo.base.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.dravilix.base.activity.BaseActivity;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.base.ActivityLifecycleTracker;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.core.stat.StatPageManager;

public class BaseTrackActivity extends BaseActivity {

    private static final String TAG = "BaseTrackActivity";

    /**
     * Wall-clock milliseconds of the last appear; 0 means no stay time is pending.
     */
    private long appearTime = 0;

    /**
     * When empty, trackDisappear sends no stay time.
     */
    private String trackId = null;

    private String statPageName = null;

    private String pageName;

    private String pageParam;

    private boolean isAppeared = false;

    /**
     * When true, onResume starts tracking; a direct trackDisappear while resumed clears it until
     * the next onPause sets it back.
     */
    private boolean isAutoTrack = true;

    /**
     * True between onPause and onResume; tells trackDisappear whether onPause called it or a
     * caller did directly.
     */
    private boolean isPaused = false;

    // 权限的回调
    private ActivityCompat.OnRequestPermissionsResultCallback permissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate." + this);
        // The tracker sees the activity before the base onCreate runs.
        ActivityLifecycleTracker.getInstance().onActivityCreated(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume " + this);

        super.onResume();

        isPaused = false;
        if (isAutoTrack) {
            trackAppear();
        }

        ActivityLifecycleTracker.getInstance().onActivityResumed(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i(TAG, "onAttachedToWindow " + this);
        ActivityLifecycleTracker.getInstance().onActivityAttached(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.i(TAG, "onDetachedFromWindow " + this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.i(TAG, "onPause." + this);
        isPaused = true;
        // Ends the page if auto tracking is on or a direct trackAppear started it; trackDisappear
        // does nothing when the page is not appeared.
        if (isAutoTrack || isAppeared) {
            trackDisappear();
        }
        if (!isAutoTrack) { // 保证设置了isAutoTrack=false时
            isAutoTrack = true; // 下次进入就能正确的自动统计了
        }

        ActivityLifecycleTracker.getInstance().onActivityPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.i(TAG, "onStop." + this);
        ActivityLifecycleTracker.getInstance().onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        Log.i(TAG, "onUserLeaveHint this:" + this);
        ActivityLifecycleTracker.getInstance().onUserLeaveHint(this);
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

    /**
     * Does nothing while already appeared, so repeated calls start the page once.
     */
    public void trackAppear() {
        Log.i(TAG, "onAppear this:" + this + " isAppear: " + isAppeared + " isPause: " + isPaused
                + " isAuto: " + isAutoTrack);
        if (!isAppeared) {
            appearTime = System.currentTimeMillis();
            isAppeared = true;
            if (!TextUtils.isEmpty(statPageName)) {
                Log.i(TAG, "StatService.onPageStart " + statPageName);
                StatService.onPageStart(this, statPageName);
            }

            if (!TextUtils.isEmpty(pageName)) {
                Log.i(TAG, "StatPageManager.onPageStart " + pageName);
                StatPageManager.onPageStart(pageName, pageParam);
            }
            Log.i(TAG, getClass() + " onAppear.");

        }
    }

    public void trackDisappear() {
        Log.i(TAG, "onDisAppear this:" + this + " isAppear: " + isAppeared + " isPause: " + isPaused
                + " isAuto: " + isAutoTrack);
        if (isAppeared) {
            isAppeared = false;

            // A direct call while the activity is running turns auto tracking off; onPause turns
            // it back on, so the next onResume starts the page again.
            if (!isPaused) {
                isAutoTrack = false;
            }

            if (!TextUtils.isEmpty(statPageName)) {
                Log.i(TAG, "StatService.onPageEnd " + statPageName);
                StatService.onPageEnd(this, statPageName);
            }

            if (!TextUtils.isEmpty(pageName)) {
                Log.i(TAG, "StatPageManager.onPageEnd " + pageName);
                StatPageManager.onPageEnd(getApplicationContext(), pageName, pageParam);
            }

            // Stay time is sent once per appearance because appearTime is reset to 0 afterwards.
            // For example, an appearTime of 125400 ms and a disappear 3000 ms later send 125
            // seconds as the start and 3000 ms as the stay.
            if (!TextUtils.isEmpty(trackId) && appearTime > 0) {
                long staytime = System.currentTimeMillis() - appearTime;
                StatEventFactory.triggerRetainTimeEnd(getApplicationContext(), trackId, appearTime / 1000, staytime);
                Log.i(TAG, "trigger retain time[trackId:" + trackId + ", appearTime:" + appearTime / 1000 + ", staytime:" + staytime + "]");
                appearTime = 0;
            }
        }
    }

    @Override
    public void finish() {
        ActivityLifecycleTracker.getInstance().onActivityFinished(this);

        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "onDestroy this:" + this);
        ActivityLifecycleTracker.getInstance().onActivityDestroyed(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after the framework handling; only the last callback set receives results, and
        // none does if it is null.
        if (permissionCallback != null) {
            permissionCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Replaces any earlier callback; null turns forwarding off.
     */
    public void setPermissionCallback(ActivityCompat.OnRequestPermissionsResultCallback callback) {
        permissionCallback = callback;
    }

    public ActivityCompat.OnRequestPermissionsResultCallback getPermissionCallback() {
        return permissionCallback;
    }
}
