/*
 * Implemented by the chat screen. refreshMessage carries a success flag, a list that may be null,
 * and whether it answers the first request of the room.
 */
package com.dravilix.topvideo.core.live;

import android.support.annotation.Nullable;

import com.dravilix.topvideo.core.live.model.LiveMessage;

import java.util.List;

/**
 * Chat room messages from {@link LiveChatPresenter}: new messages to append, a loaded history
 * page to prepend (oldest first), and a reconnect after which the room is reloaded.
 */
public interface LiveMessageListener {
    void receiveMessage(List<LiveMessage> liveMessages);

    void refreshMessage(boolean success, @Nullable List<LiveMessage> messages, boolean firstRequest);

    void reConnectSuccess();
}
