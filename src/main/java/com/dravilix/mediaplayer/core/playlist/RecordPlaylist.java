/*
 * Keeps one lazily created, process-wide map from a string key (passed in as refUrl) to MediaItem,
 * in insertion order via LinkedHashMap. It also remembers a first item separately from the map.
 * releaseInstance empties the map and drops the instance, so the next getInstance starts from an
 * empty list.
 */
package com.dravilix.mediaplayer.core.playlist;

import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.mediaplayer.util.Logger;

import java.util.LinkedHashMap;

public class RecordPlaylist extends LinkedHashMap<String, MediaItem> implements Playlist
{
    static private final String TAG = "RecordPlaylist";

    private static RecordPlaylist mInstance = null;

    private MediaItem mFirstMediaItem = null;

    public static RecordPlaylist getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new RecordPlaylist();
        }
        return mInstance;
    }

    public static void releaseInstance()
    {
        if (mInstance != null)
        {
            mInstance.clearList();
        }
        mInstance = null;
    }

    /**
     * Keeps the first non-null item given since creation or the last clearList. Passing null
     * leaves the slot open for a later call.
     */
    public void setFirstItemIfNull(MediaItem mediaItem)
    {
        if (mFirstMediaItem == null)
        {
            mFirstMediaItem = mediaItem;
        }
    }

    public void addItemByKey(String refUrl, MediaItem item)
    {
        if (refUrl == null || item == null)
        {
            Logger.error(TAG, "addItem>>>fail, key=" + refUrl + ",item=" + item);
            return;
        }
        // put replaces any item already stored under the same key, and LinkedHashMap keeps that
        // key in its original position.
        put(refUrl, item);
    }

    public MediaItem getItemByKey(String key)
    {
        // A null key returns null without a lookup; addItemByKey never stores under a null key.
        if (key != null)
        {
            return get(key);
        }
        return null;
    }

    @Override
    public void clearList()
    {
        // The first item is reset along with the map, so setFirstItemIfNull can set it again.
        mFirstMediaItem = null;
        clear();
    }

    /**
     * @return the mFirstMediaItem
     */
    public MediaItem getFirstMediaItem()
    {
        return mFirstMediaItem;
    }

}
