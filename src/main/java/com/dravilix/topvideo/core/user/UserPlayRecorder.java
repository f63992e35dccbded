/*
 * Singleton that turns a MediaItem into a PlayHistoryModel and hands it to
 * UserPlayHistoryController; items missing md or refUrl are skipped.
 */
package com.dravilix.topvideo.core.user;

import android.content.Context;

import com.dravilix.mediaplayer.core.bean.MediaItem;
import com.dravilix.topvideo.core.user.model.PlayHistoryModel;

/**
 * Records a video that starts playing in the player views as an entry of the play history.
 */
public class UserPlayRecorder {
    private static UserPlayRecorder instance;

    private Context context;

    public static synchronized UserPlayRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new UserPlayRecorder(context.getApplicationContext());
        }
        return instance;
    }

    private UserPlayRecorder(Context context) {
        this.context = context;
    }

    /**
     * Items without md or source url are not recorded.
     */
    public void addRecord(MediaItem item) {
        if (item == null || item.md == null || item.refUrl == null) {
            return;
        }
        // A fresh model is built on each call: a duration of 95500 ms is stored as 95, and 0 or a
        // negative value as 0.
        PlayHistoryModel model = new PlayHistoryModel();
        model.md = item.md;
        // Prefers the reference title over the item's own name.
        model.name = item.refTitle != null ? item.refTitle : item.name;
        model.pic = item.imageUrl;
        model.url = item.refUrl;
        // The player keeps milliseconds, the history seconds.
        model.duration = item.duration > 0 ? item.duration / 1000 : 0;
        // Playtime is the current time in whole seconds since the epoch, cast to int.
        model.playtime = (int) (System.currentTimeMillis() / 1000);
        UserPlayHistoryController.getInstance(context).addHistory(model);
    }
}
