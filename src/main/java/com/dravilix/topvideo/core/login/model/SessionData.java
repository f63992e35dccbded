/*
 * Pairs a session id with an expiry time as a BaseJsonData value; the no-argument constructor
 * leaves sessionId null and expireTime 0.
 */
package com.dravilix.topvideo.core.login.model;

import com.dravilix.base.utils.json.BaseJsonData;

public class SessionData implements BaseJsonData{
	private static final String SESSION_DATA_TAG="SessionData";
	public String sessionId;
	public long expireTime;
	public SessionData(String sessionId,long expireTime){
		this.sessionId=sessionId;
		this.expireTime=expireTime;
	}
	public SessionData(){
	}
	@Override
	public String toString() {
		return "SessionData{" +
				"sessionId='" + sessionId + '\'' +
				", expireTime=" + expireTime +
				'}';
	}
}
