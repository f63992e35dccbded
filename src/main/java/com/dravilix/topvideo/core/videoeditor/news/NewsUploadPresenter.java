/*
 * Uploads a finished news video through the shared UploadManager. The file's MD5 is the task id
 * and is also sent inside an encrypted JSON form field along with the device id, user name, news
 * id and title. UploadManager callbacks arrive here and are posted to the main thread. Completion
 * counts as success only when the server body parses into an ok result with data.
 */
package com.dravilix.topvideo.core.videoeditor.news;

import android.content.Context;
import android.os.Handler;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.Md5Util;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.base.utils.upload.UploadCallback;
import com.dravilix.base.utils.upload.UploadInfo;
import com.dravilix.base.utils.upload.UploadManager;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.videoeditor.news.model.NewsUploadResult;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传快闪视频
 */
public class NewsUploadPresenter implements UploadCallback {

	public static final String TAG = "NewsUploadPresenter";

	private Context context;
	private Handler mainHandler;
	private NewsUploadListener listener;
	/**
	 * Task id of the latest upload, used by cancelUpload. It is null until uploadNews runs.
	 */
	private String uploadTaskId;

	public NewsUploadPresenter(Context context) {
		this.context = context;
		mainHandler = new Handler(context.getMainLooper());
	}

	public void setListener(NewsUploadListener l) {
		listener = l;
	}

	/**
	 * Uses the file MD5 as the task id, so the same file always maps to the same task. Field c
	 * carries the encrypted parameter JSON, and field t carries the URL-encoded title.
	 */
	public void uploadNews(String path, String newsId, String title) {
		UploadInfo info = new UploadInfo();
		info.filePath = path;
		String md5 = Md5Util.getFileMD5(path);
		info.taskId = md5;
		uploadTaskId = md5;

		NewsUploadParam param = new NewsUploadParam();
		param.uid = DeviceUtils.getUuid(context);
		param.user_id = LoginManager.getInstance(context).getUserName();
		param.md5 = md5;
		param.news_id = newsId;
		param.title = title;

		String json = JacksonUtils.shareJacksonUtils().parseObj2Json(param);
		String cText = EncryptUtils.encrypt(json, CryptConfig.secretKey1002);

		Map<String, String> args = new HashMap<String, String>();
		args.put("c", cText);
		try {
			args.put("t", URLEncoder.encode(title, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		info.formParams = args;
		info.uploadUrl = ApiConfig.NEWS_UPLOAD_URL;
		UploadManager.getInstance(context).addTask(info, this);
	}

	/**
	 * Does nothing if no upload has been started.
	 */
	public void cancelUpload() {
		if (!StringUtils.isEmpty(uploadTaskId)) {
			UploadManager.getInstance(context).removeTask(uploadTaskId, true);
		}
	}

	@Override
	public void onStart(String taskId) {
		Log.d(TAG, "onStart taskId:" + taskId);
	}

	@Override
	public void onProgress(String taskId, final long progress, long totalSize) {
		Log.d(TAG, "onProgress taskId:" + taskId + " progress:" + progress
				+ " totalSize:" + totalSize);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onProgress(progress);
				}
			}
		});

	}

	/**
	 * httpResponseCode is not checked. Any body that does not parse into ok with data, including
	 * an empty body, is reported as error code 0.
	 */
	@Override
	public void onComplete(String taskId, int httpResponseCode, final String httpBody) {
		Log.d(TAG, "onProgress taskId:" + taskId + " httpResponseCode:"
				+ httpResponseCode + " httpBody:" + httpBody);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					NewsUploadResult result = JacksonUtils.shareJacksonUtils()
							.parseJson2Obj(httpBody, NewsUploadResult.class);
					if (result != null && result.ok && result.data != null) {
						listener.onSuccess(result.data);
					} else {
						listener.onError(0);
					}
				}
			}
		});
	}

	/**
	 * Forwards the UploadManager error code unchanged.
	 */
	@Override
	public void onFailure(String taskId, final int errorCode, String errorMsg) {
		Log.d(TAG, "onProgress taskId:" + taskId + " errorCode:" + errorCode
				+ " errorMsg:" + errorMsg);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onError(errorCode);

				}
			}
		});
	}

	/**
	 * A cancel is not forwarded, so the listener gets neither success nor error.
	 */
	@Override
	public void onCancel(String taskId) {
		Log.d(TAG, "onProgress taskId:" + taskId);
	}

	/**
	 * Serialised by Jackson, so the public field names become the JSON keys that go into the
	 * encrypted form field.
	 */
	private static class NewsUploadParam implements BaseJsonData {
		public String md5;
		public String news_id;
		public String title;
		public String uid;
		public String user_id;
	}
}
