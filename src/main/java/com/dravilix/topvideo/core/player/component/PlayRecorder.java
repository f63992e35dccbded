/*
 * Remembers resume positions for videos in a process-wide singleton, keyed by the bean's md field.
 * The positions are held in an in-memory map, so they last only as long as that map. Play history
 * is not stored here but forwarded to UserPlayHistoryController.
 */
package com.dravilix.topvideo.core.player.component;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.player.VideoPlayBean;
import com.dravilix.topvideo.core.user.UserPlayHistoryController;

import java.util.HashMap;

/**
 * @describe 视频播放位置记录
 */
public class PlayRecorder implements PlayRecord {
    private static final String TAG = "PlayRecorder";
    private static PlayRecorder INSTANCE;

    private Context context;
    private HashMap<String, Integer> records;

    private PlayRecorder(Context context) {
        // The application context keeps the singleton from holding on to an Activity.
        this.context = context.getApplicationContext();
        records = new HashMap<String, Integer>();
    }

    public static PlayRecorder getInstance(Context context) {
        // Lazy creation, so the context passed by the first caller is the one kept.
        if (INSTANCE == null) {
            INSTANCE = new PlayRecorder(context);
        }
        return INSTANCE;
    }

    public static void release() {
        INSTANCE = null;
        if (INSTANCE != null) {
            INSTANCE.releaseResources();
        }
    }

    private void releaseResources() {
        records.clear();
        records = null;
        context = null;
    }

    @Override
    public int queryLastPlayPos(VideoPlayBean playBean) {
        final String key = playBean != null ? playBean.md : null;
        // A null bean, a null md, an unknown key or a released map all yield 0, meaning playback
        // starts from the beginning.
        int playPos = 0;
        if (key != null && records != null) {
            final Integer val = records.get(key);
            if (val != null) {
                playPos = val;
            }
        }
        Log.d(TAG, "queryLastPlayPos key: " + key + " playPos: " + playPos);
        return playPos;
    }

    @Override
    public void savePlayPos(VideoPlayBean playBean, int playPos) {
        final String key = playBean != null ? playBean.md : null;
        Log.d(TAG, "savePlayPos key: " + key + " playPos: " + playPos);
        if (key != null && records != null) {
            // A later save for the same md overwrites the earlier position.
            records.put(key, playPos);
        }
    }

    @Override
    public void savePlayHistory(VideoPlayBean playBean) {
        Log.d(TAG, "savePlayHistory playBean: " + playBean);
        if (playBean != null) {
            UserPlayHistoryController.getInstance(context).addPlayHistory(playBean);
        }
    }
}
