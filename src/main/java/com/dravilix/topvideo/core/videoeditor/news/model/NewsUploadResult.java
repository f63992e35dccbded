/*
 * Models an upload response as JSON data: an ok flag, a NewsUploadData payload and a reason
 * string.
 */
package com.dravilix.topvideo.core.videoeditor.news.model;

import com.dravilix.base.utils.json.BaseJsonData;

public class NewsUploadResult implements BaseJsonData{

	public boolean ok;
	public NewsUploadData data;
	public String reason;
}
