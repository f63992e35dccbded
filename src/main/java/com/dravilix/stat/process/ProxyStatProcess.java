/*
 * Client-side StatSender that stores and sends nothing itself: every operation becomes an explicit
 * Intent to StatService, tagged with an action string and carrying the AES key and stat URL held
 * here. reportEvent and flushEvents build StatRecord objects from the common parameters given to
 * setCommonParams and pass them to saveRecord, which sends each record as an Intent extra. flush,
 * clearRecords and sendByType send bare control actions. The common parameters and statUrl must be
 * set before events are reported, or the records and intents carry nulls.
 */
package com.dravilix.stat.process;

import android.content.Context;
import android.content.Intent;

import com.dravilix.base.utils.Log;
import com.dravilix.stat.SendType;
import com.dravilix.stat.StatEvent;
import com.dravilix.stat.StatRecord;
import com.dravilix.stat.StatSender;
import com.dravilix.stat.service.StatService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ProxyStatProcess implements StatSender {

	 private static final String LOG_TAG = "ProxyStatProcess";

	 private String aesKey;
	 private String channel;
	 private String appKey;
	 private String appVersion;
	 private String statUrl;
	 private String deviceId;
	 private Context context;

	 public ProxyStatProcess(Context context) {
	  // Keeps the application context rather than the caller's, so a long-lived proxy does not
	  // hold on to an Activity.
	  context = context.getApplicationContext();
	  this.context = context;
	 }

	 /**
	  * Stamps the stored app key, version, channel and device id onto a new record, then adds the
	  * event's own fields; nothing is sent here, because saveRecord passes the record on.
	  */
	 public void reportEvent(String eventId, Map<String, Object> params, SendType sendType, int sendNetworkType) {
	  StatRecord statRecord = new StatRecord();
	  statRecord.putCommonParam(getAppKey(), getAppVersion(), getChannel(), getDeviceId());
	  statRecord.setEventId(eventId);
	  statRecord.putParams(params);
	  statRecord.setSendType(sendType);
	  statRecord.setSendNetworkType(sendNetworkType);
	  saveRecord(statRecord);
	 }

	 @Override
	 public void saveRecord(StatRecord record) {
	  Log.i(LOG_TAG, "onEvent record:" + record);
	  try {
	   Intent intent = createIntent("ACTION_ON_APP_EVENT");
	   intent.putExtra("STAT_RECORD", record);
	   context.startService(intent);
	  } catch (Exception e) {
	   e.printStackTrace();
	  }

	 }

	 /**
	  * Each accumulated event is reported as When_Quit with its own network type, which starts the
	  * service once per event; the final flush starts it once more with the end action.
	  */
	 public void flushEvents(HashMap<String, StatEvent> accumulatedEvents) {
	  Iterator<Entry<String, StatEvent>> iterator = accumulatedEvents.entrySet().iterator();
	  StatEvent statEvent;
	  while (iterator.hasNext()) {
	   statEvent = iterator.next().getValue();
	   reportEvent(statEvent.eventId, statEvent.getParamList(), SendType.When_Quit, statEvent.getSendNetworkType());
	  }
	  flush();
	 }

	 public Intent createIntent(String action) {
	  Intent intent = new Intent(context, StatService.class);
	  intent.setAction(action);
	  intent.putExtra("KEY_AES_KEY", getAesKey());
	  Log.i(LOG_TAG, "statUrl:" + statUrl);
	  intent.putExtra("KEY_STAT_URL", statUrl);
	  return intent;
	 }

	 @Override
	 public void flush() {
	  Log.i(LOG_TAG, "onAppEnd");
	  Intent intent = createIntent("ACTION_ON_APP_END");
	  context.startService(intent);
	 }

	 @Override
	 public void clearRecords() {
	  Log.i(LOG_TAG, "onAppStart");
	  Intent intent = createIntent("ACTION_ON_APP_START");
	  context.startService(intent);
	  Log.i(LOG_TAG, "startService intent:" + intent);
	 }

	 @Override
	 public void sendByType(SendType sendType) {
	  if (sendType != null) {
	   Intent intent = createIntent("ACTION_REPORT_STAT_DATA");
	   intent.putExtra("KEY_SEND_TYPE", sendType.getValue());
	   context.startService(intent);
	  }

	 }

	 public void setCommonParams(String aesKey, String channel, String appKey, String appVersion, String deviceId) {
	  setAesKey(aesKey);
	  setChannel(channel);
	  setAppKey(appKey);
	  setAppVersion(appVersion);
	  setDeviceId(deviceId);
	 }

	 public String getChannel() {
	  return channel;
	 }

	 public void setChannel(String channel) {
	  this.channel = channel;
	 }

	 public String getAppKey() {
	  return appKey;
	 }

	 public void setAppKey(String appKey) {
	  this.appKey = appKey;
	 }

	 public String getAppVersion() {
	  return appVersion;
	 }

	 public void setAppVersion(String appVersion) {
	  this.appVersion = appVersion;
	 }

	 public String getDeviceId() {
	  return deviceId;
	 }

	 public void setDeviceId(String deviceId) {
	  this.deviceId = deviceId;
	 }

	 public void setAesKey(String aesKey) {
	  this.aesKey = aesKey;
	 }

	 public String getAesKey() {
	  return aesKey;
	 }

	 public void setStatUrl(String statUrl) {
	  this.statUrl = statUrl;
	 }

}
