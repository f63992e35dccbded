/*
 * Callback interface with one no-argument method, onDone.
 */
package com.dravilix.poppy;

public interface DoneHandler {
	public void onDone();
}
