/*
 * Lifecycle states a comment view can report, from Ready through Closed, plus Pause.
 */
package com.dravilix.topvideo.ui.comment;

public enum CommentState {
	Ready, Opening, Opened, Closing, Closed, Pause
}
