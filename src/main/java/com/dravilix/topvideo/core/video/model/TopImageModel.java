/*
 * Wraps a TopImageDetail as a feed item of data type 7. The picture is the first entry of picList,
 * and the info line joins an optional content type and source name with a relative time and a read
 * count.
 */
package com.dravilix.topvideo.core.video.model;

import android.content.Context;
import android.text.TextUtils;

import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;

/**
*内容model
*
*/
public class TopImageModel extends TopModel {
	
	// 组图内容
	public TopImageDetail detail;
	
	public TopImageModel(){
		 setDataType(7);
	}
	
	/**
	 * Returns an empty string unless detail and a non-empty picList exist.
	 */
	public String getPicUrl(){
		return detail != null && detail.picList != null && detail.picList.size() > 0 ? detail.picList.get(0) : "";
	}
	@Override
	public String getInfoString(Context context, int feedsType) {
		if(context == null || detail == null) return "";
		String date;
		// postTime is in seconds and becomes milliseconds here; zero or less shows the
		// yf_topv_minute_inside string with argument 1.
		if(detail.postTime > 0) {
			date = StringUtils.formatRelativeTime(context, detail.postTime * 1000l);
		} else {
			date = context.getString(R.string.yf_topv_minute_inside, 1);
		}
		
		StringBuilder sourceSb = new StringBuilder();
		// contentType, inherited from TopModel, is shown only for feedsType 6.
		if(!TextUtils.isEmpty(contentType) && feedsType == 6){
			sourceSb.append(contentType);
		}
		
		// The source name is added only when siteUrl is non-empty, and the two spaces go in only
		// if a content type came first; contentType "A" and sourceName "B" give "A  B".
		if (!TextUtils.isEmpty(detail.siteUrl)){
			if (sourceSb.length() > 0){
				sourceSb.append("  ");
			}
			sourceSb.append(detail.sourceName);
		}
		
		return context.getString(R.string.yf_topv_item_info6, sourceSb.toString(), date , StringUtils.formatNumber(detail.readTimes, "0.#"));
	}
	@Override
	public String getTitle() {
		return detail != null ? detail.title : "";
	}
	
	
}
