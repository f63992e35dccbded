/*
 * Sends a delete request for one topic message and reports the deleted ids back on the main
 * thread. deleteMessage wraps the message id in a list and passes the caller's request type to the
 * API, and the response handler forwards that same type, with the id list read from the request
 * tag, to the listener.
 */
package com.dravilix.topvideo.core.topic;

import android.content.Context;
import android.os.Handler;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.topic.api.TopicApi;
import com.dravilix.topvideo.core.topic.model.TopicMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeleteTopicMsgPresenter {

	public static final String TAG = "DeleteTopicMsgPresenter";
	public static final int STATE_OK = 1;
	public static final int STATE_ERROR = 2;
	private DeleteListener listener;
	private Context context;
	private Handler handler;

	public interface DeleteListener {
		public void onDeleted(int type, List<String> ids);
	}

	public DeleteTopicMsgPresenter(Context ctx) {
		super();
		this.context = ctx;
		// Handler on the main looper, so onDeleted runs on the UI thread whatever thread delivers
		// the HTTP response.
		handler = new Handler(context.getMainLooper());
	}

	public void setListener(DeleteListener listener) {
		this.listener = listener;
	}

	public void deleteMessage(TopicMessage message, int requestType) {
		List<String> cids = new ArrayList<String>();
		cids.add(message._id);
		TopicApi.deleteTopicMessages(context, cids, requestType, responseHandler);
	}

	/**
	 * 请求回调
	 */
	private HttpResponseListener responseHandler = new HttpResponseListener() {

		@Override
		public void onResponse(String url, int responseCode, Object data, int requestType, Request request, Map<String, String> map) {
			// Only a success code with a BaseResult body is handled; any other response is dropped
			// without telling the listener, and a result whose ok is false is only logged.
			if (responseCode == STATE_OK && data != null && data instanceof BaseResult) {
				BaseResult result = (BaseResult) data;
				final List<String> ids = (List<String>) (request != null ? request.getTag() : null);
				if (result.ok) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (listener != null) {
								listener.onDeleted(requestType, ids);
							}
						}
					});
				} else {
					Log.d(TAG, "responseSynDeleteComment sys delete fail reason: " + result.reason);
				}
			}
		}
	};
}
