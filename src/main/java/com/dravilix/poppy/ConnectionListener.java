/*
 * Receives NetworkClient's socket events: onConnected when a socket opens, and onDisconnected on a
 * break outside a reconnect series.
 */
package com.dravilix.poppy;

public interface ConnectionListener {
	public void onConnected();
	public void onDisconnected();
	
}
