/*
 * Service-type dispatcher for ids 3001-4000 that reads the "data" JSON object. Its hook does
 * nothing, so delivery goes only through the base class receivers.
 */
package com.dravilix.topvideo.core.im.dispatch;

import android.content.Context;

import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.core.im.data.MessageData;
import com.dravilix.topvideo.core.im.protocol.ServiceMsgBody;
import com.dravilix.topvideo.core.im.protocol.data.ChatUserInfo;

import java.util.List;

public class ServiceBodyDispatcher extends AbsBodyDispatcher<ServiceMsgBody> {

	public ServiceBodyDispatcher(Context context) {
		super(context);
	}

	@Override
	public void onMessagesReceived(int messageId, List<MessageData<ServiceMsgBody>> msgData) {
	}

	@Override
	public String getName() {
		return "data";
	}

	@Override
	public ServiceMsgBody buildBody(int messageId, String json) {
		return parseServiceBody(messageId, json);
	}
	
	public ServiceMsgBody parseServiceBody(int messageId, String body) {
		ServiceMsgBody result = null;
		// Only 3001 is parsed, into ChatUserInfo, a ServiceMsgBody subtype; any other id returns
		// null, and PushMessageHandler then drops that message.
		switch (messageId) {
		case 3001:
			result = JacksonUtils.shareJacksonUtils().parseJson2Obj(body, ChatUserInfo.class);
			break;
		}
		return result;
	}

}
