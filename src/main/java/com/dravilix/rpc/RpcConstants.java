/*
 * Holds one shared constant, LEVEL, set to 1.
 */
package com.dravilix.rpc;

public class RpcConstants {
	
	public static final int LEVEL = 1;
}
