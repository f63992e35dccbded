/*
 * The callback contract from a player to its views, with one method per event carrying the raw
 * ints the player reports. For example, FunctionPlayer passes the native open result to
 * onPlayError and the last position to onPlayFinished.
 */
package com.dravilix.mediaplayer.core;

import java.util.BitSet;

/**
 * 播放结果监听接口: events of a FunctionPlayer, forwarded by the player views and PlayerFragment to
 * their own listener.
 */
public interface PlayerListener {

	void onPlayProgress(int progress);

	void onPlayPrepared(int width, int height, int duration);

	void onPlayFinished(int sourceType);

	void onPlayStarted();

	void onPlayPaused();

	void onBufferUpdate(int percent, int arg1, int arg2);

	void onTrackInfoChanged(BitSet validJumpPointSet, int source);

	void onPlayError(int errorType);

	void onVideoSizeChanged(int width, int height, int extraType);

	void onPlayerClosed();
}
