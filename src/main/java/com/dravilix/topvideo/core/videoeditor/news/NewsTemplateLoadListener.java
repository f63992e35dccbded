/*
 * Callback pair for template loading: a start signal, then the parsed list, which may be null.
 */
package com.dravilix.topvideo.core.videoeditor.news;

import com.dravilix.topvideo.core.videoeditor.news.model.NewsTemplateItem;

import java.util.List;

/**
 * 快闪编辑模板加载监听
 */
public interface NewsTemplateLoadListener {
	void onLoadStart();

	void onLoaded(List<NewsTemplateItem> templates);
}
