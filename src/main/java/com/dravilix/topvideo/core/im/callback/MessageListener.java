/*
 * Single-method callback that takes a whole list of ChatMessage objects in one call.
 */
package com.dravilix.topvideo.core.im.callback;

import com.dravilix.topvideo.core.im.data.ChatMessage;

import java.util.List;

public interface MessageListener {
    void onMessagesReceived( List<ChatMessage> messageList );
}
