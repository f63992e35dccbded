/*
 * Drives a topic's message screen: it reads the user's own messages for topicId from the content
 * provider, wraps them in a TopicMsgData, requests server pages through TopicApi and routes each
 * response into a first, newer or older page before handing the sliced display list to the
 * presenter's listener. refresh must run first, since it creates msgData and sends the first
 * request. Upload progress reports arrive through uploadListener and are posted to MsgHandler,
 * which updates the matching message and announces it again. The first page is also cached
 * encrypted and read back by loadCache on a background thread.
 */
package com.dravilix.topvideo.core.topic;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.json.encrypt.BaseFullDataResult;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.topic.api.TopicApi;
import com.dravilix.topvideo.core.topic.api.result.TopicMessageItem;
import com.dravilix.topvideo.core.topic.api.result.TopicMessageResult;
import com.dravilix.topvideo.core.topic.db.TopicDbContract;
import com.dravilix.topvideo.core.topic.model.TopicMessage;
import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;
import com.dravilix.topvideo.core.upload.data.UploadMediaInfo;
import com.dravilix.topvideo.core.user.notice.UploadReportsTaskMng;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopicMsgDataManager extends TopicMessagePresenter implements
		TopicMsgData.MsgListener {
	private final static String TAG = "TopicMsgDataManager";
	/**
	 * Number of messages asked for in each request.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Nickname put on own messages when no user is logged in.
	 */
	private static final String DEFAULT_NICK = "用户";
	private int topicId;
	private Context context;
	private TopicMsgData msgData;

	private Handler handler;
	/**
	 * Request types passed to TopicApi; a response whose cacheControl equals typeMore is handled
	 * as an older page.
	 */
	private final int typeNewer = 1;
	private final int typeMore = 0;

	/**
	 * Receives the task id of each local message that a server item has matched.
	 */
	private UserTopicMsgController uploadCanceller;

	/**
	 * The Handler is built without a Looper argument, so it binds to the constructing thread's
	 * Looper; that thread must have one, and upload updates are applied there.
	 */
	public TopicMsgDataManager(Context context, int id) {
		this.context = context;
		topicId = id;
		initHandlers();
	}

	private void initHandlers() {
		handler = new MsgHandler();
		uploadCanceller = new UserTopicMsgController(context);
	}

	/**
	 * Moves upload updates onto the handler's thread; its Bundle keys are the ones uploadListener
	 * fills.
	 */
	private class MsgHandler extends Handler {
		public final static int MSG_ONE = 1;
		public final static int MSG_USER_TOPIC_MSG_UPDATE = 2;
		public final static String KEY_SET = "key_set";
		public final static String KEY_TASK_ID = "task_id";
		public final static String KEY_STATUS = "status";
		public final static String KEY_PROGRESS = "progress";
		public final static String KEY_VD = "vd";
		public final static String KEY_REF_URL = "ref_url";
		public final static String KEY_PATH = "path";
		public final static String KEY_VIDEO_MD = "video_md";

		public final static String KEY_MSG_ID = "msg_id";

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_USER_TOPIC_MSG_UPDATE:
				Bundle data = msg.getData();
				ArrayList<String> keyset = data.getStringArrayList(KEY_SET);
				int msgId = data.getInt(KEY_MSG_ID);
				int progress = data.getInt(KEY_PROGRESS);
				int status = data.getInt(KEY_STATUS);
				String refUrl = data.getString(KEY_REF_URL);
				String path = data.getString(KEY_PATH);
				String vd = data.getString(KEY_VD);
				String md = data.getString(KEY_VIDEO_MD);
				Log.d(TAG, "MSG_USER_TOPIC_MSG_UPDATE keyset=" + keyset
						+ " status=" + status + " progerss=" + progress
						+ " msgId=" + msgId);
				// Reports that arrive before refresh has created msgData are dropped.
				if (msgData != null) {
					TopicMessage topicMsg = msgData.updateUploadMsg(keyset,
							msgId, vd, md, status, progress);
					// url and path come from the report and are set only on the returned merged
					// message, before onMessageAdded.
					if (topicMsg != null && listener != null) {
						topicMsg.url = refUrl;
						topicMsg.path = path;
						listener.onMessageAdded(topicMsg);
						Log.d(TAG, "MSG_USER_TOPIC_MSG_UPDATE topicMsg.taskId="
								+ topicMsg.taskId);
					}
				}
				break;

			}
		}
	}

	@Override
	public void setSubjectId(String id) {
		String oldId = subjectId;
		super.setSubjectId(id);
		if (!id.equals(oldId) && msgData != null) {
			msgData.clearMsgs();
		}
	}

	@Override
	public void loadCache() {
		Log.d(TAG, "loadCacheTopicMsg");
		new Thread() {
			public void run() {
				super.run();
				String cacheStr = TopicMsgCache.loadMessages(topicId);
				String jsonStr = EncryptUtils.decrypt(cacheStr,
						CryptConfig.secretKey1002);
				Log.d(TAG, "loadCacheTopicMsg data: " + jsonStr);
				TopicMessageResult topicMsgResult = JacksonUtils
						.shareJacksonUtils().parseJson2Obj(jsonStr,
								TopicMessageResult.class);
				notifyCacheLoaded(topicMsgResult);
			};
		}.start();
	}

	@Override
	public void refresh() {
		Log.d(TAG, "refreshTopicMsg");
		try {
			List<TopicMessage> msgList = loadUserMessages();
			msgData = new TopicMsgData(msgList);
			msgData.setListener(this);
			registerUploadListener();
			requestTopicMessages(0, typeNewer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadNewer() {
		Log.d(TAG, "loadNewerTopicMsg");
		if (msgData == null) {
			refresh();
		} else {
			int topId = msgData.getFirstValidId();
			requestTopicMessages(topId, typeNewer);
		}
	}

	@Override
	public void loadMore() {
		Log.d(TAG, "loadMoreTopicMsg");
		int bottomId = msgData.getLastValidId();
		requestTopicMessages(bottomId, typeMore);
	}

	@Override
	public void deleteMessages(List<String> ids) {
		if (msgData != null) {
			for (String id : ids) {
				msgData.removeById(id);
			}
			if (listener != null) {
				listener.onOlderLoaded(msgData.getTotalRows(), msgData
						.getTotalPos(), msgData.getDisplayList());
			}
		}
	}

	@Override
	public void resume() {
		registerUploadListener();
	}

	/**
	 * Registers only when the local list is non-null, and loadUserMessages returns null when the
	 * provider has no rows, so a topic without own messages gets no upload callback.
	 */
	private void registerUploadListener() {
		if (msgData != null && msgData.getLocalMsgs() != null) {
			Log.d(TAG, "setupUploadNotity");
			UploadReportsTaskMng.getInstance(context).putSubjectCallback(
					topicId, uploadListener);
		}
	}

	@Override
	public void pause() {
		Log.d(TAG, "unregisterListener");
		UploadReportsTaskMng.getInstance(context).removeChangeCallback(
				uploadListener);
	}

	/**
	 * Returns null, not an empty list, when the cursor is null or empty; each message gets the
	 * logged-in user's nickname or DEFAULT_NICK, and the cursor is closed after reading.
	 */
	private List<TopicMessage> loadUserMessages() {
		Log.d(TAG, "loadUserMessage");
		List<TopicMessage> result = null;
		String name = DEFAULT_NICK;
		Cursor cursor = context.getContentResolver().query(
				ContentUris.withAppendedId(
						TopicDbContract.MsgColumns.SUBJECT_CONTENT_URI, topicId), null,
				null, null, null);
		if (LoginManager.getInstance(context.getApplicationContext())
				.isLoggedIn()) {
			name = LoginManager.getInstance(context.getApplicationContext())
					.getUserInfo().getNickName();
		}
		while (cursor != null && cursor.moveToNext()) {
			if (result == null) {
				result = new ArrayList<TopicMessage>();
			}
			TopicMessage msg = TopicMessage.cursor2TopicMessage(cursor);
			msg.nick = name;
			Log.d(TAG, "loadUserMessage->msg.taskId=" + msg.taskId + "->msg.msg="
					+ msg.msg + "->status=" + msg.uploadStatus + "->vd="
					+ msg.vd + "->md=" + msg.md + "->progress="
					+ msg.uploadProgress + " ->rotation=" + msg.rotationAngle);
			result.add(msg);
		}
		if (cursor != null) {
		    Log.d(TAG, "loadUserMessage "+cursor.getCount());
			cursor.close();
		}
		return result;
	}

	/**
	 * Null or empty input gives null, while tasks that all convert to null give an empty list,
	 * because the list is created before the null check; each message also gets the device uuid
	 * and the login user name.
	 */
	private List<TopicMessage> buildUploadMessages(
			List<UploadBurstInfo> uploadBurstInfos) {
		Log.d(TAG, "loadUserMessage");
		List<TopicMessage> result = null;
		if (uploadBurstInfos != null && uploadBurstInfos.size() >= 1) {
			String name = DEFAULT_NICK;
			if (LoginManager.getInstance(context.getApplicationContext())
					.isLoggedIn()) {
				name = LoginManager
						.getInstance(context.getApplicationContext())
						.getUserInfo().getNickName();
			}
			for (UploadBurstInfo info : uploadBurstInfos) {
				if (result == null) {
					result = new ArrayList<TopicMessage>();
				}
				TopicMessage msg = TopicUtils.fromUploadInfo(info);
				Log.d(TAG, "uploadBurstInfo =" + info);
				if (msg == null) {
					Log.d(TAG, "loadUserMessage->null");
					continue;
				}
				msg.nick = name;
				msg.uid = DeviceUtils.getUuid(context);
				msg.user_id = LoginManager.getInstance(context).getUserName();
				Log.d(TAG, "loadUserMessage->msg.taskId=" + msg.taskId
						+ "->msg.msg=" + msg.msg + " createtime="
						+ msg.create_time);
				result.add(msg);
			}
		} else {
			Log.d(TAG, "uploadBurstInfos->null");
		}
		return result;
	}

	private void requestTopicMessages(int topMsgId, final int messageType) {
		Log.d(TAG, "getTopicMessages->index=" + topMsgId + "->newest="
				+ messageType);
		UserInfo2 userInfo = LoginManager
				.getInstance(context).getUserInfo();
		// Logged-out users are sent as user 0; the id string is parsed with Integer.valueOf, which
		// throws NumberFormatException if it is not a decimal int.
		String UserId = "0";
		if (userInfo != null) {
			UserId = userInfo.getUserId();
		}
		String uid = DeviceUtils.getUuid(context);
		TopicApi.getTopicMessages(context, topMsgId, messageType, PAGE_SIZE,
				uid, Integer.valueOf(UserId).intValue(), topicId, subjectId,
				requestCallback);
	}

	/**
	 * A missing result gives total 0 and a null list with count 0.
	 */
	private void notifyCacheLoaded(TopicMessageResult result) {
		List<TopicMessage> cacheMsgs = null;
		int total = 0;
		if (result != null) {
			total = result.total_rows;
			cacheMsgs = TopicUtils.toTopicMessages(result.list);
		}
		if (listener != null) {
			int localCount = cacheMsgs != null ? cacheMsgs.size() : 0;
			listener.onMessagesLoaded(total, localCount, cacheMsgs);
		}
	}

	/**
	 * Checks run in order: state 1, a request tag equal to the current subjectId (any other tag is
	 * a stale request from an earlier subject and is dropped), a non-null result, then the
	 * server's ok flag. Each failure reports its own code through onRequestError.
	 */
	private HttpResponseListener requestCallback = new HttpResponseListener() {
		@Override
		public void onResponse(String url, int state, Object result,
				int cacheControl, Request request,
				Map<String, String> respondHeaders) {
			if (listener != null) {
				String messageType = (String) request.getTag();
				if (state == 1) {
					if (!messageType.equals(subjectId)) {
						Log.d(TAG, "messageType is diff,old request!");
					} else if (result != null) {
						BaseFullDataResult baseResult = (BaseFullDataResult) result;
						if (baseResult.ok) {
							// Only the response that builds the first page, while the merged list
							// is still null, is written to the cache, encrypted with the key
							// loadCache decrypts with.
							if(msgData.isMergedNull()){
								String json = JacksonUtils.shareJacksonUtils()
										.parseObj2Json(baseResult.getData());
								String saveStr = EncryptUtils
										.encrypt(json, CryptConfig.secretKey1002);
								TopicMsgCache.saveMessages(topicId, saveStr,false);
							}
							Log.d(TAG, "onResponse data: " + baseResult);
							handleResponse(messageType, cacheControl,
									(TopicMessageResult) baseResult.getData());
						} else {
							Log.d(TAG, "Request topic msg error reason is "
									+ baseResult.reason);
							listener.onRequestError(cacheControl, 34);
						}
					} else {
						Log.e(TAG, "result is null!!");
						listener.onRequestError(cacheControl, 25);
					}
				} else {
					Log.e(TAG, "onResponse->state=" + state);
					// A failed request is reported with one code when the network is up and
					// another when it is down.
					if (NetworkUtils.isNetworkAvailable(context)) {
						listener.onRequestError(cacheControl, 32);
					} else {
						listener.onRequestError(cacheControl, 33);
					}
				}
			}
		}
	};

	/**
	 * The first page goes through setTopicMsgDataList and onPageLoaded, and later pages are
	 * appended as older or newer according to cacheControl. The total passed to the TopicMsgData
	 * methods is 0 and only logged there; matchCount then holds the merged size they return.
	 */
	private void handleResponse(String messageType, int cacheControl,
			TopicMessageResult result) {
		if (result != null) {
			int total = result.total_rows;
			List<TopicMessageItem> datas = result.list;
			int matchCount = 0;
			msgData.setTotalRows(total);
			Log.d(TAG,
					"onResponse->total=" + matchCount + "->datas.size="
							+ (datas == null ? 0 : datas.size()));

			if (listener != null) {
				if (datas != null && datas.size() >= 1) {
					if (msgData.isMergedNull()) {
						matchCount = msgData.setTopicMsgDataList(matchCount,
								datas);
						listener.onPageLoaded(messageType, total, matchCount, 
								msgData.getDisplayList());
					} else {
						if (cacheControl == typeMore) {
							matchCount = msgData.addMoreTopicMsgData(
									matchCount, datas);
							listener.onOlderLoaded(total, matchCount, 
									msgData.getDisplayList());
						} else {
							matchCount = msgData.addNewerTopicMsgData(
									matchCount, datas);
							listener.onNewerLoaded(total, matchCount, 
									msgData.getDisplayList());
						}
					}
				} else {
					// An empty response with nothing merged yet: with no own messages it is a load
					// error, otherwise the own messages alone form the page.
					if (msgData.isMergedNull()) {
						if (msgData.isLocalEmpty()) {
							listener.onLoadError(messageType);
						} else {
							matchCount = msgData.setTopicMsgDataList(matchCount,
									datas);
							listener.onPageLoaded(messageType, total, matchCount,
									msgData.getDisplayList());
						}
					} else {
						// No older items: if rows were removed since the footer was last set, the
						// footer is moved to the end and the list is sent again before
						// onNoMoreMessage.
						if (cacheControl == typeMore) {
							if (!msgData.isAtFooter()) {
								int pos = msgData.resetFooterPos();
								listener.onOlderLoaded(total, pos, 
										msgData.getDisplayList());
							}
							listener.onNoMoreMessage();
						} else {
							listener.onNoNewerMessage();
						}
					}
				}
			}
		}
	}

	@Override
	public void onMessageMatched(TopicMessage msg) {
		uploadCanceller.deleteVideoMsgByTaskId(msg.taskId);
	}

	/**
	 * upload task change call back
	 */
	private UploadReportsTaskMng.SubjectListener uploadListener = new UploadReportsTaskMng.SubjectListener() {
		@Override
		public void onUploadChanged(UploadBurstInfo uploadBurstInfo) {
			// Only packs the report into a Bundle and posts it, so the update runs on the
			// handler's thread; the keyset sent is the task's keyset with its own taskId appended,
			// which updateUploadMsg matches against each message's taskId.
			int progress = uploadBurstInfo.progress;
			Log.i(TAG, "task id = " + uploadBurstInfo.taskId + ", progress = "
					+ progress);
			Message msg = handler
					.obtainMessage(MsgHandler.MSG_USER_TOPIC_MSG_UPDATE);
			UploadMediaInfo mediaInfo = (UploadMediaInfo) uploadBurstInfo
					.getUploadData("UPLOAD_MEDIA_INFO");
			Bundle data = new Bundle();
			ArrayList<String> keyset = new ArrayList<String>(uploadBurstInfo
					.getKeyset());
			keyset.add(uploadBurstInfo.taskId);
			data.putStringArrayList(MsgHandler.KEY_SET, keyset);
			data.putInt(MsgHandler.KEY_STATUS,
					uploadBurstInfo.state.getValue());
			data.putInt(MsgHandler.KEY_PROGRESS, progress);
			data.putString(MsgHandler.KEY_VD, mediaInfo.vd);
			data.putString(MsgHandler.KEY_REF_URL, mediaInfo.url);
			data.putString(MsgHandler.KEY_PATH, uploadBurstInfo.filePath);
			data.putInt(MsgHandler.KEY_MSG_ID, mediaInfo.topicMsgId);
			data.putString(MsgHandler.KEY_VIDEO_MD, mediaInfo.md);
			msg.setData(data);
			msg.sendToTarget();
		}

		@Override
		public void onUploadDeleted(UploadBurstInfo task, boolean success) {
		}
	};
}
