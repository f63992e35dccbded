/*
 * JSON body for TopApi.requestTopSeries, naming the series by its string series_id.
 */
package com.dravilix.topvideo.core.video.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class TopSeriesParam implements BaseJsonData {
    private static final String TAG = "TopSeriesParam";
	public String user_id;
	public int act;
	public String series_id;
    public String uid;
}
