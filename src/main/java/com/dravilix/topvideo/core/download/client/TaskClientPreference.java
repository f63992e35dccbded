/*
 * Static accessors over one private SharedPreferences file that holds download settings: auto-task
 * count, an auto-task switch and a network condition value. Each setter uses commit, which writes
 * synchronously on the calling thread. Unset values read as 0 for both integers and true for the
 * switch.
 */
package com.dravilix.topvideo.core.download.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description: 下载客户端配置
 */
public class TaskClientPreference {
	private static final String PREF_NAME = "TASK_CLIENT_PREFERENCE";
	private static final String KEY_AUTO_TASK_COUNT = "KEY_AUTO_TASK_COUNT";
	private static final String KEY_AUTO_TASK = "KEY_AUTO_TASK";
	private static final String KEY_NETWORK_CONDITION = "KEY_NETWORK_CONDITION";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void setAutoTaskCount(Context context, int count) {
		// commit blocks until the write ends; on the main thread this stalls the UI for the disk
		// write.
		getPreferences(context).edit().putInt(KEY_AUTO_TASK_COUNT, count).commit();
	}

	public static int getAutoTaskCount(Context context) {
		return getPreferences(context).getInt(KEY_AUTO_TASK_COUNT, 0);
	}

	public static void setAutoTaskEnabled(Context context, boolean enable) {
		getPreferences(context).edit().putBoolean(KEY_AUTO_TASK, enable).commit();
	}

	public static boolean isAutoTaskEnabled(Context context) {
		// Defaults to enabled when the key has never been written.
		return getPreferences(context).getBoolean(KEY_AUTO_TASK, true);
	}

	public static void setNetworkCondition(Context context, int value) {
		getPreferences(context).edit().putInt(KEY_NETWORK_CONDITION, value).commit();
	}

	public static int getNetworkCondition(Context context) {
		return getPreferences(context).getInt(KEY_NETWORK_CONDITION, 0);
	}
}
