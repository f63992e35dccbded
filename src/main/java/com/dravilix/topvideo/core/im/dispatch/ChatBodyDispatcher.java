/*
 * Chat-type dispatcher that turns the JSON object found under the "chat" key into a ChatBody
 * through ChatMessageParser. Its own onMessagesReceived hook does nothing, so delivery goes
 * through the base class receivers.
 */
package com.dravilix.topvideo.core.im.dispatch;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.im.data.MessageData;
import com.dravilix.topvideo.core.im.parser.ChatMessageParser;
import com.dravilix.topvideo.core.im.protocol.ChatBody;

import java.util.List;

public class ChatBodyDispatcher extends AbsBodyDispatcher<com.dravilix.topvideo.core.im.protocol.ChatBody> {

	public ChatBodyDispatcher(Context context) {
		super(context);
	}

	@Override
	public void onMessagesReceived(int messageId, List<MessageData<com.dravilix.topvideo.core.im.protocol.ChatBody>> msgData) {
	}

	@Override
	public String getName() {
		return "chat";
	}

	/**
	 * messageId is not used, so the result depends only on the body string.
	 */
	public ChatBody parseChatBody(int messageId, String body) {
		Log.i(TAG, "parseBody body:" + body);
		return ChatMessageParser.parseChatBody(body);
	}

	/**
	 * This reflects the last value passed to setShowNotification and defaults to true.
	 */
	public boolean isShowNotification() {
		return showNotification;
	}

	@Override
	public ChatBody buildBody(int messageId, String json) {
		// This is the entry point that PushMessageHandler calls for each chat message.
		return parseChatBody(messageId, json);
	}

}
