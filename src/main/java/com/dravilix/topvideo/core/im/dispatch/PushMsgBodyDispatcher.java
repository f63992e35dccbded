/*
 * Handles push-notification bodies that Jackson parses from the "data" JSON object. For each batch
 * it collects the non-null bodies. While showNotification is true, it may show one system
 * notification and reports every body to the stat events; while it is false, it only reports them
 * all as not shown. Each report carries the body id, the message type as a string, 1 for shown or
 * 2 for not shown, and a receive time in seconds.
 */
package com.dravilix.topvideo.core.im.dispatch;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.core.im.data.MessageData;
import com.dravilix.topvideo.core.im.data.PushMsgBody;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.utils.NotificationUtil;

import java.util.ArrayList;
import java.util.List;

public class PushMsgBodyDispatcher extends AbsBodyDispatcher<PushMsgBody> {
	
	private static final String TAG4 = "PushMsgBodyDispatcher";

	public PushMsgBodyDispatcher(Context context) {
		super(context);
	}

	@Override
	public void onMessagesReceived(int messageId, List<MessageData<PushMsgBody>> msgData) {
		List<PushMsgBody> bodies = new ArrayList<PushMsgBody>();
		for (MessageData<PushMsgBody> data : msgData) {
			if (data.body != null) {
				bodies.add(data.body);
			}
		}
		if (!bodies.isEmpty()) {
			handlePushBodies(messageId, bodies);
		}
	}

	@Override
	public String getName() {
		return "data";
	}
	
	private void handlePushBodies(int messageId, List<PushMsgBody> bodies) {
		// This is seconds since the epoch, and the same time is used for every body of the batch.
		long receiveTime = System.currentTimeMillis() / 1000;
		Log.i(TAG4, "bodies:" + bodies);
		Log.i(TAG4, "showNotification:" + showNotification);
		if (showNotification) {
			for (int i = 0; i < bodies.size(); ++i) {
				PushMsgBody pushBody = bodies.get(i);
				Log.i(TAG4, "nBody:" + pushBody);
				// only the last body of the batch, and only with a url, is shown as a notification
				if (!(i < bodies.size() - 1) && !TextUtils.isEmpty(pushBody.url)) {
					reportReceiveStat(pushBody.id, messageId, true, receiveTime);
					
					NotificationUtil.NotificationBuilder builder = new NotificationUtil.NotificationBuilder();
					// The video picture is preferred over the sender's head icon; with neither, no
					// image url is set.
					if (pushBody.video != null && !TextUtils.isEmpty(pushBody.video.pic)) {
						builder.setImageUrl(pushBody.video.pic);
					} else if (pushBody.from != null && !TextUtils.isEmpty(pushBody.from.headIcon)) {
						builder.setImageUrl(pushBody.from.headIcon);
					}
					// The notification id is the message type, so notifications of the same type
					// share an id.
					builder.setNotificationId(messageId);
					builder.setTitle(pushBody.title);
					builder.setContent(pushBody.content);
					builder.setActionType(1);
					
					// The intent carries the body id, the type and the url as extras for whatever
					// handles this action.
					Intent intent = new Intent("com.dravilix.topvideo.MESSAGE_NOTIFICATION");
					intent.putExtra("message_id", pushBody.id);
					intent.putExtra("message_type", messageId);
					intent.putExtra("message_url", pushBody.url);
					NotificationUtil.showNotification(context, intent, builder);
					
				} else {
					reportReceiveStat(pushBody.id, messageId, false, receiveTime);
				}
			}
		} else {
			reportReceived(messageId, bodies, false, receiveTime);
		}
	}

	private void reportReceived(int messageId, List<PushMsgBody> bodies, boolean showed, long receiveTime) {
		if (bodies == null || bodies.isEmpty()) {
			return;
		}
		for (PushMsgBody body : bodies) {
			reportReceiveStat(body.id, messageId, showed, receiveTime);
		}
	}

	private void reportReceiveStat(String id, int messageId, boolean showed, long receiveTime) {
		Log.i(TAG4, "statReceiveMessage id:" + id + ", type:" + messageId);
		StatEventFactory.triggerMsgReceiveEvent(context, id, String.valueOf(messageId), 
				showed ? 1 : 2, receiveTime);
	}

	public PushMsgBody parsePushBody(int messageId, String body) {
		Log.i(TAG4, "parseBody body:" + body);
		return JacksonUtils.shareJacksonUtils().parseJson2Obj(body, PushMsgBody.class);
	}

	@Override
	public PushMsgBody buildBody(int messageId, String json) {
		return parsePushBody(messageId, json);
	}

}
