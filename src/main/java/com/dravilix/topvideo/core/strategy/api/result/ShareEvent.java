/*
 * Plain data holder for a share campaign from the strategy response: image, link, two texts and a
 * start and end time, with toString printing every field for logs.
 */
package com.dravilix.topvideo.core.strategy.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

public class ShareEvent  implements BaseJsonData  {
    public static final String TAG = "ShareEvent";
    public String img;
    public String url;
    public String info;
    public String share_info;
    public long start_time;
    public long end_time;

	@Override
	public String toString() {
		return "ShareEvent{" +
				"img='" + img + '\'' +
				", url='" + url + '\'' +
				", info='" + info + '\'' +
				", share_info='" + share_info + '\'' +
				", start_time=" + start_time +
				", end_time=" + end_time +
				'}';
	}

}
