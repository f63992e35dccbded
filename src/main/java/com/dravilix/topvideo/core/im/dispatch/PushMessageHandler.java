/*
 * Handles a pushed protobuf batch. The JSON text of each PushMessage is read for an integer
 * "type", which picks a dispatcher by id range, and the object under that dispatcher's getName key
 * is parsed into a body. Bodies are grouped per type in a SparseArray together with ProtocolData
 * taken from the protobuf fields. Each group goes to its dispatcher's onMessagesLoaded only after
 * the whole batch has been parsed. onStart releases the DispatcherManager, so each start discards
 * the dispatchers and their registered receivers.
 */
package com.dravilix.topvideo.core.im.dispatch;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dravilix.base.utils.Log;
import com.dravilix.probuf.Message;
import com.dravilix.rpc.model.RpcControllerState;
import com.dravilix.topvideo.core.im.callback.ImCallback;
import com.dravilix.topvideo.core.im.callback.ProtoCallback;
import com.dravilix.topvideo.core.im.data.MessageData;
import com.dravilix.topvideo.core.im.parser.ChatStringUtils;
import com.dravilix.topvideo.core.im.protocol.BaseBody;
import com.dravilix.topvideo.core.im.protocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PushMessageHandler implements ProtoCallback<Message.PushMessageRequest> {
	
	private static final String TAG = PushMessageHandler.class.getSimpleName();
	
	private Context context;
	
	public PushMessageHandler(Context context) {
		this.context = context.getApplicationContext();
	}
	
	@Override
	public void onResponse(int msg, RpcControllerState controller, Message.PushMessageRequest request) {
		List<Message.PushMessageRequest.PushMessage> messageListList = request.getMessageListList();
		if (messageListList == null || messageListList.isEmpty()) {
			return;
		}
				
		try {
			List<Message.PushMessageRequest.PushMessage> message_list = request.getMessageListList();
			
			SparseArray<List<MessageData<? extends BaseBody>>> msgData
					= new SparseArray<List<MessageData<? extends BaseBody>>>();
			Log.i(TAG, "message_list:" + message_list);
			
			for (Message.PushMessageRequest.PushMessage pushMessage: message_list) {
				
				ProtocolData protocolData = null;
				
				// A message without an id is still dispatched, but with null protocolData.
				if (pushMessage.hasMessageid()) {
					protocolData = new ProtocolData();
					protocolData.createTime = pushMessage.getCreateTime();
					protocolData.messageid = pushMessage.getMessageid();
					protocolData.sendUserId = ChatStringUtils.normalizeIntString(pushMessage.getSendUserid());
				}
				
				JSONObject jsonObject = new JSONObject(pushMessage.getMessage());
				
				int messageId = jsonObject.getInt("type");
				ImCallback<?> dispatcher = DispatcherManager.getDispatcherByMessageId(context, messageId);
				Log.i(TAG, "type:" + messageId + ", dispatcher:" + dispatcher);
				
				BaseBody body = null;
				if (dispatcher != null) {
					String key = dispatcher.getName();
					String content = null;
					if (!TextUtils.isEmpty(key)) {
						// getJSONObject throws when the key is missing or is not an object; the
						// catch below then ends the whole batch and nothing is dispatched.
						content = jsonObject.getJSONObject(key).toString();
					}
					if (!TextUtils.isEmpty(content)) {
						body = dispatcher.buildBody(messageId, content);
					}
				}
				
				// Messages with no dispatcher, empty content or a null parse result are dropped
				// without notice.
				if (body != null) {
					List<MessageData<? extends BaseBody>> messages = msgData.get(messageId);
					if (messages == null) {
						messages = new ArrayList<MessageData<? extends BaseBody>>();
					}
					MessageData<BaseBody> temp = new MessageData<BaseBody>();
					temp.protocolData = protocolData;
					temp.body = body;
					messages.add(temp);
					msgData.put(messageId, messages);
				}
			}
			Log.i(TAG, "msgData:" + msgData);
			if (msgData.size() > 0) {
				// SparseArray keeps its keys sorted, so groups go out in ascending type order
				// rather than arrival order; within a type, arrival order is kept.
				for (int i = 0; i < msgData.size(); ++i) {
					int type = msgData.keyAt(i);
					List<MessageData<? extends BaseBody>> data = msgData.valueAt(i);
					ImCallback<?> dispatcher = DispatcherManager.getDispatcherByMessageId(context, type);
					if (dispatcher != null) {
						// The raw List cast bridges the wildcard list to the dispatcher's own body
						// type. It relies on each body having been built by the same dispatcher's
						// buildBody.
						dispatcher.onMessagesLoaded(type, (List)data);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStart() {
		DispatcherManager.release();
	}


}
