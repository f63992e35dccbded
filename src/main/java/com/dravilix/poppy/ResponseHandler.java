/*
 * Callback that receives the reply to one call, or null.
 */
package com.dravilix.poppy;

public interface ResponseHandler {
	/**
	 * Gets the reply to a call, or null when the call failed (timeout, shutdown, no connection).
	 */
	public void onResponse(RpcResponse response);
}
