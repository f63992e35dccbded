/*
 * Same signature as RpcHandler; ServiceRpcInvoker implements it with identical logic.
 */
package com.dravilix.poppy;

public interface RpcInvoker {
	public void invoke(RpcController controller,
	        byte[] request);
}
