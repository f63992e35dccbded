/*
 * A single flush() action that takes no arguments and returns nothing.
 */
package com.dravilix.poppy;

public interface Flusher {
	public void flush();
}
