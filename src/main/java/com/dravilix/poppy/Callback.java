/*
 * A single action with no arguments and no result, run through call().
 */
package com.dravilix.poppy;

public interface Callback {
	public void call();
}
