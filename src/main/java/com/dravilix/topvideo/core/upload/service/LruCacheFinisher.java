/*
 * LRU cache of upload tasks, keyed by the media info's vd with taskId as the fallback, where
 * evicting a task also deletes its record from UploadStorage. cacheInfo puts the task directly
 * while there is room. At capacity it moves to a background thread, drops the entry that sorts
 * last by UploadBurstInfo's ordering and then puts the new task. deleteInfo removes a task from
 * memory at once and from storage in the background.
 */
package com.dravilix.topvideo.core.upload.service;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.utils.ThreadUtils;
import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;
import com.dravilix.topvideo.core.upload.data.UploadMediaInfo;
import com.dravilix.topvideo.core.upload.storage.UploadStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.functions.Action0;

public class LruCacheFinisher extends LruCache<String, UploadBurstInfo> {

    private static final String TAG = "LruCacheFinisher";

    private UploadStorage storage;

    /**
     * maxSize counts entries, because sizeOf is not overridden and LruCache then gives each entry
     * a size of 1.
     */
    public LruCacheFinisher(UploadStorage storage, int maxSize) {
        super(maxSize);
        this.storage = storage;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, UploadBurstInfo oldValue, UploadBurstInfo newValue) {
        // Storage is cleaned only when the cache evicts by itself. remove and put replacements
        // pass evicted as false, so evictAndCache and deleteInfo delete storage on their own.
        if (oldValue != null && evicted) {
            deleteCache(oldValue);
        }
    }

    private void deleteCache(UploadBurstInfo value) {
        boolean deleted = false;
        // Any Throwable from the cast or from storage is caught and printed, so a failed delete
        // does not break the eviction that triggered it.
        try {
            UploadMediaInfo uploadMediaInfo = (UploadMediaInfo) value.getUploadData("UPLOAD_MEDIA_INFO");
            // Deletion prefers taskId while the cache key prefers vd. For example, a task with
            // both is cached under vd but deleted by taskId.
            if (!TextUtils.isEmpty(value.taskId)) {
                deleted = storage.deleteByTaskId(value.taskId);
            } else if (uploadMediaInfo != null && !TextUtils.isEmpty(uploadMediaInfo.vd)) {
                deleted = storage.deleteByKey(uploadMediaInfo.vd);
            }
            Log.i(TAG, "delete " + deleted + ", task : " + value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private String resolveKey(UploadBurstInfo info) {
        UploadMediaInfo uploadMediaInfo = (UploadMediaInfo) info.getUploadData("UPLOAD_MEDIA_INFO");
        String key = null;
        if (uploadMediaInfo != null && !TextUtils.isEmpty(uploadMediaInfo.vd)) {
            key = uploadMediaInfo.vd;
        }
        if (TextUtils.isEmpty(key)) {
            key = info.taskId;
        }
        return key;
    }

    /**
     * Unlike resolveKey there is no taskId fallback, so media info without a vd gives null.
     */
    public String keyOf(UploadMediaInfo mediaInfo) {
        String key = null;
        if (mediaInfo != null && !TextUtils.isEmpty(mediaInfo.vd)) {
            key = mediaInfo.vd;
        }
        return key;
    }

    public void cacheInfo(final UploadBurstInfo info) {
        // At capacity the put runs later on a background thread, so a lookup right after this call
        // may not find the task yet.
        if (size() >= maxSize()) {
            ThreadUtils.runInBackground(new Action0() {
                @Override
                public void call() {
                    evictAndCache(info);
                }
            });
        } else {
            put(resolveKey(info), info);
        }
    }

    private void evictAndCache(UploadBurstInfo info) {
        String key = resolveKey(info);
        Map<String, UploadBurstInfo> maps = snapshot();
        List<Map.Entry<String, UploadBurstInfo>> infos = new ArrayList<>(maps.entrySet());
        Collections.sort(infos, new Comparator() {
            @Override
            public int compare(Object o, Object t1) {
                return compareEntries((Map.Entry<String, UploadBurstInfo>) o,
                        (Map.Entry<String, UploadBurstInfo>) t1);
            }

            public int compareEntries(Map.Entry<String, UploadBurstInfo> e1,
                                            Map.Entry<String, UploadBurstInfo> e2) {
                return e1.getValue().compareTo(e2.getValue());
            }
        });
        // The last entry after sorting is removed, so which task leaves depends on
        // UploadBurstInfo.compareTo and not on recency.
        Map.Entry<String, UploadBurstInfo> removeElement = infos.get(infos.size() - 1);
        Log.i(TAG, "removeKey : " + removeElement.getKey() + ", removeElement:" + removeElement.getValue());
        // When the new key is already cached, the removed entry's stored record is kept, and the
        // put below replaces the existing value.
        UploadBurstInfo newInfo = get(key);
        if (newInfo == null) {
            Log.i(TAG, "delete key : " + removeElement.getKey());
            deleteCache(removeElement.getValue());
        }
        remove(removeElement.getKey());
        put(key, info);
    }

    public void deleteInfo(final UploadBurstInfo info) {
        ThreadUtils.runInBackground(new Action0() {
            @Override
            public void call() {
                deleteCache(info);
            }
        });
        // remove passes evicted as false, so entryRemoved does not delete storage a second time.
        remove(resolveKey(info));
    }

    public void cacheAll(List<UploadBurstInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        Iterator<UploadBurstInfo> iter = infos.iterator();
        while (iter.hasNext()) {
            UploadBurstInfo info = iter.next();
            cacheInfo(info);
        }
    }

    public UploadBurstInfo lookupInfo(UploadBurstInfo info) {
        return get(resolveKey(info));
    }
}
