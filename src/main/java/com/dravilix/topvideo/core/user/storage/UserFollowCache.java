/*
 * Keeps a process-wide, in-memory map from user id to a followByMe flag and tells listeners bound
 * to a user id when that flag is updated. updateFollow wraps the id and flag in a BaseUserData,
 * and notifyFollowChange stores it through the synchronized updateCache. It then posts
 * onFollowChanged through ThreadUtils.post to each listener registered for that id.
 * queryFollowState reads only this map, so it has no answer for an id until an update for it has
 * been made.
 */
package com.dravilix.topvideo.core.user.storage;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.user.model.BaseUserData;
import com.dravilix.topvideo.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserFollowCache {
    private static final String TAG = "UserFollowCache";
    private static final int MAX_CACHE_SIZE = 1000;
    private List<FollowListener> listeners = new ArrayList<FollowListener>();
    /**
     * Values are copies owned by the map: updateCache builds its own BaseUserData, so listeners
     * receive a different object than the one stored here.
     */
    private Map<String, BaseUserData> cache = new ArrayMap<String, BaseUserData>();
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile UserFollowCache sInstance;

    /**
     * Bound to one user id at construction; notifyFollowChange matches it with equals, so a
     * listener with a null id never fires.
     */
    public static abstract class FollowListener {
        private String userId;

        public FollowListener(String userId){
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }

        public abstract void onFollowChanged(BaseUserData data);
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static UserFollowCache getInstance() {
        if (sInstance == null) {
            synchronized (UserFollowCache.class) {
                if(sInstance == null) {
                    sInstance = new UserFollowCache();
                }
            }
        }
        return sInstance;
    }

    public static interface FollowCallback {

        public void onFollowState(boolean gotData, boolean followByMe);
    }

    /**
     * Answers synchronously and only on a cache hit, where gotData is always true; on a miss, an
     * empty id or a null callback nothing is called, so callers must not wait for a reply.
     */
    public void queryFollowState(String userId, FollowCallback callback) {
        if (TextUtils.isEmpty(userId) || callback == null) {
            return;
        }

        if (cache.containsKey(userId)) {
            BaseUserData data = cache.get(userId);
            callback.onFollowState(true, data.followByMe);
        }
    }

    public void updateFollow(String userId, boolean followByMe) {
        if (!TextUtils.isEmpty(userId)) {
            BaseUserData data = new BaseUserData();
            data.userId = userId;
            data.followByMe = followByMe;
            notifyFollowChange(data);
        }
    }

    private void notifyFollowChange(final BaseUserData data) {
        Log.d(TAG, "changeUserFollow()" + data);
        // Listeners hear about the change only after updateCache accepts it; their callbacks are
        // posted, so they run after this method has returned.
        if (data != null && updateCache(data) && listeners != null) {
            for (final FollowListener listener : listeners) {
                if (listener.getUserId() != null && listener.getUserId().equals(data.userId)) {
                    ThreadUtils.post(new Runnable() {

                        @Override
                        public void run() {
                            Log.d(TAG,
                                    "notifyChange userId=" + data.userId + "followByMe=" + data.followByMe);
                            listener.onFollowChanged(data);
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns true for any non-empty id while the map exists, even when the flag is unchanged, so
     * calling updateFollow("42", true) twice notifies listeners twice.
     */
    private synchronized boolean updateCache(BaseUserData data) {
        boolean result = false;
        if (data != null && !TextUtils.isEmpty(data.userId) && cache != null) {
            // An existing entry is changed in place rather than replaced.
            if (cache.containsKey(data.userId)) {
                BaseUserData old = cache.get(data.userId);
                old.followByMe = data.followByMe;
                Log.d(TAG, "has into cache just change userId=" + data.userId + "followByMe=" + data.followByMe);
            } else {
                BaseUserData newData = new BaseUserData();
                newData.followByMe = data.followByMe;
                newData.userId = data.userId;
                Log.d(TAG, "add into cache  userId=" + data.userId + "followByMe=" + data.followByMe);
                // The trim runs before the put, so the size can reach 1001. Going over the limit
                // clears only the cached entries; listeners stay registered.
                trimCacheIfFull();
                cache.put(newData.userId, newData);
            }
            result = true;
        }
        return result;
    }

    private void trimCacheIfFull() {
        if (cache != null && cache.size() > MAX_CACHE_SIZE) {
            cache.clear();
        }
    }

    /**
     * Unlike the trim path, this also drops every registered listener, so clear() and release()
     * both unregister everyone.
     */
    private void clearCache() {
        if (cache != null) {
            cache.clear();
        }

        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * contains uses equals, which FollowListener does not override here, so the same instance is
     * rejected twice but several listeners for one user id are allowed.
     */
    public boolean addListener(FollowListener listener) {
        boolean result = false;
        if (listener == null || listeners == null || listeners.contains(listener)) {
            Log.w(TAG, "listener or mListeners is null ,or has register");
        } else {
            listeners.add(listener);
            result = true;
            Log.d(TAG , "register success");
        }
        return result;
    }

    public boolean removeListener(FollowListener listener) {
        boolean result = false;
        if (listener != null && listeners != null) {
            result = listeners.remove(listener);
        } else{
            Log.d(TAG , "listener or mListeners is null");
        }
        return result;
    }

    /**
     * Nulling the static makes the next getInstance create a fresh cache; this object keeps its
     * null fields.
     */
    public void release(){
        clearCache();
        cache = null;
        listeners = null;
        sInstance = null;
    }

    public void clear() {
        clearCache();
    }
}
