package com.dravilix.topvideo.core.videoparse.video;

/**
 * Names the shapes a parse result can take: div or json.
 */
public enum ResultFormat {
	div, json
}
