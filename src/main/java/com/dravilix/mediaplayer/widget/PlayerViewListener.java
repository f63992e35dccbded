/*
 * Extends the player event callbacks with three state notifications for user requests, so one
 * listener receives both what was asked and what the player then reported.
 */
package com.dravilix.mediaplayer.widget;

import com.dravilix.mediaplayer.core.PlayerListener;

/**
 * Listener of a player view: the player's events plus the play states the user asked the view
 * for (start, pause, stop), which are told before the player reacts.
 */
public interface PlayerViewListener extends PlayerListener {

	void onPlayStateStarted();

	void onPlayStatePaused();

	void onPlayStateStopped();
}
