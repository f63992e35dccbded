/*
 * Holder for a live screen's chat presenter and latest live detail, set separately and in any
 * order. Each setter overwrites the previous value, null included, and setLiveDetail also logs the
 * detail under TAG.
 */
package com.dravilix.topvideo.core.player.source;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.live.LiveChatPresenter;
import com.dravilix.topvideo.core.live.model.LiveDetailModel;

/**
 * What the player of a live screen shows besides the video: the live detail and the chat room of
 * the live, handed over by the screen.
 */
public class LivePlayerInfoSource {
    private static final String TAG = "LivePlayerInfoSource";

    private Context context;
    private LiveChatPresenter chatPresenter;
    private LiveDetailModel liveDetail;

    public LivePlayerInfoSource(Context context) {
        this.context = context;
    }

    public void setChatPresenter(LiveChatPresenter chatPresenter) {
        this.chatPresenter = chatPresenter;
    }

    public void setLiveDetail(LiveDetailModel liveDetail) {
        Log.d(TAG, "setLiveDetail " + liveDetail);
        this.liveDetail = liveDetail;
    }
}
