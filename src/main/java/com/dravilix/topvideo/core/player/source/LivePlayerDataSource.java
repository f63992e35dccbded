/*
 * Holds the context and the latest live detail. Each setLiveDetail call logs the detail and
 * replaces the stored one, a null included.
 */
package com.dravilix.topvideo.core.player.source;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.live.model.LiveDetailModel;

/**
 * What the player of a live screen plays: the live detail, handed over by the screen once it is
 * loaded.
 */
public class LivePlayerDataSource {
    private static final String TAG = "LivePlayerDataSource";

    private Context context;
    private LiveDetailModel liveDetail;

    public LivePlayerDataSource(Context context) {
        this.context = context;
    }

    public void setLiveDetail(LiveDetailModel liveDetail) {
        Log.d(TAG, "setLiveDetail " + liveDetail);
        this.liveDetail = liveDetail;
    }
}
