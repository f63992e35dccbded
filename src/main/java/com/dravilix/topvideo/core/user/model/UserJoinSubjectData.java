/*
 * Holds one subject entry as public fields filled through the project's JSON layer (it implements
 * BaseJsonData), and tells whether the entry is tagged as a vote. toString prints the scalar
 * fields for logging but leaves out avatar and the tag list.
 */
package com.dravilix.topvideo.core.user.model;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

public class UserJoinSubjectData implements BaseJsonData{
	public int id;
	public String title;
	public String content;
	public int anonymity;
	public long create_time;
	public long destroy_time;
	public int view_time;
	public String img;
	public int member;
	public int reply_count;
	public int video_count;
	public int subject_class;
	public String avatar;
	public List<String> tag;


	/**
	 * Scans the whole tag list and returns true if any element equals "vote". A null or empty list
	 * gives false, and calling equals on the literal keeps null elements from throwing.
	 */
	public boolean isVote(){
		boolean isVote =  false;
		if (tag!=null && tag.size()>0){
			for (String flag : tag){
				if ("vote".equals(flag)){
					isVote = true;
				}
			}
		}
		return isVote;
	}
	@Override
	public String toString() {
		return "UserJoinSubjectData [id=" + id + ", title=" + title
				+ ", content=" + content + ", anonymity=" + anonymity
				+ ", create_time=" + create_time + ", destroy_time="
				+ destroy_time + ", view_time=" + view_time + ", img=" + img
				+ ", member=" + member + ", reply_count=" + reply_count
				+ ", video_count=" + video_count + ",subject_class="+subject_class +"]";
	}

}
