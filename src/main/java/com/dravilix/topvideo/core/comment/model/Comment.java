/*
 * Holds the data for one comment, with a nested CommentReply. The int flags group, zanbyme and del
 * are read through boolean helpers that each test for the value 1. Identity rests on _id alone, so
 * equals and hashCode agree with each other.
 */
package com.dravilix.topvideo.core.comment.model;

import com.dravilix.base.utils.json.BaseJsonData;

import java.io.Serializable;

public class Comment implements BaseJsonData,Serializable {
	public String uid;
	public String user_id;
	public String user_name;
	public String user_photo;
	public int reply_count;//本条一级评论下对应的二级评论数量
	public long pub_time=0;

	public int zan;
	public int zanbyme;
	public CommentReply reply;
	public String content;
	public String _id="";
	public int group;
	public boolean isPGCUser(){
		return group == 1;
	}

	public boolean isPraised() {
		// Only exactly 1 counts, so a zanbyme of 2 reads as not praised.
		return zanbyme == 1;
	}

	/**
	 * Equality and hashCode use _id alone, so a comment received twice is found in hash-based
	 * sets and maps.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Comment) {
			Comment comment = (Comment) o;
			// An argument whose _id is null never equals anything, not even another comment with a
			// null _id.
			return comment._id != null && comment._id.equals(_id);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A null _id hashes to 0 instead of throwing.
		return _id != null ? _id.hashCode() : 0;
	}

	/**
	 * Reply data nested in a Comment; isDeleted is true only when del is exactly 1.
	 */
	public static  class CommentReply implements BaseJsonData {
		public String _id;
		public String user_id;
		public String uid;
		public String user_name;
		public String content;
		public int del;

		public boolean isDeleted() {
			return del == 1;
		}

		@Override
		public String toString() {
			return "CommentReply user_name=" + user_name + " _id=" + _id
					+ " user_id=" + user_id + " uid=" + uid + " content=" + content;
		}
	}
}
