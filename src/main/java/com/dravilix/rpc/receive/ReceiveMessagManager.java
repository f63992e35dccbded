/*
 * Serves calls the server makes on the client: revcMessageFromServer picks a handler by message
 * id, 105 for heartbeat and 103 for push, and passes the result to done. It also keeps the push
 * receivers in a map from message id to a copy-on-write set, which add and remove write under the
 * map's lock. Because the sets are copy-on-write, the push handler can iterate one outside the
 * lock while receivers change.
 */
package com.dravilix.rpc.receive;

import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcController;
import com.dravilix.base.utils.Log;
import com.dravilix.probuf.Message;
import com.dravilix.probuf.MessageClientOuterClass;
import com.dravilix.rpc.api.MessageReceiver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReceiveMessagManager extends MessageClientOuterClass.MessageClient {

	private static final String TAG = "ReceiveMessagManager";
	
	/**
	 * Only the set under id 103 is ever read; sets under other ids are kept but never called.
	 */
	private Map<Integer, CopyOnWriteArraySet<MessageReceiver>> receivers = new HashMap<Integer, CopyOnWriteArraySet<MessageReceiver>>();
	
	@Override
	public void revcMessageFromServer(RpcController controller, Message.SendMessageToClientRequest request,
			RpcCallback<Message.SendMessageToServerResponse> done) {
		try {
			Message.SendMessageToServerResponse sm = null;
			int msgid = request.getMessageid();
			com.dravilix.poppy.RpcController c = (com.dravilix.poppy.RpcController) controller;
			Log.i(TAG, "Receveiver message " + request.toString());
			
			// A failed controller is only logged; done never runs, so the server gets no reply.
			if (c.failed()) {
				Log.i(TAG, "rpc failed, [seq=" + c.getSeq() + ", error_code=" + c.getErrorCode() + ", " + c.errorText() + "]");
			} else {
				switch (msgid) {
				case 105: // heartbeat
					sm = ReceiveHandlers.buildHeartbeatResponse(c, request);
					break;
				case 103: // push message
					CopyOnWriteArraySet<MessageReceiver> receiverSet = null;
					// Reads the map under its lock, as add and remove write under it.
					synchronized (receivers) {
						if (receivers.containsKey(msgid)) {
							receiverSet = receivers.get(msgid);
						}
					}
					sm = ReceiveHandlers.buildPushResponse(c, request, receiverSet);
					break;
				}
				
				Log.i(TAG, "response:" + sm);
				// Ids other than 105 and 103 leave sm null, so no reply is sent; a handler that
				// fails also returns null.
				if (sm != null) {
					done.run(sm);
				}
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("rawtypes")
	public void addMessageReceiver(int msgid, MessageReceiver receiver) {
		synchronized (receivers) {
			CopyOnWriteArraySet<MessageReceiver> receiverSet = receivers.get(msgid);
			if (receiverSet == null) {
				receiverSet = new CopyOnWriteArraySet<MessageReceiver>();
			} else if (receiverSet.contains(receiver)) {
				return;
			}
			
			Log.i(TAG, "add receiver : " + receiver);
			receiverSet.add(receiver);
			
			
			if (!receivers.containsKey(msgid))
				receivers.put(msgid, receiverSet);
		}
	}
	
	/**
	 * Drops the receiver from every id's set and removes any set left empty, so dispatch no longer
	 * finds that key.
	 */
	public void removeMessageReceiver(MessageReceiver receiver) {
		synchronized (receivers) {
			Iterator<Map.Entry<Integer, CopyOnWriteArraySet<MessageReceiver>>> iter = receivers.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, CopyOnWriteArraySet<MessageReceiver>> entry = iter.next();
				CopyOnWriteArraySet<MessageReceiver> receiverSet = entry.getValue();
				if (receiverSet != null) {
					receiverSet.remove(receiver);
					if (receiverSet.isEmpty()) {
						iter.remove();
					} else {
						receivers.put(entry.getKey(), receiverSet);
					}
				}
				
			}
		}
	}
}
