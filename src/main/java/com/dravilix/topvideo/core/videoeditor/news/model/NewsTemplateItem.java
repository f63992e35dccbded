/*
 * Holds one news template as JSON data: id, name, background, thumbnail and bgm strings, plus its
 * effect configuration.
 */
package com.dravilix.topvideo.core.videoeditor.news.model;

import com.dravilix.base.utils.json.BaseJsonData;

public class NewsTemplateItem implements BaseJsonData{

	public String id;
	public String name;
	public String background;
	public String thumbnail;
	public String bgm;
	public NewsEffectConfig effectConfig;
}
