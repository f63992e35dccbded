/*
 * Groups the four text watermark settings of a news template: bigTitle, time, address and
 * paomaTitle.
 */
package com.dravilix.topvideo.core.videoeditor.news.model;

import com.dravilix.base.utils.json.BaseJsonData;

public class NewsEffectConfig implements BaseJsonData{

	public TextWaterMarkConfig bigTitle;
	public TextWaterMarkConfig time;
	public TextWaterMarkConfig address;
	public TextWaterMarkConfig paomaTitle;
}
