/*
 * Holds the three push SDK providers in a static map keyed by push way (1, 2, 3), sends enable and
 * activity lifecycle calls to each one, and forwards push show and click statistics. init must run
 * first: until it does, the other methods skip the providers or return null. checkUploadPushTags
 * reads each provider's registration ID and builds a tag parameter set from device, user and
 * location data. On a background thread it uploads that set only when it differs from the cached
 * copy. The volatile uploading flag makes new checks return early while one is still pending.
 */
package com.dravilix.topvideo.core.push;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.dravilix.base.utils.CommonThreadPool;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.location.LocationHelper;
import com.dravilix.topvideo.core.location.locate.YFLocation;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.push.hw.PushInterfaceHw;
import com.dravilix.topvideo.core.push.jpush.PushInterfaceJpush;
import com.dravilix.topvideo.core.push.mi.PushInterfaceMi;
import com.dravilix.topvideo.core.push.tag.PushTagParam;
import com.dravilix.topvideo.core.push.tag.PushTagUploader;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.stat.StatEventFactory;
import com.dravilix.topvideo.utils.ChannelUtils;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.Map;

/**
 * 
 * 管理消息推送各种渠道的SDK，并调用上传数据的功能
 * 
 */
public class PushInstance {
	private static final String LOG_TAG = "PushInstance";
	/**
	 * Sent as the type field of every tag parameter set built here.
	 */
	private static final String PUSH_TYPE_APP = "1";
	/**
	 * Filled with the shorter then the longer screen side, for example "1080x1920".
	 */
	private static final String RESOLUTION_FORMAT = "%dx%d";
	/**
	 * Stays null until init runs, which is why every reader checks it for null first.
	 */
	private static SparseArray<PushProvider> pushers;
	/**
	 * Volatile because it is cleared on the thread-pool thread or in the HTTP callback, and then
	 * read on the calling thread.
	 */
	private static volatile boolean uploading = false;

	public static void init(Context context) {
		Log.d(LOG_TAG, "init begin");
		PushProvider jpush = new PushInterfaceJpush();
		PushProvider mi = new PushInterfaceMi();
		PushProvider hw = new PushInterfaceHw();
		// One user setting decides the starting enabled state of all three SDKs.
		boolean enabled = SettingHelper.isPushHighlights(context);
		jpush.init(context, enabled);
		Log.d(LOG_TAG, "init jpush finish");
		mi.init(context, enabled);
		Log.d(LOG_TAG, "init mipush finish");
		hw.init(context, enabled);
		Log.d(LOG_TAG, "init hwpush finish");
		// keyed by push way: 1 jpush, 2 xiaomi, 3 huawei
		pushers = new SparseArray<PushProvider>(3);
		pushers.put(1, jpush);
		pushers.put(2, mi);
		pushers.put(3, hw);
	}

	public static void setEnabled(Context context, boolean enable) {
		if (pushers != null) {
			int count = pushers.size();
			for (int i = 0; i < count; i++) {
				PushProvider pusher = pushers.valueAt(i);
				pusher.setEnabled(context, enable);
			}
		}
	}
	
	/**
	 * Returns null both before init and for a way with no provider, such as 4.
	 */
	public static PushProvider getPusher(int pushWay) {
		return pushers != null ? pushers.get(pushWay) : null;
	}

	public static void onActivityResume(Activity activity) {
		if (pushers != null) {
			int count = pushers.size();
			for (int i = 0; i < count; i++) {
				PushProvider pusher = pushers.valueAt(i);
				pusher.onActivityResume(activity);
			}
		}
	}

	public static void onActivityPause(Activity activity) {
		if (pushers != null) {
			int count = pushers.size();
			for (int i = 0; i < count; i++) {
				PushProvider pusher = pushers.valueAt(i);
				pusher.onActivityPause(activity);
			}
		}
	}

	public static void statPushShow(Context context, int pushWay, int pushType, String msgId, String vid, int pushSource) {
		Log.d(LOG_TAG,"statPushShow context: "+context+" pushWay: "+pushWay+" msgId: "+msgId+" vid: "+vid+" pushType: "+pushType+" pushSource: "+pushSource);
		StatEventFactory.triggerPushShowStatEvent(context, vid, pushType,pushWay, pushSource);
	}
	
	/**
	 * The click statistic is always recorded, but the SDK-level click report is sent only when a
	 * provider exists for pushWay.
	 */
	public static void statPushClick(Context context, int pushWay, int pushType, String msgId, String vid,int pushSource) {
		Log.d(LOG_TAG,"statPushClick context: "+context+" pushWay: "+pushWay+" msgId: "+msgId+" vid: "+vid+" pushSource: "+pushSource);
		StatEventFactory.triggerPushClickStatEvent(context, vid, pushType,pushWay, pushSource);
		if (pushers != null) {
			PushProvider pusher = pushers.get(pushWay);
			if (pusher != null) {
				pusher.reportPushClick(context, msgId);
			}
		}
	}
	
	public static void checkUploadPushTags(Context context) {
		Log.d(LOG_TAG,"checkUploadPushTags mUploadingTag: "+uploading);
		// The flag is set before any work, and every exit path below clears it again: no IDs,
		// unchanged parameters, or an upload response of any kind.
		if (!uploading) {
			uploading = true;
			PushProvider jPush = getPusher(1);
			PushProvider xiaomi = getPusher(2);
			PushProvider huawei = getPusher(3);
			// The IDs are read on the calling thread and captured as finals for the background
			// runnable.
			final String regId = jPush != null ? jPush.getRegId(context) : null;
			final String xiaomiRegId = xiaomi != null ? xiaomi.getRegId(context) : null;
			final String huaweiRegId = huawei != null ? huawei.getRegId(context) : null;
			Log.d(LOG_TAG,"checkUploadPushTags jpushRegId: "+regId+" miRegId: "+xiaomiRegId+" hwToken: "+huaweiRegId);
			// With no registration ID from any SDK there is nothing worth uploading, so the flag
			// is released at once.
			if (StringUtils.isEmpty(regId) && StringUtils.isEmpty(xiaomiRegId) && StringUtils.isEmpty(huaweiRegId)) {
				uploading = false;
			} else {
				CommonThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						if (StringUtils.isEmpty(regId) && StringUtils.isEmpty(xiaomiRegId) && StringUtils.isEmpty(huaweiRegId)) {
							uploading = false;
						} else {
							final PushTagParam param = createCurrPushTagParam(context, regId, xiaomiRegId, huaweiRegId);
							PushTagParam cached = PushTagStorage.getCachedPushTag(context);
							Log.d(LOG_TAG,"checkUploadPushTags lastParam: "+cached+" currParam: "+param);
							// When no cache has been saved yet, cached is null, so the comparison
							// is made against null.
							if (!param.equals(cached)) {
								PushTagUploader.upload(context, param, new HttpResponseListener() {
									@Override
									public void onResponse(String tag, int resultCode, Object result, int id, 
										Request origReq, Map<String, String> headers) {
										Log.d(LOG_TAG,"uploadPushTag onResponse state: "+resultCode+" result: "+result);
										// The cache is updated only after a response that is a
										// BaseResult with ok set, so a failed upload is tried
										// again on the next check.
										if (result != null && result instanceof BaseResult && ((BaseResult) result).ok) {
											PushTagStorage.saveCachedPushTag(context, param);
										}
										// Cleared whatever the result code, so a failed upload
										// does not block later checks.
										uploading = false;
									}
								});
							} else {
								uploading = false;
							}
						}
					}
				});
			}
		}
	}

	private static PushTagParam createCurrPushTagParam(Context context, String jpushRegId, String miRegId, String hwToken) {
		Log.d(LOG_TAG,"createCurrPushTagParam jpushRegId: "+jpushRegId+" miRegId: "+miRegId+" hwToken: "+hwToken);
		LoginManager loginManager = LoginManager.getInstance(context.getApplicationContext());
		String uname = loginManager.getUserName();
		PushTagParam param = new PushTagParam();
		param.uid = DeviceUtils.getUuid(context);
		param.reg_id = jpushRegId;
		param.xiaomi_reg_id = miRegId;
		param.huawei_reg_id = hwToken;
		int width = DisplayUtils.getScreenWidth(context);
		int height = DisplayUtils.getScreenHeight(context);
		// Ordering the sides makes the string independent of orientation: a 1920x1080 reading
		// still gives "1080x1920", so rotating the device does not change the parameters or force
		// an upload.
		param.reso = String.format(RESOLUTION_FORMAT, Math.min(width, height), Math.max(width, height));
		param.sysver = DisplayUtils.getSystemVersion();
		param.type = PUSH_TYPE_APP;
		// A logged-out user is stored as an empty string, not null.
		param.user_id = uname == null ? "" : uname;
		param.appVer = DisplayUtils.getAppVersion(context);
		param.channel = ChannelUtils.getChannel(context);
		YFLocation location = LocationHelper.getLocation(context);
		// Province, city and district stay unset when no location is available.
		if (location != null) {
			param.pro = location.province;
			param.city = location.city;
			param.pref = location.district;
		}
		String[] romInfo = DisplayUtils.getRomInfo(context);
		// ROM fields are filled only when both the name and the version are present.
		if (romInfo != null && romInfo.length >= 2){
			param.rom = romInfo[0];
			param.rom_ver = romInfo[1];
		}
		return param;
	}

}
