/*
 * Keeps the last successfully uploaded push tag parameters as JSON, and a separate hw_token
 * string, in private SharedPreferences. PushInstance compares new parameters against the cached
 * copy to decide whether to upload.
 */
package com.dravilix.topvideo.core.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.core.push.tag.PushTagParam;

/**
 * 
 * 保存Push中涉及到的一些平台相关信息，主要为PUSH SDK的注册ID。
 * 
 */
public class PushTagStorage {
	
	private static final String TAG = "PushTagStorage";
	
	private static final String PREFS_NAME = "PUSH_TAG_STORAGE";
	private static final String KEY_TAG_CACHE = "KEY_PUSH_TAG_CACHE";
	private static final String KEY_HW_TOKEN = "hw_token";
	
	private static SharedPreferences getPrefs(Context context){
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns null for a null context or when nothing has been saved.
	 */
	public static PushTagParam getCachedPushTag(Context context) {
		if (context != null) {
			String paramStr = getPrefs(context).getString(KEY_TAG_CACHE, null);
			if (paramStr != null) {
				PushTagParam param = JacksonUtils.shareJacksonUtils().parseJson2Obj(paramStr, PushTagParam.class);
				return param;
			}
		}
		return null;
	}
	
	/**
	 * Passing null removes the cached entry, so the next comparison finds no cache. commit writes
	 * synchronously on the calling thread.
	 */
	public static void saveCachedPushTag(Context context, PushTagParam param) {
		if (context != null) {
			if (param != null) {
				String paramStr = JacksonUtils.shareJacksonUtils().parseObj2Json(param);
				getPrefs(context).edit().putString(KEY_TAG_CACHE, paramStr).commit();
			} else {
				getPrefs(context).edit().remove(KEY_TAG_CACHE).commit();
			}
		}
	}
	
	/**
	 * Unlike the tag methods, these do not check context for null.
	 */
	public static void saveHwToken(Context context, String token) {
		getPrefs(context).edit().putString(KEY_HW_TOKEN, token).commit();
	}
	
	public static String getHwToken(Context context) {
		return getPrefs(context).getString(KEY_HW_TOKEN, null);
	}

}
