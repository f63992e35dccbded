/*
 * Keeps a process-wide record of the app's activities. BaseActivity adds each one on creation,
 * removes it on destruction and marks it current on every resume. The list holds strong references
 * in creation order, so its last entry is always the newest. The current activity is held weakly
 * and falls back to that last entry. Every method locks on the single instance, so lifecycle
 * callbacks and readers on other threads see one consistent state.
 */
package com.dravilix.base.activity;

import android.app.Activity;

import com.dravilix.base.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the app's living activities (those built on {@link BaseActivity}), the one in front,
 * and the time the app was entered, i.e. when the first activity of an empty stack was created.
 */
public class ActivityStackManager {

    private static final String TAG = "ActivityStackManager";

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static ActivityStackManager sInstance;

    private final List<Activity> activities = new ArrayList<Activity>();

    private WeakReference<Activity> currentActivity;

    private long enterTime = 0;

    public static synchronized ActivityStackManager getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityStackManager();
        }
        return sInstance;
    }

    public synchronized void addActivity(Activity activity) {
        // Only the step from an empty list to one entry stamps the time, so it restarts when the
        // app comes back after all activities were destroyed or released.
        if (activities.isEmpty()) {
            enterTime = System.currentTimeMillis();
        }
        activities.add(activity);
        Log.d(TAG, "addActivity " + activity + " count: " + activities.size());
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
        // Checked after the removal, so when the weak reference is already cleared this compares
        // against the new top of the list and leaves the field alone.
        if (getCurrentActivity() == activity) {
            currentActivity = null;
        }
        Log.d(TAG, "removeActivity " + activity + " count: " + activities.size());
    }

    public synchronized void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
    }

    /**
     * @return the last resumed activity, else the top of the stack, else null.
     */
    public synchronized Activity getCurrentActivity() {
        Activity activity = currentActivity != null ? currentActivity.get() : null;
        if (activity == null && !activities.isEmpty()) {
            activity = activities.get(activities.size() - 1);
        }
        return activity;
    }

    public synchronized int getActivityCount() {
        return activities.size();
    }

    public synchronized long getEnterTime() {
        return enterTime;
    }

    /**
     * Drops every reference to activities; called once the last one is gone.
     */
    public synchronized void release() {
        activities.clear();
        currentActivity = null;
    }
}
