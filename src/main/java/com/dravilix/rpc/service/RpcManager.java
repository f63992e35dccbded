/*
 * Owns one client connection. connect starts a thread that replaces the channel, registers the
 * shared receive manager for incoming calls, builds the outgoing stub and starts the channel.
 * Channel events set the connected flag and are relayed to every ConnectionListener; a setup
 * failure is relayed as a disconnect. sendMessage wraps a payload and id in a
 * SendMessageToServerRequest and sends it through the stub, and the reply ends in SendCallback.
 */
package com.dravilix.rpc.service;

import com.google.protobuf.Message;
import com.dravilix.base.utils.Log;
import com.dravilix.poppy.RpcChannel;
import com.dravilix.poppy.RpcController;
import com.dravilix.probuf.MessageServiceOuterClass;
import com.dravilix.rpc.api.ConnectionListener;
import com.dravilix.rpc.api.MessageReceiver;
import com.dravilix.rpc.receive.ReceiveMessagManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class RpcManager {

	private static final String TAG = "RpcManager";

	/**
	 * Copy-on-write, so listeners can be added or removed while channel events iterate the set.
	 */
	private Set<ConnectionListener> connectionListeners = new CopyOnWriteArraySet<ConnectionListener>();
	private RpcChannel channel;
	private MessageServiceOuterClass.MessageService.Stub stub;
	/**
	 * Written on the connect and channel threads and read by isConnected from any thread.
	 */
	private volatile boolean connected;
	private ReceiveMessagManager receiveManager = new ReceiveMessagManager();

	/**
	 * Returns at once; the work runs on a new thread, so the outcome arrives only through the
	 * listeners.
	 */
	public void connect(final String addr, final int port) {
		new Thread() {

			@Override
			public void run() {
				try {
					Log.i(TAG, "start connect " + addr + ":" + port);
					// Each connect stops the old channel, if any, and makes a new one.
					RpcChannel oldChannel = channel;
					if (oldChannel != null) {
						oldChannel.stop();
					}
					channel = new RpcChannel(addr, port);
					// The same receive manager is registered on every new channel, so receivers
					// added before a reconnect keep getting pushes.
					channel.registerService(receiveManager);

					com.dravilix.poppy.ConnectionListener listener = new com.dravilix.poppy.ConnectionListener() {

						@Override
						public void onConnected() {
							Log.i(TAG, "IRpcConnectionListener onConnected.");
							connected = true;
							if (connected) {

								for (ConnectionListener listener : connectionListeners) {
									try {
										listener.onConnected();
									} catch (Throwable t) {
										t.printStackTrace();
									}
								}
							}
						}

						@Override
						public void onDisconnected() {
							Log.i(TAG, "IRpcConnectionListener onDisconnected.");
							connected = false;

							for (ConnectionListener listener : connectionListeners) {
								try {
									listener.onDisconnected();
								} catch (Throwable t) {
									t.printStackTrace();
								}
							}
						}
					};
					
					// The stub is assigned on the connect thread; sending before this runs finds
					// stub null and fails the call.
					stub = MessageServiceOuterClass.MessageService.newStub(channel);
					channel.setRpcConnectionListener(listener);
					channel.start();
				} catch (Exception e) {
					e.printStackTrace();
					
					// Any failure while setting up is reported to the listeners as a disconnect.
					connected = false;
					for (ConnectionListener listener : connectionListeners) {
						try {
							listener.onDisconnected();
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				}
			};
		}.start();
	}

	public boolean isConnected() {
		return connected;
	}
	
	public void addReceiver(int cmd, MessageReceiver receiver) {
		receiveManager.addMessageReceiver(cmd, receiver);
	}
	
	public void removeReceiver(MessageReceiver receiver) {
		receiveManager.removeMessageReceiver(receiver);
	}
	
	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}
	
	public void removeConnectionListener(ConnectionListener listener) {
		connectionListeners.remove(listener);
	}
	
	public void sendMessage(int cmd, Message message, SendCallback callback) {
		Log.i(TAG, "Send message : " + message);
		com.dravilix.probuf.Message.SendMessageToServerRequest.Builder builder =
				com.dravilix.probuf.Message.SendMessageToServerRequest.newBuilder();
		
		builder.setMessage(message.toByteString());
		builder.setMessageid(cmd);
		
		com.dravilix.probuf.Message.SendMessageToServerRequest req = builder.build();
		
		// The controller is bound to whatever channel is current at the first send; a reused
		// callback keeps that controller.
		if (callback.getRpcController() == null) {
			callback.setRpcController(new RpcController(channel));
		}
		
		if (stub == null) {
			// Not connected yet: the call fails at once with code 5, as on a channel that is not
			// connected.
			callback.getRpcController().setErrorCode(5);
			callback.run(null);
			return;
		}
		
		// The call is asynchronous; the reply reaches the caller through callback.run.
		stub.revcMessageFromClient(callback.getRpcController(), req, callback);
	}

	public ReceiveMessagManager getReceiveManager() {
		return receiveManager;
	}
	
	/**
	 * Clears the flag here rather than waiting for a disconnect event from the channel.
	 */
	public void disconnect() {
		if (channel != null) {
			channel.stop();
			channel = null;
		}
		connected = false;
	}
}
