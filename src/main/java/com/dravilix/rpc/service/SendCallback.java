/*
 * Completes one outgoing call. It holds the message id, the controller, a prototype that fixes the
 * reply type, and the caller's callback adapted to accept any Message. When the RPC finishes, run
 * parses the reply's inner bytes with the prototype and delivers the result, or null, with a
 * controller snapshot.
 */
package com.dravilix.rpc.service;

import com.google.protobuf.RpcCallback;
import com.dravilix.base.utils.Log;
import com.dravilix.poppy.RpcController;
import com.dravilix.probuf.Message;
import com.dravilix.rpc.api.ResponseCallback;
import com.dravilix.rpc.model.RpcControllerState;
import com.dravilix.rpc.util.CallbackAdapters;

public class SendCallback implements RpcCallback<Message.SendMessageToClientResponse> {

	private static final String TAG = "SendCallbackSendCallback";

	private int messageId;
	private RpcController rpcController;
	private com.google.protobuf.Message responsePrototype;
	private ResponseCallback<com.google.protobuf.Message> mCallback;
	
	/**
	 * Leaves the controller null; RpcManager.sendMessage supplies one bound to its channel before
	 * sending.
	 */
	public <Type extends com.google.protobuf.Message> SendCallback(
			int cmd,
			ResponseCallback<Type> callback,
			Class<Type> type,
			Type prototype) {
		this(cmd, callback, type, prototype, null);
	}
	
	public <Type extends com.google.protobuf.Message> SendCallback(
			int messageId,
			ResponseCallback<Type> callback,
			Class<Type> type,
			Type prototype,
			RpcController rpcController) {
		this.messageId = messageId;
		this.rpcController = rpcController;
		this.responsePrototype = prototype;
		this.mCallback = CallbackAdapters.adaptCallback(callback, type, prototype);
		Log.i(TAG, "mCallback:" + mCallback);
	}
	
	public void setRpcController(RpcController controller) {
		this.rpcController = controller;
	}
	
	public RpcController getRpcController() {
		return rpcController;
	}
	
	@Override
	public void run(Message.SendMessageToClientResponse sendMessageToClientResponse) {
		com.google.protobuf.Message response = null;
		try {
			Log.i(TAG, "sendMessageToClientResponse:" + sendMessageToClientResponse);
			// The response stays null when no reply came, the controller failed or parsing failed,
			// and the callback still runs; for example, it gets null with error code 5 when
			// RpcManager had no stub.
			if (sendMessageToClientResponse != null && !rpcController.failed()) {
				com.google.protobuf.Message.Builder builder = responsePrototype.newBuilderForType();
				builder.mergeFrom(sendMessageToClientResponse.getMessage().toByteArray());
				response = builder.build();
			}
		} catch (Exception e) {
			rpcController.setErrorCode(4);
			e.printStackTrace();
		}
		
		try {
			Log.i(TAG, "onCallback : " + mCallback + ", response : " + response);
			// The snapshot is taken after any error code 4 is set, so the caller sees it.
			RpcControllerState cs = new RpcControllerState(rpcController);
			mCallback.deliver(messageId, cs, response);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
