/*
 * Wraps a TopAudioDetail as a feed item of data type 9 and derives its title, picture URL and info
 * line from that detail. Each of these falls back to an empty string when detail is null.
 */
package com.dravilix.topvideo.core.video.model;

import android.content.Context;

import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;

public class TopAudioModel extends TopModel {
    public TopAudioDetail detail;
    
    public TopAudioModel() {
    	setDataType(9);
    }
    
	@Override
	public String getInfoString(Context context, int feedsType) {
		if(context == null || detail == null) return "";
		String date;
		// pt is in seconds, and the long literal widens it before multiplying, so 3,000,000
		// becomes 3,000,000,000 ms without int overflow. A zero or negative pt shows the
		// yf_topv_minute_inside string with argument 1 instead.
		if(detail.pt > 0) {
			date = StringUtils.formatRelativeTime(context, detail.pt * 1000l);
		} else {
			date = context.getString(R.string.yf_topv_minute_inside, 1);
		}
		// When isTop is 1, the yf_topv_audio string replaces the source name ly; the read count is
		// formatted with the pattern "0.#".
		return context.getString(R.string.yf_topv_item_info12, isTop == 1 ? context.getString(R.string.yf_topv_audio) : detail.ly, date , StringUtils.formatNumber(detail.read_times, "0.#"));
	}
	@Override
	public String getTitle() {
		return detail != null ? detail.title : "";
	}

	public String getPicUrl() {
		return detail != null ? detail.img : "";
	}

}
