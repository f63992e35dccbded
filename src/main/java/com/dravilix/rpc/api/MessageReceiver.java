/*
 * Gets pushed messages by command id, with a snapshot of the controller state.
 */
package com.dravilix.rpc.api;

import com.dravilix.rpc.model.RpcControllerState;

public interface MessageReceiver<ParameterType> {

	void receive(int cmd, RpcControllerState controller, ParameterType result);
}
