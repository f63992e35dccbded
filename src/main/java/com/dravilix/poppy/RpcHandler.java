/*
 * Handles serialized request bytes through an RpcController and returns nothing; ServiceRpcHandler
 * implements it.
 */
package com.dravilix.poppy;

public interface RpcHandler {
	public void invoke(RpcController controller,
	        byte[] request);
}
