/*
 * Carries the img, url and share strings held in NewsUploadResult.data.
 */
package com.dravilix.topvideo.core.videoeditor.news.model;

import com.dravilix.base.utils.json.BaseJsonData;

public class NewsUploadData implements BaseJsonData{

	public String img;
	public String url;
	public String share;
}
