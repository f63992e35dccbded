package com.dravilix.download.core;

/**
 * Notified with the refUrl of an auto task that has become a manual task.
 */
public interface RefUrlListener {	
	public void onTaskTypeChanged(String refUrl);
}
