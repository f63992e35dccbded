/*
 * A lazily created singleton that forwards each activity lifecycle event to the matching
 * AppManager method, fetching AppManager afresh on every call. It keeps no state of its own, so
 * AppManager sees events in exactly the order activities call these methods.
 */
package com.dravilix.topvideo.base;

import android.app.Activity;

/**
 * Receives the lifecycle events of every {@link com.dravilix.topvideo.base.activity.BaseTrackActivity}
 * and reports them to {@link AppManager}, which runs the app-wide stages on them.
 */
public class ActivityLifecycleTracker {

    /**
     * Null until the first getInstance call and never reset afterwards.
     */
    private static ActivityLifecycleTracker sInstance;

    private ActivityLifecycleTracker() {
    }

    /**
     * Synchronized so that two threads calling it first at the same moment can't create two
     * instances; from then on it always returns the same object.
     */
    public static synchronized ActivityLifecycleTracker getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityLifecycleTracker();
        }
        return sInstance;
    }

    /**
     * Called before the activity's onCreate runs.
     */
    public void onActivityCreated(Activity activity) {
        AppManager.getInstance().onActivityBeforeCreate(activity);
    }

    public void onActivityResumed(Activity activity) {
        AppManager.getInstance().onActivityResume(activity);
    }

    public void onActivityAttached(Activity activity) {
        AppManager.getInstance().onActivityAttachToWindow(activity);
    }

    public void onActivityPaused(Activity activity) {
        AppManager.getInstance().onActivityPause(activity);
    }

    public void onActivityStopped(Activity activity) {
        AppManager.getInstance().onActivityStop(activity);
    }

    public void onUserLeaveHint(Activity activity) {
        AppManager.getInstance().onActivityUserLeaveHint(activity);
    }

    /**
     * Called before the activity's finish runs.
     */
    public void onActivityFinished(Activity activity) {
        AppManager.getInstance().onActivityBeforeFinish(activity);
    }

    public void onActivityDestroyed(Activity activity) {
        AppManager.getInstance().onActivityDestroy(activity);
    }
}
