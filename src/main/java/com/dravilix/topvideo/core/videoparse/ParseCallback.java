/*
 * Receives task-start and parse-completion notifications, which VideoParser posts to the main
 * thread.
 */
package com.dravilix.topvideo.core.videoparse;

import com.dravilix.topvideo.core.videoparse.parser.ParseState;

public interface ParseCallback {
	
	public void onTaskStart(String taskId,int index);
	
	public void onParseComplete(ParseState state, ParserTask task, String result);
}
