package com.dravilix.mediaplayer.core;

import java.util.BitSet;

/**
 * 播放结果监听接口: events of a FunctionPlayer, forwarded by PlayerFragment to its own listener.
 */
public interface PlayerListener {

	void onBufferingUpdate(int percent);

	void onPlayPrepared(int width, int height, int bufferLength);

	void onSeekComplete(int position);

	void onPlayStart();

	void onPlayStop();

	void onVideoSizeChanged(int videoWidth, int videoHeight, int pixWidthHeightRatio);

	void onTrackChanged(BitSet trackResult, int playPart);

	void onError(int errorCode);

	void onInfo(int infoCode, int playPart, int playStatus);

	void onRelease();
}
