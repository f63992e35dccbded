/*
 * Client-side contract for sending messages, registering push receivers and connection listeners,
 * and connecting; RpcService implements it by passing each call to RpcManager.
 */
package com.dravilix.rpc.api;

import com.google.protobuf.Message;
import com.dravilix.rpc.service.SendCallback;

public interface RpcClient {
	
	void sendMessage(int cmd, Message message, SendCallback callback);
	
	void addReceiver(int cmd, MessageReceiver receiver);
	void removeReceiver(MessageReceiver receiver);
	
	void addConnectionListener(ConnectionListener listener);
	void removeConnectionListener(ConnectionListener listener);
	
	void connect(String addr, int port);
	void onDisconnected();
	
	boolean onConnected();
}
