/*
 * Mutable record of one collected video, with one field for each column of the table
 * UserCollectDao writes and reads back; md is the key that DAO uses to find, update and delete a
 * row.
 */
package com.dravilix.topvideo.core.user.model;

import com.dravilix.base.utils.json.BaseJsonData;

public class CollectionModel implements BaseJsonData {

	public String _id; 
	public String md; 
	public String title; 
	public long pubtime; 
	public String pic; 
	public int duration;
	public String url; 
	public String ly; 
	public int cq; 
	public int playtimes; 
	public String vl; 
	/**
	 * UserCollectDao's getAll sorts on this value, largest first.
	 */
	public long time; 
	public String user_id; 
	public String nick;

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("_id=" + _id + ", md=" + md + ", title=" + title + ", pubtime"
				+ pubtime);
		sb.append("pic=" + pic + ", duration=" + duration + ", url=" + url);
		sb.append("ly=" + ly + ", cq=" + cq + ", playtimes=" + playtimes
				+ ", vl" + vl);
		sb.append("time=" + time + ", user_id=" + user_id + ", nick=" + nick);

		return sb.toString();
	}
}
