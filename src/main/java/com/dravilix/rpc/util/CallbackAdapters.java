/*
 * Wraps a typed ResponseCallback so it can take any Message, casting the response to the expected
 * class before passing it on.
 */
package com.dravilix.rpc.util;

import com.google.protobuf.Message;
import com.dravilix.rpc.api.ResponseCallback;
import com.dravilix.rpc.model.RpcControllerState;

public class CallbackAdapters {

	public static <Type extends Message> 
		ResponseCallback<Message> adaptCallback(
				final ResponseCallback<Type> callback, 
				final Class<Type> type,
				final Type prototype) {
		
		return new ResponseCallback<Message> () {

			@Override
			public void deliver(int cmd, RpcControllerState controller,
					Message response) {
				try {
					// A null response casts to null, so failed calls reach the callback as null.
					response = type.cast(response);
				} catch (ClassCastException cce) {
					// not the expected type: rebuild it from the prototype
					response = prototype.newBuilderForType().mergeFrom(response).build();
				}
				callback.deliver(cmd, controller, (Type) response);
			}
		};
	}
}
