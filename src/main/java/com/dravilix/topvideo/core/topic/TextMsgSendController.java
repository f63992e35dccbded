/*
 * Sends a text reply to a topic and turns the server's answer into one of two listener calls.
 * sendTextMessage picks the logged-in or the anonymous API variant, and each send gets its own
 * response handler. On success the handler decrypts the payload and reads the new message's ids
 * and toast; otherwise it classifies the failure as rejected, server error or no network.
 */
package com.dravilix.topvideo.core.topic;

import android.content.Context;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.topic.api.TopicApi;
import com.dravilix.topvideo.core.topic.api.result.TextMsgSendResult;
import com.dravilix.topvideo.core.topic.model.TopicMessage;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.Map;

/**
 * 文字话题的发送
 */
public class TextMsgSendController {
	private static final String TAG = "TextMsgSendController";

	/**
	 * These codes have the same values as the ones in TopicMessagePresenter.
	 */
	public static final int CODE_SERVER_ERROR = 32;

	public static final int CODE_NO_NETWORK = 33;

	public static final int CODE_SEND_REJECTED = 34;

	public interface TextMsgSendListener {
		/**
		 * 发送成功
		 */
		public void onSent(int msgId, int videoId, int toastType, String toast);

		/**
		 * 发布失败
		 */
		public void onSendFailed(int code, String msg);

	}

	private TextMsgSendListener listener;

	private Context context;

	public TextMsgSendController(Context ctx) {
		super();
		this.context = ctx;
	}

	public void setListener(TextMsgSendListener listener) {
		this.listener = listener;
	}

	public void sendTextMessage(String content, int toastType, int videoId, TopicMessage parent) {
		String mobile = DisplayUtils.getMobileInfo();
		String uid = DeviceUtils.getUuid(context);
		if (LoginManager.getInstance(context).isLoggedIn()) {
			String userid = LoginManager.getInstance(context).getUserName();
			// The logged-in user name is parsed as an integer here, so a non-numeric name makes
			// Integer.valueOf throw NumberFormatException.
			TopicApi.replyTopic(context, uid, Integer.valueOf(userid), mobile, videoId, content, toastType, parent, new SendResponseHandler());
		} else {
			TopicApi.replyTopic(context, uid, mobile, videoId, content, toastType, parent, new SendResponseHandler());
		}
	}

	private class SendResponseHandler implements HttpResponseListener {

		@Override
		public void onResponse(String url, int state, Object data, int requestType, Request request, Map<String, String> map) {
			// With no listener set, the response is dropped and nothing is decrypted.
			if (listener != null) {
				if (state == 1) {
					// A success state with a null body produces no callback.
					if (data != null) {
						BaseResult result = (BaseResult) data;
						if (result.ok) {
							String responseStr = result.data;
							// result.data is an encrypted string; it is decrypted with
							// secretKey1002 and parsed as TextMsgSendResult, whose subject_id goes
							// into the videoId slot of onSent.
							String decryptData = EncryptUtils.decrypt(responseStr, CryptConfig.secretKey1002);
							TextMsgSendResult sendResult = JacksonUtils.shareJacksonUtils().parseJson2Obj(decryptData, TextMsgSendResult.class);
							listener.onSent(sendResult.id, sendResult.subject_id, sendResult.toast_type, sendResult.toast);
						} else {// 服务端拒绝
							Log.d(TAG, "send text msg fail with err " + result.reason);
							listener.onSendFailed(TextMsgSendController.CODE_SEND_REJECTED, result.reason);
						}
					}
				} else {
					// Any non-success state is sorted by checking connectivity at this moment: a
					// live network means the server failed, and no network means the device is
					// offline.
					boolean networkAlive = NetworkUtils.isNetworkAvailable(context);
					if (networkAlive) {
						// 服务端错误
						listener.onSendFailed(TextMsgSendController.CODE_SERVER_ERROR, null);
					} else {
						// 没有网络
						listener.onSendFailed(TextMsgSendController.CODE_NO_NETWORK, null);
					}
				}
			}
		}
	}
}
