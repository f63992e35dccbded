/*
 * Gets the typed reply to a sent message, or null, with a controller snapshot.
 */
package com.dravilix.rpc.api;

import com.dravilix.rpc.model.RpcControllerState;

public interface ResponseCallback<ParameterType> {
	void deliver(int cmd, RpcControllerState controller, ParameterType response);
}
