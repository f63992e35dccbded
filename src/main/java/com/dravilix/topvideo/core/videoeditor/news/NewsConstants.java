/*
 * Relative asset paths, file names and the output size used by the news editor. Paths built on
 * NEWS_DIR point inside the app assets. BGM_DIR_NAME is the folder under the external news
 * directory where getBgmPath looks for music files.
 */
package com.dravilix.topvideo.core.videoeditor.news;

import java.io.File;

/**
 * 快闪相关辅助、常量
 */
public class NewsConstants {
	// 快闪文件
	public static final String NEWS_DIR = "News";
	private static final String NEWS_JSON_NAME = "news.json";
	public static final String NEWS_JSON_PATH = NEWS_DIR + File.separator + NEWS_JSON_NAME;
	public static final String TEMPLATES_DIR = NEWS_DIR + File.separator + "Templates";
	public static final String BGM_ZIP_NAME = "news_bgm.zip";
	public static final String BGM_DIR_NAME = "news_bgm";
	public static final String BGM_ZIP_PATH = NEWS_DIR + File.separator + BGM_ZIP_NAME;
	public static final String NEWS_CACHE_DIR = "news";
    public static final String COVER_NAME="cover.png";
    public static final String BG_NAME="bg.png";
    public static final String BG_JSON_NAME="bg.json";

    // 水印大小
    public static int OUTPUT_SIZE = 480;
}
