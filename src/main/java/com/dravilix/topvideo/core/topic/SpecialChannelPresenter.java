/*
 * Subscribes to a special channel and delivers its data model to a listener on the UI thread,
 * backed by an AES-encrypted cache file per channel. A good server response is written to the
 * cache before delivery, a failed or unusable one falls back to the cached copy, and only when
 * neither exists does the listener get onLoadFailed with the response code.
 */
package com.dravilix.topvideo.core.topic;

import android.content.Context;

import com.dravilix.base.utils.CommonThreadPool;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.storage.AesStorageEncryptor;
import com.dravilix.base.utils.storage.DataFileStorage;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.topic.api.SubscribeApi;
import com.dravilix.topvideo.core.topic.api.param.SubscribeParam;
import com.dravilix.topvideo.core.topic.model.SubscribeDataModel;
import com.dravilix.topvideo.utils.DeviceUtils;
import com.dravilix.topvideo.utils.ThreadUtils;

import java.util.Map;

public class SpecialChannelPresenter{
	private static final String TAG = "SpecialChannelPresenter";
	private Context context;
	private SpecialChannelListener listener;

	public interface SpecialChannelListener {
		public void onLoaded(SubscribeDataModel dataModel);
		public void onLoadFailed(int responseCode);
	}

	public SpecialChannelPresenter(Context context) {
		// Keeps the application context, so the presenter does not hold on to the caller's
		// Activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * Builds the request from the logged-in user name, the device UUID, the alias and the channel
	 * id; the result arrives through responseHandler.
	 */
	public void subscribe(int cid, String alise_name){
		SubscribeParam subparam = new SubscribeParam();
		subparam.user_id = LoginManager.getInstance(context).getUserName();
		subparam.uid = DeviceUtils.getUuid(context);
		subparam.alise_name = alise_name;
		subparam.cid = cid;

		SubscribeApi.subscribe(context, subparam, responseHandler);
	}

	public HttpResponseListener responseHandler = new HttpResponseListener() {

		@Override
		public void onResponse(String url, int responseCode, Object data, int requestType, Request request, Map<String, String> headers) {
			// Only request type 1 is handled; responses of any other type are ignored.
			switch (requestType) {

			case 1:
				Object tag = request.getTag();
				Log.i(TAG, "onRequestMoreListener tag:" + tag + ", result:" + data);
				// The request tag carries the channel id; without an Integer tag nothing is
				// cached, loaded or reported.
				if (tag != null && tag instanceof Integer) {
					final int mChannelId = (Integer) tag;
					SubscribeDataModel subscribeModel = null;
					if (responseCode == 1 && data != null && data instanceof SubscribeDataModel) {
						subscribeModel = (SubscribeDataModel) data;
					}
					// Cache reads and writes run on the thread that delivers the response, before
					// the hop to the UI thread.
					if (subscribeModel == null) {
						subscribeModel = loadCache(mChannelId);
					} else {
						saveCache(mChannelId, subscribeModel);
					}
					if (listener != null) {
						if (subscribeModel == null) {
							final int finalCode = responseCode;
							ThreadUtils.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									listener.onLoadFailed(finalCode);
								}
							});
						} else {
							final SubscribeDataModel finalModel = subscribeModel;
							ThreadUtils.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									listener.onLoaded(finalModel);
								}
							});
						}
					}
				}
				break;

			}
		}
    };

    private static final String CACHE_PATH_FORMAT = AppPaths.TOPS_DIR + "/cate_%d.data";

	/**
	 * Reads the cache on the shared thread pool and reports only a non-null model, so a missing
	 * cache produces no callback at all.
	 */
	private void loadCacheAsync(final int channelId) {
		CommonThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				final SubscribeDataModel model = loadCache(channelId);
				if (listener != null && model != null) {
					ThreadUtils.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							listener.onLoaded(model);
						}
					});
				}
			}
		});
	}

	private SubscribeDataModel loadCache(int channelId) {
		String cachePath = getCachePath(channelId );
		SubscribeDataModel result = DataFileStorage.load(cachePath, SubscribeDataModel.class, new AesStorageEncryptor(CryptConfig.secretKey1001));
		Log.i(TAG, "cachePath:" + cachePath + ", result:" + result);
		return result;
	}

	private void saveCache(int channelId, SubscribeDataModel model) {
		if (model != null) {
			String cachePath = getCachePath(channelId);
			DataFileStorage.save(cachePath, model, new AesStorageEncryptor(CryptConfig.secretKey1001));
			Log.i(TAG, "save cachePath:" + cachePath + ", result:" + model);
		}
	}

	/**
	 * Maps a channel id to its cache file, for example 7 to TOPS_DIR followed by /cate_7.data; ids
	 * of zero or below give null.
	 */
	protected String getCachePath(int cid) {
		Log.d(TAG, "getCachePath channelId;"+cid);
		if (cid <= 0) {
			return null;
		}
		return String.format(CACHE_PATH_FORMAT, cid);
	}

	public void setListener(SpecialChannelListener listener) {
		this.listener = listener;
	}

}
