/*
 * Stores two download settings in a private SharedPreferences file. One is a flag for whether
 * tasks resume automatically, which reads as true until it is first set. The other is an integer
 * network condition, which reads as 0 until it is first set.
 */
package com.dravilix.topvideo.core.download.service.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class TaskPreference {

	private static final String TAG = "TaskPreference";
	private static final String PREFERENCE_FILE = "TASK_PREFERENCE";
	private static final String KEY_AUTO_TASK = "KEY_AUTO_TASK";
	private static final String KEY_NETWORK_CONDITION = "KEY_NETWORK_CONDITION";
	private SharedPreferences preferences;

	public TaskPreference(Context context) {
		preferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * 设置自动下载中的任务 
	 * @param auto
	 */
	public void setAutoTask(boolean auto) {
		// commit() writes synchronously, so a read right after this call returns the new value.
		preferences.edit().putBoolean(KEY_AUTO_TASK, auto).commit();
	}
	
	/**
	 * 判断是否可以自动下载任务
	 */
	public boolean isAutoTask(){
		return preferences.getBoolean(KEY_AUTO_TASK, true);
	}
	
	public void setNetworkCondition(int nwcon){
		preferences.edit().putInt(KEY_NETWORK_CONDITION, nwcon).commit();
	}
	
	public int getNetworkCondition(){
		return preferences.getInt(KEY_NETWORK_CONDITION, 0);
	}
}
