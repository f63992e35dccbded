/*
 * A lazily created singleton that caches server-driven strategy settings. The constructor loads
 * the flags and share config from StrategyStorage. checkUpdate fetches new settings when the app
 * version code has risen, when no code is stored, or when an hour has passed since the last
 * applied update. requestStrategy marks a request in flight and hands the response to
 * handleResponse, which persists every field and then stamps the version code and time. Only
 * shareEvent and shareList are refreshed in memory; the boolean flags keep their startup values
 * until release lets getInstance build a new instance.
 */
package com.dravilix.topvideo.core.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.core.strategy.api.StrategyApi;
import com.dravilix.topvideo.core.strategy.api.result.ShareEvent;
import com.dravilix.topvideo.core.strategy.api.result.StrategyResult;
import com.dravilix.topvideo.core.strategy.api.result.UserNewTip;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class StrategyController {
	private static final String TAG = "StrategyController";
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, one hour.
	 */
	private static final long UPDATE_INTERVAL_MS = 60 * 60 * 1000;

	private static StrategyController instance;

	/**
	 * The first call creates the instance from its context; later calls ignore their argument and
	 * return the same object.
	 */
	public static StrategyController getInstance(Context context) {
		if (instance == null) {
			instance = new StrategyController(context);
		}
		return instance;
	}

	/**
	 * Nulling the instance makes the next getInstance reload every flag from storage.
	 */
	public static void release() {
		Log.d(TAG, "release");
		if (instance != null) {
			instance.onRelease();
			instance = null;
		}
	}

	private Context context;
	private boolean playByApp = true;
	private boolean showAutoTaskEntry = true;
	private boolean showBurstTopicFirst = false;
	private boolean showBottomTips = false;
	/**
	 * Guards against overlapping fetches. It is set before the API call and cleared at the end of
	 * onResponse, whatever the status.
	 */
	private AtomicBoolean requesting = new AtomicBoolean(false);

	private ShareEvent shareEvent;
	private List<String> shareList;

	private StrategyController(Context context) {
		// The application context is kept, so the singleton doesn't hold the caller's context.
		this.context = context.getApplicationContext();
		playByApp = StrategyStorage.isPlayByApp(this.context);
		showAutoTaskEntry = StrategyStorage.isShowAutoTaskEntry(this.context);
		showBurstTopicFirst = StrategyStorage.isShowBurstTopicFirst(this.context);
		showBottomTips = StrategyStorage.isShowBottomTips(this.context);

		shareEvent = StrategyStorage.getShareEvent(this.context);
		shareList = StrategyStorage.getShareList(this.context);

		Log.d(TAG, "StrategyController mPlayByApp: " + playByApp + " mShowAutoTaskEntry: " + showAutoTaskEntry + " mShowBurstTopicFirst: "
				+ showBurstTopicFirst);
	}

	private void onRelease() {
	}

	public void checkUpdate() {
		boolean isRequesting = requesting.get();
		Log.d(TAG, "checkUpdate requesting: " + isRequesting);
		if (!isRequesting) {
			long lastUpdateTime = StrategyStorage.getLastUpdateTime(context);
			long currTime = System.currentTimeMillis();
			int lastVerCode = StrategyStorage.getAppVersionCode(context);
			int currVerCode = DisplayUtils.getVersionCode(context);
			Log.d(TAG, "checkUpdate lastUpdateTime: " + lastUpdateTime + " currTime: " + " lastVerCode: " + lastVerCode + " currVerCode: " + currVerCode);
			// For example, a stored code of 0 (the default when never written) fetches, and so
			// does stored 12 with current 13. With stored 13, current 13 and a last update 30
			// minutes ago, 1,800,000 < 3,600,000, so it skips.
			if (currVerCode > lastVerCode || lastVerCode <= 0) {
				requestStrategy();
			} else {
				if ((currTime - lastUpdateTime) >= UPDATE_INTERVAL_MS) {
					requestStrategy();
				} else {
					Log.d(TAG, "\u8ddd\u79bb\u4e0a\u6b21\u66f4\u65b0\u65f6\u95f4\u95f4\u9694\u4e0d\u8db3\u4e00\u5929");
				}
			}
		}
	}

	private void requestStrategy() {
		requesting.set(true);
		StrategyApi.fetchStrategy(context, new HttpResponseListener() {
			@Override
			public void onResponse(String apiTag, int statCode, Object result, int msg2, Request mRequest, Map<String, String> headers) {
				Log.d(TAG, "onResponse state: " + statCode + " result: " + result + " mRequesting: " + requesting.get());
				// Only statCode 1 with a StrategyResult is applied. Any other outcome leaves
				// storage untouched, and because lastUpdateTime is not rewritten, the next
				// checkUpdate requests again.
				if (statCode == 1) {
					if (result != null && result instanceof StrategyResult) {
						handleResponse((StrategyResult) result);
					}
				}

				requesting.set(false);
			}
		});

	}

	private void handleResponse(StrategyResult result) {
		Log.d(TAG, "handleResponse result: " + result + " mContext: " + context);
		if (context != null) {
			final Context context = this.context;

			// Each integer flag becomes true only when it equals exactly 1; for example, playtype
			// 2 yields false.
			final boolean playByApp = (result.playtype == 1 ? true : false);
			final boolean showManualTaskEntry = (result.lixianbtn == 1 ? true : false);
			final boolean showAutoTaskEntry = (result.mianliuliang == 1 ? true : false);
			final boolean showBurstTopicFirst = (result.bh == 1 ? true : false);
			final int destroyTime = result.subject_destory_time;
			StrategyStorage.setPlayByApp(context, playByApp);
			StrategyStorage.setShowManualTaskEntry(context, showManualTaskEntry);
			StrategyStorage.setShowAutoTaskEntry(context, showAutoTaskEntry);
			StrategyStorage.setShowBurstTopicFirst(context, showBurstTopicFirst);
			StrategyStorage.setDefaultDestroyTime(context, destroyTime);
			StrategyStorage.setRecordVideoType(context, result.record_video_type);
			// Values outside 0..2 are not stored. For example, record_type 3 leaves the previous
			// value, or the default 0.
			if (result.record_type >= 0 && result.record_type <= 2) {
				StrategyStorage.setRecordType(context, result.record_type);
			}
			// An empty my_activity keeps the previously stored URL. my_wallet, by contrast, is
			// written below even when null.
			if(!TextUtils.isEmpty(result.my_activity)){
				StrategyStorage.setMyActivity(context, result.my_activity);
			}
			StrategyStorage.setUploadRetryTimes(context, result.upload_retry_times);

			//set 活动配置
			UserNewTip localActivityTips = StrategyStorage.getActivityTips(context);
			UserNewTip newActivityTips = result.my_atips;
			if(result.my_atips!=null){
				// When the server tip equals the stored one, the stored isRead flag is copied onto
				// the new object before saving, so read state survives a refresh. A different tip
				// is saved with whatever isRead it carries, and a null tip clears the stored
				// entry.
				if(localActivityTips!=null&&localActivityTips.equals(newActivityTips)){//之前已经有数据了，而且服务器返回的数据跟本地保存的是一样的
					result.my_atips.isRead = localActivityTips.isRead;
					StrategyStorage.setActivityTips(context, result.my_atips);
				}else{
					StrategyStorage.setActivityTips(context, result.my_atips);
				}
			}else{
				StrategyStorage.setActivityTips(context,(UserNewTip) null);
			}
			Log.d(TAG,"result.my_atips="+result.my_atips);

			// Stored unconditionally. A null activity clears the key, so ActivityInfoPresenter
			// then reads null from getActivityInfo.
			StrategyStorage.setActivityInfo(context, result.activity);

			//set 钱包配置
			UserNewTip localWalletTips = StrategyStorage.getWalletTips(context);
			UserNewTip newWalletTips = result.my_wallet_tips;
			if(result.my_wallet_tips!=null){
				// Same rule as the activity tips: the read flag is carried over only for an equal
				// tip.
				if(localWalletTips!=null && localWalletTips.equals(newWalletTips)){
					result.my_wallet_tips.isRead = localWalletTips.isRead;
					StrategyStorage.setWalletTips(context, result.my_wallet_tips);
				}else{
					StrategyStorage.setWalletTips(context, result.my_wallet_tips);
				}
			}else{
				StrategyStorage.setWalletTips(context, (UserNewTip)null);
			}

			Log.d(TAG,"result.my_wallet="+result.my_wallet_tips);
			StrategyStorage.setMyWalletUrl(context, result.my_wallet);

			//share config
			StrategyStorage.setShareEvent(context, result.share);
			// The share fields are the only values mirrored into memory here, so the getters below
			// reflect them at once.
			shareEvent = result.share;
			StrategyStorage.setShareList(context, result.share_list);
			shareList = result.share_list;

			// Written last and only on a handled response, so checkUpdate measures the interval
			// from the last applied strategy.
			StrategyStorage.setAppVersionCode(context, DisplayUtils.getVersionCode(context));
			StrategyStorage.setLastUpdateTime(context, System.currentTimeMillis());
		}
	}

	public boolean isPlayByApp() {
		return playByApp;
	}

	public boolean isShowBottomTips() {
		return showBottomTips;
	}

	public void setShowBottomTips(boolean showBottomTips) {
		this.showBottomTips = showBottomTips;
		// The field and storage are updated together, so the value survives a new instance.
		StrategyStorage.setShowBottomTips(context, showBottomTips);
	}

	public boolean isShowAutoTaskEntry() {
		return showAutoTaskEntry;
	}

	public boolean isShowBurstTopicFirst() {
		return showBurstTopicFirst;
	}

	public ShareEvent getShareEvent() {
		return shareEvent;
	}

	public List<String> getShareList() {
		return shareList;
	}

}
