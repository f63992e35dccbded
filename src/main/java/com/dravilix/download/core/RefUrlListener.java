package com.dravilix.download.core;

/**
 * Notified with the refUrl of a task that has been removed.
 */
public interface RefUrlListener {	
	public void onRefUrlRemoved(String refUrl);
}
