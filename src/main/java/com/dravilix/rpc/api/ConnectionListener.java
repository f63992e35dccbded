/*
 * Callbacks that RpcManager runs when the channel connects, drops, or fails to set up.
 */
package com.dravilix.rpc.api;

public interface ConnectionListener {

	void onConnected();
	
	void onDisconnected();
}
