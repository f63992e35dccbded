/*
 * Turns a command id, a controller snapshot and raw bytes into a typed protobuf response.
 */
package com.dravilix.rpc.api;

import com.google.protobuf.ByteString;
import com.google.protobuf.Message;
import com.dravilix.rpc.model.RpcControllerState;

public interface MessageParser<Response extends Message> {
	Response parse(int cmd, RpcControllerState controller, ByteString data);
}
