/*
 * Builds the asset paths and file paths for templates and music, and converts template coordinates
 * into screen pixels. Template configs and images resolve under News/Templates/<tid> in the app
 * assets. Music resolves under news_bgm in the external files directory.
 */
package com.dravilix.topvideo.core.videoeditor.news;

import android.content.Context;

import com.dravilix.base.utils.DisplayUtils;

import java.io.File;

public class NewsFileHelper {

	public static String getNewsDir(Context context) {
		return context.getExternalFilesDir("news").getAbsolutePath();
	}

	public static String getTemplateConfigPath(String tid) {
		return NewsConstants.TEMPLATES_DIR + File.separator + tid
				+ File.separator + "bg.json";
	}

	public static String getTemplateAssetUrl(String tid, String filePath) {
		return String.format("file:///android_asset/%s/%s/%s",
				NewsConstants.TEMPLATES_DIR, tid, filePath);
	}

	/**
	 * Scales a template value by screenWidth / OUTPUT_SIZE and truncates the result. For example,
	 * on a 1080 px screen, 60 becomes 1080 * 60 / 480 = 135.
	 */
	public static int scaleToScreen(Context context, double d) {
		return (int) (DisplayUtils.getScreenWidth(context)
				* d / NewsConstants.OUTPUT_SIZE);
	}

	/**
	 * Resolves the path of a music file that prepareRes unpacked into the external news directory.
	 */
	public static final String getBgmPath(Context context, String bgm) {
		return getNewsDir(context) + File.separator + NewsConstants.BGM_DIR_NAME
				+ File.separator + bgm;
	}

}
