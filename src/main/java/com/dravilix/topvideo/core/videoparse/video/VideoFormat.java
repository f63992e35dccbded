/*
 * Enumerates two video formats, mp4 and m3u8.
 */
package com.dravilix.topvideo.core.videoparse.video;

public enum VideoFormat {
	/**
	 * Lowercase constants make name() return "mp4" or "m3u8" exactly.
	 */
	mp4, m3u8
}
