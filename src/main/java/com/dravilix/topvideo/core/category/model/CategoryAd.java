/*
 * Describes an advertisement shown in the category with id cid, either a topic or an in-app link,
 * carrying a CategoryAdInfo payload and a closed flag. isInPostTime tells whether the payload's
 * start and end times put the ad inside its showing window right now.
 */
package com.dravilix.topvideo.core.category.model;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.json.BaseJsonData;

public class CategoryAd implements BaseJsonData {
	
	/**
	 * Values for the type field: 1 is a topic, 2 is an in-app event link.
	 */
	public static final int CATEGORY_TYPE_TOPIC=1;
	public static final int CATEGORY_TYPE_LINK=2;
	
	private int cid;
	private int type;//1:专题	2:活动内链
	private boolean closed = false;
	private CategoryAdInfo info;
	

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public CategoryAdInfo getInfo() {
		return info;
	}

	public void setInfo(CategoryAdInfo info) {
		this.info = info;
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}
	@Override
	public String toString() {
		String ret="CategoryAd ";
		ret += " cid="+cid;
		ret += ",type="+type;
		ret += ",close:"+ closed;
		ret += ",info=" + info;
		return ret;
	}
	/**
	 * Start and end are seconds, multiplied by 1000 to compare with the clock in milliseconds, and
	 * 0 means no limit on that side: st=0 and et=0 is always in time, and with a null info the
	 * result is always false.
	 */
	public boolean isInPostTime(){
		boolean isNow = false;
		if(info!=null && (info.getSt()==0 || info.getSt() * 1000 < System.currentTimeMillis())
				&& (info.getEt()==0 || info.getEt() * 1000 > System.currentTimeMillis())) {
			isNow = true;
		}
		Log.d("CategoryAd", "isInPostTime ret="+isNow);
		
		return isNow;
	}
}
