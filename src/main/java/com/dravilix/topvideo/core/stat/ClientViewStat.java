/*
 * Builds and reports one "client_v_show" statistics event. Callers chain the three setters to
 * record the video id, page type and page id, then call send. send packs those values and the
 * current time into an ordered parameter map and hands the event to the StatManager obtained for
 * the given context.
 */
package com.dravilix.topvideo.core.stat;

import android.content.Context;

import com.dravilix.stat.SendType;
import com.dravilix.stat.StatEvent;
import com.dravilix.stat.StatManager;

import java.util.LinkedHashMap;

public class ClientViewStat {
	/**
	 * These two constants are the page values offered to callers of setPage; nothing in this class
	 * reads them.
	 */
	public static final String HOMEPAGE_TYPE = "homepage";
	public static final String TOPIC_TYPE = "topic";
	
	private static final String EVENT_ID = "client_v_show";
	private static final String VID_PARAM = "vid";
	private static final String PAGE_PARAM = "page";
	private static final String PAGE_ID_PARAM = "pageid";
	private static final String TIME_PARAM = "time";
	
	private String vid;
	private String page;
	private String pageId;
	
	public ClientViewStat setVid(String vid) {
		this.vid = vid;
		return this;
	}
	
	public ClientViewStat setPage(String page) {
		this.page = page;
		return this;
	}
	
	public ClientViewStat setPageId(String pageId) {
		this.pageId = pageId;
		return this;
	}
	
	public void send(Context context) {
		StatEvent event = new StatEvent();
		event.setSendType(SendType.When_Quit);
		event.setSendNetworkType(65536);
		event.eventId = EVENT_ID;
		LinkedHashMap<String,Object> paramList = new LinkedHashMap<String,Object>();
		// The LinkedHashMap keeps insertion order, so parameters are reported as vid, time, page,
		// pageid. Fields never set are passed to putNonNullValueIntoMap as null, and that method
		// decides what happens to them.
		StatEventFactory.putNonNullValueIntoMap(paramList, VID_PARAM, vid);
		StatEventFactory.putNonNullValueIntoMap(paramList, TIME_PARAM, StatEventFactory.getCurrentTime());
		StatEventFactory.putNonNullValueIntoMap(paramList, PAGE_PARAM, page);
		StatEventFactory.putNonNullValueIntoMap(paramList, PAGE_ID_PARAM, pageId);
		event.setParamList(paramList);
		StatManager.getInstance(context).reportEvent(event);
	}
}
