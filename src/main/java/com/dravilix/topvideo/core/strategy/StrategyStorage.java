/*
 * Static accessors over the private SharedPreferences file "STRATEGY_PREFERENCE". Primitive
 * settings are stored directly and committed synchronously. Object values (tips, activity info,
 * share event, share list) are turned into JSON by JacksonUtils, encrypted with
 * AesStorageEncryptor under CryptConfig.secretKey1001, and stored as strings; the readers reverse
 * those steps. Each getter supplies its own default when a key is absent. StrategyController
 * writes most values, and ActivityInfoPresenter reads the activity info.
 */
package com.dravilix.topvideo.core.strategy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dravilix.base.utils.storage.AesStorageEncryptor;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.strategy.api.result.ActivityInfo;
import com.dravilix.topvideo.core.strategy.api.result.ShareEvent;
import com.dravilix.topvideo.core.strategy.api.result.UserNewTip;

import java.util.ArrayList;
import java.util.List;

public class StrategyStorage {
	private static final String PREFERENCE_NAME = "STRATEGY_PREFERENCE";
	private static final String LAST_UPDATE_TIME_KEY = "KEY_LAST_UPDATE_TIME";
	private static final String APP_VERSION_CODE_KEY = "KEY_APP_VERSION_CODE";
	private static final String PLAY_BY_APP_KEY = "KEY_PLAY_BY_APP";
	private static final String SHOW_MANUAL_TASK_ENTRY_KEY = "KEY_SHOW_MANUAL_TASK_ENTRY";
	private static final String SHOW_AUTO_TASK_ENTRY_KEY = "KEY_SHOW_AUTO_TASK_ENTRY";
	private static final String DEFAULT_DESTROY_TIME_KEY = "KEY_DEFAULT_DESTROY_TIME";
	private static final String SHOW_BURST_TOPIC_FIRST_KEY = "KEY_SHOW_BURST_TOPIC_FIRST";
	private static final String MY_ACTIVITY_KEY = "key_my_activity";
	private static final String RECORD_VIDEO_TYPE_KEY = "key_record_video_type";
	private static final String RECORD_TYPE_KEY = "key_record_type";
	private static final String UPLOAD_RETRY_TIMES_KEY = "key_upload_retry_times";

	private static final String ACTIVITY_TIPS_KEY = "key_activity_tips";
	private static final String WALLET_TIPS_KEY = "key_wallet_tips";

	private static final String SHOW_BOTTOM_TIPS_KEY = "show_bottom_tips";
	private static final String MY_WALLET_URL_KEY = "my_wallet_url";

	private static final String ACTIVITY_INFO_KEY = "key_activity_info";

	private static final String SHARE_EVENT_KEY = "key_share_event";
	private static final String SHARE_LIST_KEY = "key_share_list";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static void setAppVersionCode(Context context, int code) {
		// commit writes to disk synchronously before returning, so a later read sees the value
		// even after a process restart.
		getPreferences(context).edit().putInt(APP_VERSION_CODE_KEY, code).commit();
	}

	public static int getAppVersionCode(Context context) {
		// A default of 0 makes StrategyController.checkUpdate request a fetch.
		return getPreferences(context).getInt(APP_VERSION_CODE_KEY, 0);
	}

	public static void setLastUpdateTime(Context context, long time) {
		getPreferences(context).edit().putLong(LAST_UPDATE_TIME_KEY, time).commit();
	}

	public static long getLastUpdateTime(Context context) {
		// A default of 0 makes the first interval check see elapsed time far above one hour.
		return getPreferences(context).getLong(LAST_UPDATE_TIME_KEY, 0);
	}

	public static void setDefaultDestroyTime(Context context, int time) {
		getPreferences(context).edit().putInt(DEFAULT_DESTROY_TIME_KEY, time).commit();
	}

	public static int getDefaultDestroyTime(Context context) {
		return getPreferences(context).getInt(DEFAULT_DESTROY_TIME_KEY, 0);
	}

	public static void setPlayByApp(Context context, boolean playByApp) {
		getPreferences(context).edit().putBoolean(PLAY_BY_APP_KEY, playByApp).commit();
	}

	public static void setShowManualTaskEntry(Context context, boolean showManualTaskEntry) {
		getPreferences(context).edit().putBoolean(SHOW_MANUAL_TASK_ENTRY_KEY, showManualTaskEntry).commit();
	}

	public static void setShowAutoTaskEntry(Context context, boolean showAutoTaskEntry) {
		getPreferences(context).edit().putBoolean(SHOW_AUTO_TASK_ENTRY_KEY, showAutoTaskEntry).commit();
	}

	public static void setShowBurstTopicFirst(Context context, boolean showBurstTopicFirst) {
		getPreferences(context).edit().putBoolean(SHOW_BURST_TOPIC_FIRST_KEY, showBurstTopicFirst).commit();
	}
	
	public static boolean isShowBurstTopicFirst(Context context) {
		return getPreferences(context).getBoolean(SHOW_BURST_TOPIC_FIRST_KEY, false);
	}

	public static boolean isPlayByApp(Context context) {
		// Defaults differ by key: play by app, the manual and auto task entries, and bottom tips
		// default to true, while burst topic first defaults to false.
		return getPreferences(context).getBoolean(PLAY_BY_APP_KEY, true);
	}

	public static boolean isShowManualTaskEntry(Context context) {
		return getPreferences(context).getBoolean(SHOW_MANUAL_TASK_ENTRY_KEY, true);
	}

	public static boolean isShowAutoTaskEntry(Context context) {
		return getPreferences(context).getBoolean(SHOW_AUTO_TASK_ENTRY_KEY, true);
	}

	public static void setMyActivity(Context context, String url) {
		getPreferences(context).edit().putString(MY_ACTIVITY_KEY, url).commit();
	}
	
	public static String getMyActivity(Context context) {
		return getPreferences(context).getString(MY_ACTIVITY_KEY, null);
	}

	public static void setRecordVideoType(Context context, int type) {
		getPreferences(context).edit().putInt(RECORD_VIDEO_TYPE_KEY, type).commit();
	}

	public static int getRecordVideoType(Context context) {
		return getPreferences(context).getInt(RECORD_VIDEO_TYPE_KEY, 0);
	}

	public static void setRecordType(Context context, int type) {
		getPreferences(context).edit().putInt(RECORD_TYPE_KEY, type).commit();
	}

	public static int getRecordType(Context context){
		return getPreferences(context).getInt(RECORD_TYPE_KEY, 0);
	}

	public static void setUploadRetryTimes(Context context, int times) {
		getPreferences(context).edit().putInt(UPLOAD_RETRY_TIMES_KEY, times).commit();
	}

	public static void setShowBottomTips(Context context, boolean showBottomTips) {
		getPreferences(context).edit().putBoolean(SHOW_BOTTOM_TIPS_KEY, showBottomTips).commit();
	}
	
	public static boolean isShowBottomTips(Context context) {
		return getPreferences(context).getBoolean(SHOW_BOTTOM_TIPS_KEY, true);
	}

	public static void setActivityTips(Context context,UserNewTip tip){
		putObject(context,ACTIVITY_TIPS_KEY,tip);
	}

	public static UserNewTip getActivityTips(Context context){
		return getObject(context,ACTIVITY_TIPS_KEY,UserNewTip.class);
	}

	public static void setWalletTips(Context context,UserNewTip tip){
		putObject(context,WALLET_TIPS_KEY,tip);
	}

	public static UserNewTip getWalletTips(Context context){
		return getObject(context,WALLET_TIPS_KEY,UserNewTip.class);
	}

	public static void setShareEvent(Context context, ShareEvent event) {
		putObject(context, SHARE_EVENT_KEY, event);
	}

	public static ShareEvent getShareEvent(Context context) {
		return getObject(context, SHARE_EVENT_KEY, ShareEvent.class);
	}

	public static void setShareList(Context context, List<String> list) {
		putObject(context, SHARE_LIST_KEY, list);
	}
	public static List<String> getShareList(Context context) {
		return getObjectList(context, SHARE_LIST_KEY,String.class);
	}

	public static int getUploadRetryTimes(Context context) {
		// The default of 3 applies only until a handled server response, because handleResponse
		// always writes upload_retry_times.
		return getPreferences(context).getInt(UPLOAD_RETRY_TIMES_KEY, 3);
	}

	public static String getMyWalletUrl(Context context) {
		return getPreferences(context).getString(MY_WALLET_URL_KEY, null);
	}

	public static void setMyWalletUrl(Context context, String url) {
		getPreferences(context).edit().putString(MY_WALLET_URL_KEY, url).commit();
	}
 	public static void setActivityInfo(Context context, ActivityInfo info){
		putObject(context, ACTIVITY_INFO_KEY, info);
	}

	public static ActivityInfo getActivityInfo(Context context){
		return getObject(context, ACTIVITY_INFO_KEY ,ActivityInfo.class);
	}
	
	/**
	 * A null obj leaves value null, and putString with null removes the key, so getObject then
	 * returns null.
	 */
	public static <T> void putObject(Context context, String key, T obj) {
		String value = null;
		if (obj != null) {
			String json = JacksonUtils.shareJacksonUtils().parseObj2Json(obj);
			value = new AesStorageEncryptor(CryptConfig.secretKey1001).encrypt(json);
		}
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * An absent or empty string returns null. Otherwise the string is decrypted with the same key
	 * used by putObject and parsed into cls.
	 */
	public static <T> T getObject(Context context, String key, Class<T> cls) {
		T obj = null;
		String json = null;
		String value = getPreferences(context).getString(key, null);
		if (!TextUtils.isEmpty(value)) {
			json = new AesStorageEncryptor(CryptConfig.secretKey1001).decrypt(value);
			obj = JacksonUtils.shareJacksonUtils().parseJson2Obj(json, cls);
		}
		return obj;
	}  
	
	/**
	 * Reads lists written by putObject as a JSON array. It returns null, not an empty list, when
	 * nothing is stored, so getShareList can return null.
	 */
	public static <T> ArrayList<T> getObjectList(Context context, String key, Class<T> cls) {
		ArrayList<T> list = null;
		String json = null;
		String value = getPreferences(context).getString(key, null);
		if (!TextUtils.isEmpty(value)) {
			json = new AesStorageEncryptor(CryptConfig.secretKey1001).decrypt(value);
			list = JacksonUtils.shareJacksonUtils().parseJson2List(json, cls);
		}
		return list;
	}
}
