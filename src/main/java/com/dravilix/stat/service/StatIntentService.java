/*
 * Handles statistics commands sent as intents, one at a time on the IntentService worker thread.
 * Each intent first pushes its config extras into the record storage that the StatManager
 * singleton returns. It then replays any map of pending StatEvent objects into that storage. Only
 * after that does it run the branch chosen by its action: flush, send one type, clear records, or
 * report a network change. onCreate obtains the singleton, and onDestroy destroys it and ends the
 * whole process.
 */
package com.dravilix.stat.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.stat.SendStrategy;
import com.dravilix.stat.SendType;
import com.dravilix.stat.StatEvent;
import com.dravilix.stat.StatManager;
import com.dravilix.stat.process.ProxyStatProcess;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * cmd的请求参数解释如下：<br/>
 * 
 * ACTION_SEND_ALL_STAT：发送所有的统计记录<br/>
 * ACTION_SEND_STAT_BY_TYPE：发送指定类型的统计记录<br/>
 * ACTION_SEND_STAT_WHEN_START：每次运行程序时发送的策略方式<br/>
 * ACTION_SEND_STAT_WHEN_QUIT：每次退出程序时发送的策略方式<br/>
 * ACTION_SEND_STAT_ON_NETWORK_CHANGED：当网络改变时，发送的策略方式<br/>
 * KEY_CHANNEL_ID：渠道ID<br/>
 * KEY_UID：UID<br/>
 * KEY_VERSION：版本号<br/>
 * KEY_SEND_STRATEGY：发送的时机<br/>
 * KEY_INTERVAL_TIME：间隔时间<br/>
 * KEY_STRATEGY_ALLOW_SEND_NETWORK：策略允许发送的网络类型<br/>
 * KEY_IS_ALLOW_SEND_TYPE_OF_STAT_RECORD：是否允许发送或接收StatRecord<br/>
 * KEY_EVENT_ID：事件ID<br/>
 * <br/>
 * KEY_PARAMS：事件参数
 * 
 */

public class StatIntentService extends IntentService {

	/**
	 * Serves as both the worker thread name passed to the IntentService constructor and the log
	 * tag.
	 */
	private static final String SERVICE_NAME = "StatIntentService";
	private static final String LOG_TAG = SERVICE_NAME;
	
	public static final String ACTION_SEND_ALL_STAT = "ACTION_SEND_ALL_STAT";
	public static final String ACTION_SEND_STAT_BY_TYPE = "ACTION_SEND_STAT_BY_TYPE";
	public static final String ACTION_SEND_STAT_WHEN_START = "ACTION_SEND_STAT_WHEN_START";
	public static final String ACTION_SEND_STAT_WHEN_QUIT = "ACTION_SEND_STAT_WHEN_QUIT";
	public static final String ACTION_SEND_STAT_ON_NETWORK_CHANGED = "ACTION_SEND_STAT_ON_NETWORK_CHANGED";
	
	public static final String KEY_SEND_TYPE = "KEY_SEND_TYPE"; 
	public static final String KEY_CHANNEL_ID = "KEY_CHANNEL_ID";
	public static final String KEY_UID = "KEY_UID"; 
	public static final String KEY_VERSION = "KEY_VERSION";
	public static final String KEY_SEND_STRATEGY = "KEY_SEND_STRATEGY";
	public static final String KEY_INTERVAL_TIME = "KEY_INTERVAL_TIME";
	public static final String KEY_STRATEGY_ALLOW_SEND_NETWORK = "KEY_STRATEGY_ALLOW_SEND_NETWORK";
	public static final String KEY_IS_ALLOW_SEND_TYPE_OF_STAT_RECORD = "KEY_IS_ALLOW_SEND_TYPE_OF_STAT_RECORD";
	public static final String KEY_ENCRYPT_KEY = "KEY_ENCRYPT_KEY";
	
	public static final String KEY_PAGE_NAME = "KEY_PAGE_NAME";
	public static final String KEY_EVENT_ID = "KEY_EVENT_ID";
	public static final String KEY_PARAMS = "KEY_PARAMS";
	
	public static final String KEY_STATEVENTS= "KEY_STATEVENTS";
	
	public StatIntentService() {
		super(SERVICE_NAME);
	}
	
	/**
	 * Calls StatManager.getInstance(this) on every use instead of keeping the result in a field,
	 * so each step reaches whatever storage the singleton holds at that moment.
	 */
	private ProxyStatProcess getStatDispatcher() {
		return StatManager.getInstance(this).getRecordStorage();
	}
	
	/**
	 * The unchecked warning comes from casting the Serializable extra to HashMap<String,
	 * StatEvent>; entries are then read as StatEvent with no further check.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			
			Log.i(LOG_TAG, "onHandleIntent>>>action=" + action);
			
			String channel_id = intent.getStringExtra(KEY_CHANNEL_ID);
			String uid = intent.getStringExtra(KEY_UID);
			String version = intent.getStringExtra(KEY_VERSION);
			SendStrategy sendStrategy = (SendStrategy) intent.getSerializableExtra(KEY_SEND_STRATEGY);
			int intervalTime = intent.getIntExtra(KEY_INTERVAL_TIME, 100);
			int strategyAllowSendNetwork = intent.getIntExtra(KEY_STRATEGY_ALLOW_SEND_NETWORK, 4);
			boolean isAllowSendTypeOfStatRecord = intent.getBooleanExtra(KEY_IS_ALLOW_SEND_TYPE_OF_STAT_RECORD, true); 
			String encryptKey = intent.getStringExtra(KEY_ENCRYPT_KEY);
			// Config is reapplied on every intent, before any events or actions are handled, so
			// missing extras overwrite earlier values with null. The record storage hands the
			// records to StatService, which sends them by type: the strategy, interval and network
			// extras have no setting there.
			getStatDispatcher().setCommonParams(encryptKey, channel_id, getStatDispatcher().getAppKey(), version, uid);
			
			// Only a HashMap is replayed: null or any other type fails the instanceof test and is
			// skipped. Keys are ignored, and every value must be non-null. Each value is reported
			// as a When_Quit event with its own id, parameters and network type. Replay happens
			// before the action branch, so a flush in the same intent runs after these events are
			// stored.
			Serializable events = intent.getSerializableExtra(KEY_STATEVENTS);
			
			if (events instanceof HashMap) {
				for(Map.Entry<String, StatEvent> entry : ((HashMap<String, StatEvent>) events).entrySet()) {
					StatEvent oldEvent = entry.getValue();
					getStatDispatcher().reportEvent(oldEvent.eventId, oldEvent.getParamList(), SendType.When_Quit, oldEvent.getSendNetworkType());
				}
			}
			
			// Actions are compared as constant.equals(action), so a null or unknown action runs no
			// branch, but the config and replay above have already been applied.
			if (ACTION_SEND_ALL_STAT.equals(action)) {
				getStatDispatcher().flush();
			} else if (ACTION_SEND_STAT_BY_TYPE.equals(action)) {
				// A missing send type is logged as null and nothing is sent.
				SendType sendType = (SendType) intent.getSerializableExtra(KEY_SEND_TYPE);
				
				Log.w(LOG_TAG, "onHandleIntent>>>sendType="+sendType);
				
				if (sendType != null) {
					getStatDispatcher().sendByType(sendType);
				}
			} else if (ACTION_SEND_STAT_WHEN_START.equals(action)) {
				// The start action clears stored records and does not send them.
				getStatDispatcher().clearRecords();
			} else if (ACTION_SEND_STAT_WHEN_QUIT.equals(action)) {
				getStatDispatcher().flush();
			} else if (ACTION_SEND_STAT_ON_NETWORK_CHANGED.equals(action)) {
				// Network changes go to StatManager itself, with the type read from the device
				// when the intent is handled, not from the intent.
				StatManager.getInstance(this).onNetworkChanged(NetworkUtils.getNetworkType(this));
			}
			
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(LOG_TAG, "onBind>>>");
		return super.onBind(intent);
	}
	
	@Override
	public void onCreate() {
		Log.i(LOG_TAG, "onCreate>>>");
		super.onCreate();
		StatManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		Log.i(LOG_TAG, "onDestroy>>>");
		super.onDestroy();
		// The singleton is destroyed before the kill; killProcess ends every other component
		// running in this process too, not only this service.
		StatManager.destroyInstance();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(LOG_TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(LOG_TAG, "onUnbind>>>");
		return super.onUnbind(intent);
	}
	
}
