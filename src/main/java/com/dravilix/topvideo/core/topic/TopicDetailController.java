/*
 * Loads one topic's details and reports either the model or the failing state code to a listener;
 * each loadTopic call gets its own response handler.
 */
package com.dravilix.topvideo.core.topic;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.core.topic.api.TopicApi;
import com.dravilix.topvideo.core.topic.model.TopicModel;

import java.util.Map;

public class TopicDetailController {
	private static final String TAG = "TopicDetailController";

	public interface TopicDetailListener {

		public void onLoaded(TopicModel item);

		public void onError(int errorCode);
	}

	private Context context;

	private TopicDetailController.TopicDetailListener listener;

	public TopicDetailController(Context ctx) {
		super();
		this.context = ctx;
	}

	public void setListener(TopicDetailController.TopicDetailListener listener) {
		this.listener = listener;
	}

	public void loadTopic(int topicId) {
		TopicApi.getTopic(context, topicId, new DetailResponseHandler());
	}

	private class DetailResponseHandler implements HttpResponseListener {

		@Override
		public void onResponse(String url, int state, Object data, int requestType, Request request, Map<String, String> map) {
			// Success needs state 1 and a non-null body, and the return skips the error path only
			// when a listener received the model.
			if (state == 1 && data != null) {
				// 详情请求成功
				TopicModel item = (TopicModel) data;
				if (listener != null) {
					listener.onLoaded(item);
					return;
				}
			}
			// Reached on any failure, and the raw state is passed on as the error code, so state 1
			// with a null body reports onError(1).
			Log.e(TAG, "TopicDetailRequestListener  state = " + state);
			// 请求失败
			if (listener != null) {
				listener.onError(state);
			}
		}

	}
}
