package com.dravilix.topvideo.core.videoparse;

/**
 * 视频解析管道(VideoParsePipe)的回调
 */
public interface VideoParseListener {

	/**
	 * The pipe's parser has its scripts and can parse.
	 */
	public void onVideoParseConfigCompleted(String pipeName, int pipeType);

	/**
	 * md is the id the parse was started with; result is the play url on Success.
	 */
	public void onVideoParseCompleted(VideoParseState state, String md, String result);

	public void onVideoParseTimeout(String md, int timeout);
}
