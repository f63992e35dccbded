/*
 * Describes a commentable video: its md identifies it for sending and task tracking, and its other
 * fields fill saved comment records.
 */
package com.dravilix.topvideo.ui.comment;

import java.io.Serializable;

public interface ICommentData extends CommentVideoInfo, Serializable {
	public String getTitle();

	public String getMd();

	public String getTid();

	public int getPostTime();

	public String getRefUrl();

	public String getPicUrl();

	public int getCommentCount();

	public int getDuration();
	
	public void setCommentCount(int count);
}
