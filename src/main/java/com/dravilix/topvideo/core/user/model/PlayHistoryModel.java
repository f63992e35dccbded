/*
 * Plain record of one played video entry, with a toString for logs.
 */
package com.dravilix.topvideo.core.user.model;

public class PlayHistoryModel {

	public String md;
	public String name;
	public String pic;
	public String url;
	/**
	 * The time fields here are int, unlike the long pubtime and time in CollectionModel.
	 */
	public int pubtime;
	public int duration;
	public int playtime;
	public int anonymity;
	public int destroyTime;
	public String nick;

	@Override
	public String toString() {
		return "PlayHistoryModel [md=" + md + ", name=" + name + ", pic=" + pic
				+ ", url=" + url + ", pubtime=" + pubtime + ", duration="
				+ duration + ", playtime=" + playtime + ", anonymity="
				+ anonymity + ", destroy_time=" + destroyTime + ", nick=" + nick
				+ "]";
	}
}
