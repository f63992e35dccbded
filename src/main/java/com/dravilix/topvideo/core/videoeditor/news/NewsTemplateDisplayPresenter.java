/*
 * Loads the news templates off the main thread and hands them to a listener on the main thread.
 * Before reading, it makes sure the bundled music zip has been copied out of the assets and
 * unpacked into the external news directory. It then fills in each template's background,
 * thumbnail and effect config from assets named by its id.
 */
package com.dravilix.topvideo.core.videoeditor.news;

import android.content.Context;
import android.os.Handler;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.utils.ThreadUtils;
import com.dravilix.base.utils.ZipUtils;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.videoeditor.news.model.NewsEffectConfig;
import com.dravilix.topvideo.core.videoeditor.news.model.NewsTemplateItem;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 快闪编辑模板加载
 */
public class NewsTemplateDisplayPresenter {
	public static final String TAG = "NewsTemplateDisplayPresenter";

	private Context context;
	private String newsDir;
	private Handler mainHandler;
	private NewsTemplateLoadListener listener;

	public NewsTemplateDisplayPresenter(Context context) {
		this.context = context;
		mainHandler = new Handler(context.getMainLooper());
		// The external news directory is resolved once here and reused by prepareRes.
		newsDir = NewsFileHelper.getNewsDir(context);
	}

	public void setListener(NewsTemplateLoadListener l) {
		listener = l;
	}

	/**
	 * onLoadStart is called on the caller's thread with no null check, so setListener must come
	 * first. The result is posted to the main thread and may be null if reading failed.
	 */
	public void loadTemplates() {
		listener.onLoadStart();
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				prepareRes();
				final List<NewsTemplateItem> templates = readTemplates(context);
				if (listener != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onLoaded(templates);
						}
					});
				}
			}
		});
	}

	/**
	 * Tries up to three times to copy, unzip and delete the music zip. Success is saved through
	 * SettingHelper, so later runs skip the work entirely.
	 */
	public void prepareRes() {
		Log.d(TAG, "prepareRes");
		boolean isUnzipSucc = SettingHelper.isNewsBgm(context);
		int unzipRetry = 3;
		while (!isUnzipSucc && unzipRetry > 0) {
			try {
				FileUtils.copyAssetFile(context, NewsConstants.BGM_ZIP_PATH,
						newsDir + File.separator + NewsConstants.BGM_ZIP_NAME);
				ZipUtils.unzip(newsDir + File.separator
						+ NewsConstants.BGM_ZIP_NAME, newsDir
						+ File.separator);
				FileUtils.deleteFile(newsDir + File.separator + NewsConstants.BGM_ZIP_NAME);
				isUnzipSucc = true;
				SettingHelper.setNewsBgm(context, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
			unzipRetry--;
		}
		Log.d(TAG, "prepareRes end");
	}

	/**
	 * Reads the template list from news.json, then reads each template's bg.json. Any exception
	 * stops the loop. The list already parsed is returned, possibly with later items lacking asset
	 * URLs and effectConfig, or null if news.json itself failed.
	 */
	private static List<NewsTemplateItem> readTemplates(Context context) {
		List<NewsTemplateItem> templates = null;
		try {
			String json = FileUtils.readAsset(context,
					NewsConstants.NEWS_JSON_PATH);
			templates = JacksonUtils.shareJacksonUtils().parseJson2List(json,
					NewsTemplateItem.class);
			for (NewsTemplateItem t : templates) {
				t.background = NewsFileHelper.getTemplateAssetUrl(t.id, NewsConstants.BG_NAME);
				t.thumbnail = NewsFileHelper.getTemplateAssetUrl(t.id, NewsConstants.COVER_NAME);
				String configJson = FileUtils.readAsset(context,
						NewsFileHelper.getTemplateConfigPath(t.id));
				t.effectConfig = JacksonUtils.shareJacksonUtils().parseJson2Obj(
						configJson, NewsEffectConfig.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "getNewsTemplates templates.size="
				+ (templates != null ? templates.size() : 0));
		return templates;
	}
}
