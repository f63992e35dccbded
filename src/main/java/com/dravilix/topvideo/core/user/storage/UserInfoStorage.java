package com.dravilix.topvideo.core.user.storage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * In-memory store of the current run: unsent input text by cache key and the ids of comments
 * the user has commented on.
 */
public class UserInfoStorage {
    private static UserInfoStorage instance;

    private final Map<String, String> inputCache = new HashMap<String, String>();
    private final Set<String> commentedIds = new HashSet<String>();

    public static synchronized UserInfoStorage getInstance() {
        if (instance == null) {
            instance = new UserInfoStorage();
        }
        return instance;
    }

    public synchronized String getCache(String key) {
        return inputCache.get(key);
    }

    public synchronized void addCache(String key, String content) {
        inputCache.put(key, content);
    }

    public synchronized void addCommentedId(String id) {
        if (id != null) {
            commentedIds.add(id);
        }
    }

}
