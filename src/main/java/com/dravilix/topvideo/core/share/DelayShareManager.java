/*
 * Keeps a queue of pending shares, each a key with an array of platform ids, mirrored in a
 * database through DelayShareController. Tasks arrive through archiveDelayShare or an in-app
 * broadcast, and a content observer on the delay-share table notices when a stored task becomes
 * ready, copies its share content into the in-memory task and starts sharing. Sharing runs one
 * platform at a time: each dispatched slot is overwritten with NO_PLATFORM and persisted, and the
 * listener's completion callback moves on to the next slot or task. release must be called to
 * unregister the receiver and observer and release the dispatcher.
 */
package com.dravilix.topvideo.core.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.core.share.model.ShareInfo;
import com.dravilix.topvideo.core.share.provider.DelayShareContract.DelayShareColumns;
import com.dravilix.topvideo.core.social.OauthListener;
import com.dravilix.topvideo.core.social.ShareDispatcher;
import com.dravilix.topvideo.core.social.ShareHelper;
import com.dravilix.topvideo.core.social.SharePrepareInfo;
import com.dravilix.topvideo.core.social.SocialPlatform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DelayShareManager {
    public static final String TAG = "DelayShareManager";
    private static final String ACTION_DELAY_SHARE = "com.dravilix.topvideo.DELAY_SHARE";
    private static final String EXTRA_KEY = "delay_share_key";
    private static final String EXTRA_PLATFORMS = "delay_share_platforms";
    /**
     * Marks a platform slot as already dispatched; a task whose slots all hold this value is
     * treated as finished and removed.
     */
    private static final int NO_PLATFORM = -1;
    /**
     * Set by getInstance or init and cleared by release, so a later call after release builds a
     * fresh manager.
     */
    public static DelayShareManager instance = null;

    private Context context;
    private List<ShareInfo> tasks;
    private DelayShareController controller;
    private ShareDispatcher dispatcher;
    private DelayShareReceiver shareReceiver;
    private DelayShareObserver observer;
    /**
     * True from the moment a platform share is handed to the dispatcher until the listener reports
     * completion, error or cancel; startShare refuses to begin while it is set.
     */
    private volatile boolean sharing = false;
    /**
     * When non-empty, shareNext resumes this task instead of scanning the list; removing the task
     * with this key resets it to null.
     */
    private String currentKey = null;

    private DelayShareManager(Context context) {
        Log.d(TAG, "DelayShareManager");
        this.context = context;
        tasks = Collections.synchronizedList(new ArrayList<ShareInfo>());
        controller = new DelayShareController(context);
        // The list loaded from the controller replaces the one created above; a null result
        // becomes an empty list below.
        tasks = controller.getAllTasks();
        dispatcher = new ShareDispatcher(context);
        // new Handler() binds to the Looper of the calling thread, so onChange runs on that thread
        // and the constructor needs a thread with a Looper.
        observer = new DelayShareObserver(new Handler());
        if (tasks == null) {
            tasks = new ArrayList<ShareInfo>();
        }
        registerReceiver();
        registerObserver();
    }

    public static DelayShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new DelayShareManager(context);
        }
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new DelayShareManager(context);
        }
    }

    /**
     * Tasks stay in the database after release, and the next instance reloads them in its
     * constructor.
     */
    public static void release() {
        Log.d(TAG, "release");
        if (instance != null) {
            instance.unregisterReceiver();
            instance.unregisterObserver();
            instance.releaseDispatcher();
            instance = null;
        }
    }

    private void registerObserver() {
        // Passing true also delivers changes made to row URIs below the table URI.
        context.getContentResolver().registerContentObserver(DelayShareColumns.CONTENT_URI,
                true, observer);
    }

    private void unregisterObserver() {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * The task is stored both in memory and through the controller; it is shared only after the
     * observer finds its stored row ready.
     */
    public void archiveDelayShare(Context ctx, String key, int[] platforms) {
        Log.d(TAG, "archiveDelayShare key=" + key);
        ShareInfo task = new ShareInfo();
        task.platforms = platforms;
        task.id = key;
        tasks.add(task);
        controller.addTask(task);
    }

    public void removeDelayShares(Set<String> keySet) {
        Log.d(TAG, "removeDelayShare keySet=" + keySet);
        // i steps back after each removal so the element shifted into slot i is still checked;
        // removing index 2 of 5 means the old index 3 is checked next as index 2.
        for (int i = 0; i < tasks.size(); i++) {
            ShareInfo delayTask = tasks.get(i);
            if (keySet.contains(delayTask.id)) {
                controller.removeTaskObject(delayTask);
                tasks.remove(i);
                i--;
            }
        }
        if (keySet.contains(currentKey)) {
            currentKey = null;
        }
    }

    /**
     * Removes only the first task with this key; key must be non-null because equals is called on
     * it.
     */
    public void removeDelayShare(String key) {
        Log.d(TAG, "removeDelayShare key=" + key);
        for (int i = 0; i < tasks.size(); i++) {
            ShareInfo delayTask = tasks.get(i);
            if (key.equals(delayTask.id)) {
                controller.removeTaskObject(delayTask);
                tasks.remove(i);
                break;
            }
        }
        if (key.equals(currentKey)) {
            currentKey = null;
        }
    }

    /**
     * Linear search returning the first task whose id matches, or null.
     */
    public ShareInfo findTask(String key) {
        ShareInfo task;
        for (int i = 0; i < tasks.size(); i++) {
            task = tasks.get(i);
            if (key.equals(task.id)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Requires a task with this key to exist, since task is dereferenced. Each call dispatches at
     * most one platform, the first slot not equal to NO_PLATFORM: with {3,-1,5} the first call
     * sends 3 and stores {-1,-1,5}, the next sends 5, and the third finds none, removes the task
     * and moves on.
     */
    private void startShare(String key) {
        boolean sharedTask = false;
        if (!sharing) {
            ShareInfo task = findTask(key);
            Log.d(TAG, "startShare task=" + task.toString());
            for (int i = 0; i < task.platforms.length; i++) {
                if (task.platforms[i] != DelayShareManager.NO_PLATFORM) {
                    SharePrepareInfo sharePrepareInfo = ShareHelper.createDelayTaskShareInfo(context, task);
                    shareTask(task.platforms[i], sharePrepareInfo);
                    // Clearing and persisting the slot right after dispatch keeps a manager
                    // reloaded from the store from sending the same platform again.
                    task.platforms[i] = DelayShareManager.NO_PLATFORM;
                    controller.updateTask(task);
                    sharedTask = true;
                    break;
                }
            }
            if (!sharedTask) {
                removeDelayShare(key);
                shareNext();
            }
        } else {
            Log.e(TAG, "startShare isSharing");
        }
    }

    /**
     * Either resumes currentKey or scans in list order for ready tasks; once a dispatch sets
     * sharing, the remaining startShare calls in the scan just log and return.
     */
    private void shareNext() {
        Log.d(TAG, "findNext2Share");
        if (!StringUtils.isEmpty(currentKey)) {
            startShare(currentKey);
        } else if (tasks != null) {
            for (int i = 0; tasks != null && i < tasks.size(); i++) {
                ShareInfo delayTask = tasks.get(i);
                if (delayTask.ready) {
                    startShare(delayTask.id);
                }
            }
        } else {
            tasks = new ArrayList<ShareInfo>();
        }
    }

    private void registerReceiver() {
        shareReceiver = new DelayShareReceiver();
        IntentFilter filter = new IntentFilter(DelayShareManager.ACTION_DELAY_SHARE);
        // From API 33 the receiver is not exported: only the app itself can add delay-share tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(shareReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(shareReceiver, filter);
        }
    }

    private void releaseDispatcher() {
        if (dispatcher != null) {
            dispatcher.release();
        }
    }

    private void unregisterReceiver() {
        if (shareReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; catching it lets release go on to the observer and dispatcher.
                context.unregisterReceiver(shareReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private void shareTask(int pId, SharePrepareInfo sharePrepareInfo) {
        // An unknown id yields null, so nothing is dispatched and sharing stays false.
        SocialPlatform platform = SocialPlatform.valueOf(pId);
        if (platform != null) {
            sharing = true;
            Log.i(TAG, "shareTask sharePrepareInfo:" + sharePrepareInfo);
            sharePrepareInfo.platform = platform;
            // A new listener is attached for each dispatch; its callbacks are what clear sharing.
            dispatcher.setListener(new ShareListener());
            dispatcher.share(sharePrepareInfo);
        }
    }

    private class DelayShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DelayShareManager.ACTION_DELAY_SHARE.equals(action)) {
                Bundle extras = intent.getExtras();
                // Assumes the intent carries extras; the task is added without a ready state and
                // waits for the observer like archived ones.
                String key = extras.getString(DelayShareManager.EXTRA_KEY);
                int[] platforms = extras.getIntArray(DelayShareManager.EXTRA_PLATFORMS);
                ShareInfo task = new ShareInfo();
                task.platforms = platforms;
                task.id = key;
                tasks.add(task);
                controller.addTask(task);
                Log.d(TAG, "archiveDelayShare key=" + key + " paltforms=" + platforms);
            }
        }
    }

    private class DelayShareObserver extends ContentObserver {

        public DelayShareObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d(TAG, "DelayShareObserver onChange");
            // The whole table is re-read on every change notification and matched to in-memory
            // tasks by id.
            List<ShareInfo> dbTasks = controller.getAllTasks();
            for (int i = 0; dbTasks != null && i < dbTasks.size(); i++) {
                ShareInfo dbTask = dbTasks.get(i);
                if (dbTask.ready) {
                    for (int j = 0; tasks != null && j < tasks.size(); j++) {
                        ShareInfo delayTask = tasks.get(j);
                        if (delayTask.id != null && delayTask.id.equals(dbTask.id)) {
                            // Only the not-ready to ready transition copies content and calls
                            // shareNext, so repeated notifications for an already ready task do
                            // not restart it.
                            if (!delayTask.ready) {
                                delayTask.ready = true;
                                delayTask.shareImg = dbTask.shareImg;
                                delayTask.shareTitle = dbTask.shareTitle;
                                delayTask.shareUrl = dbTask.shareUrl;
                                delayTask.md = dbTask.md;
                                shareNext();
                                Log.d(TAG, "DelayShareObserver delayShareTask=" + delayTask.toString());
                            }
                        }
                    }
                }
            }
        }
    }

    private class ShareListener implements OauthListener {
        @Override
        public void onCompleted(int action, SocialPlatform platform, HashMap<String, Object> userData) {
            Log.d(TAG, "onCompleted action: " + action + " platform: " + platform + " map: " + userData);
            // sharing must be cleared before shareNext, otherwise startShare would refuse the next
            // slot.
            sharing = false;
            shareNext();
        }

        @Override
        public void onError(int action, SocialPlatform platform, int error) {
            Log.d(TAG, "onError action: " + action + " platform: " + platform);
            // On error the current task is dropped rather than retried, and no next share is
            // started from here.
            sharing = false;
            if (!StringUtils.isEmpty(currentKey)) {
                removeDelayShare(currentKey);
            }
        }

        @Override
        public void onCancel(int action, SocialPlatform platform) {
            Log.d(TAG, "onCancel action: " + action + " platform: " + platform);
            // Cancel is handled like an error: the current task is dropped and the queue waits for
            // the next trigger.
            sharing = false;
            if (!StringUtils.isEmpty(currentKey)) {
                removeDelayShare(currentKey);
            }
        }
    }
}
