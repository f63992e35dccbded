/*
 * Process-wide entry point that routes stat events into a ProxyStatProcess record store and drives
 * its sending. onAppStart can report a device event, guarded by a flag persisted in
 * SharedPreferences, and an active event, then starts a connectivity receiver whose connected
 * broadcasts make the store send SendType.Immediately records. Counter events accumulate in an
 * in-memory map keyed by their stat event key until onAppEnd hands a copy to the store and empties
 * the map. Every report path ends in saveEvent, which passes straight to the store.
 */
package com.dravilix.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.network.NetworkType;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.stat.common.ActiveStatEvent;
import com.dravilix.stat.common.DeviceStatEvent;
import com.dravilix.stat.process.ProxyStatProcess;

import java.util.HashMap;
import java.util.Map;

public class StatManager {
    private static final String TAG = "StatManager";
    private static final String STAT_PREF_NAME = "SP_NAME_STAT_" + TAG;
    private static final String SENT_DEVICE_STAT_KEY = "KEY_SENT_DEVICE_STAT";

    private Context context;
    private static StatManager instance;
    private NetworkReceiver networkReceiver = null;
    private ProxyStatProcess recordStorage;
    /**
     * 以统计事件key为键的累计事件
     */
    private HashMap<String, StatEvent> counterEventMap = new HashMap<String, StatEvent>();

    private boolean reportDefaultDeviceStatEvent = true;
    private boolean reportDefaultActiveStatEvent = true;
    private boolean networkListenerEnabled = true;
    private StatConfig statConfig;
    private boolean forceUpdateConfig = false;
    private boolean debugMode = false;
    private boolean logEnabled = false;

    private StatManager(Context context) {
        Log.i(TAG, "StatManager>>>" + this);
        // The application context is kept so the long-lived singleton never holds on to an
        // Activity or other short-lived context.
        this.context = context.getApplicationContext();
        recordStorage = new ProxyStatProcess(this.context);
        // StatConfig is built on the same store that the events go to.
        statConfig = new StatConfig(recordStorage);
    }

    public StatConfig getStatConfig() {
        return statConfig;
    }

    /**
     * Whether the config is fetched again each time the app wakes up.
     */
    public void setForceUpdateConfig(boolean forceUpdateConfig) {
        this.forceUpdateConfig = forceUpdateConfig;
    }

    /**
     * Debug mode keeps the data of different environments apart.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    /**
     * Only the context of the first call is used; later calls return the existing instance
     * whatever context they pass, until destroyInstance clears it.
     */
    public static StatManager getInstance(Context context) {
        if (instance == null) {
            synchronized (StatManager.class) {
                if (instance == null) {
                    instance = new StatManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Register the network receiver.
     */
    public void registerNetworkReceiver() {
        // Unregistering first keeps repeated calls from leaving a second receiver registered; if
        // that unregister fails, the old receiver object is reused. Registration errors are
        // printed and swallowed.
        unregisterNetworkReceiver();
        try {
            if (networkReceiver == null) {
                networkReceiver = new NetworkReceiver();
            }
            context.registerReceiver(networkReceiver, networkReceiver.intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            try {
                context.unregisterReceiver(networkReceiver);
                // Cleared only after a successful unregister, so a failed attempt keeps the
                // reference for a later retry.
                networkReceiver = null;
            } catch (Exception e) {
                Log.e(TAG, "unregisterNetworkReceiver>>>e=" + e.toString());
            }
        }
    }

    /**
     * Destroy the instance, for release the memory etc.
     */
    public static void destroyInstance() {
        // Stops listening and drops the singleton without flushing counterEventMap; the next
        // getInstance builds a new store and an empty counter map.
        if (instance != null) {
            instance.stopNetworkListening();
            instance = null;
        }
    }

    /**
     * Stop the network monitor.
     */
    public void stopNetworkListening() {
        unregisterNetworkReceiver();
    }

    /**
     * Get the recorder storage to send data.
     */
    public ProxyStatProcess getRecordStorage() {
        return recordStorage;
    }

    /**
     * Set whether report the device stat event on app start.
     */
    public void setReportDefaultDeviceStatEvent(boolean report) {
        reportDefaultDeviceStatEvent = report;
    }

    /**
     * Return whether device stat event reported on app start.
     */
    public boolean isReportDefaultDeviceStatEvent() {
        Log.i(TAG, "isReportDefaultDeviceStatEvent:" + reportDefaultDeviceStatEvent);
        return reportDefaultDeviceStatEvent;
    }

    /**
     * Set whether report the active stat event on app start.
     */
    public void setReportDefaultActiveStatEvent(boolean report) {
        reportDefaultActiveStatEvent = report;
    }

    /**
     * Return whether report the active stat event on app start.
     */
    public boolean isReportDefaultActiveStatEvent() {
        Log.i(TAG, "isReportDefaultActiveStatEvent:" + reportDefaultActiveStatEvent);
        return reportDefaultActiveStatEvent;
    }

    /**
     * 网络恢复时，发送立即发送类型的记录。<br>
     * 在{@link NetworkReceiver} 里 onReceive里检测到网络已连接时调用。
     *
     * @param newNetworkType
     */
    public void onNetworkChanged(NetworkType newNetworkType) {
        // Null, no-network and unknown types are ignored; on any other connected type only records
        // of SendType.Immediately are sent, and store errors are logged instead of reaching the
        // broadcast receiver.
        if (newNetworkType == null || newNetworkType.equals(NetworkType.NETWORK_NULL)
                || newNetworkType.equals(NetworkType.NETWORK_UNKNOWN)) {
            Log.w(TAG, "onNetworkChanged>>>Network invalid,return. newNetworkType=" + newNetworkType);
            return;
        }
        try {
            recordStorage.sendByType(SendType.Immediately);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "onNetworkChanged>>>e=" + e.toString());
        }
    }

    /**
     * Set whether the device statistic event has been sent.
     */
    public void setDeviceStatSent(boolean isSent) {
        // commit() writes synchronously, so the flag is stored before onAppStart moves on.
        context.getSharedPreferences(
                STAT_PREF_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(SENT_DEVICE_STAT_KEY, isSent).commit();
    }

    /**
     * @return Whether the device statistic event has been sent.
     */
    public boolean isDeviceStatSent() {
        // Defaults to false, so the device event goes out on the first start with device reporting
        // enabled.
        return context.getSharedPreferences(
                STAT_PREF_NAME, Context.MODE_PRIVATE).getBoolean(
                SENT_DEVICE_STAT_KEY, false);
    }

    /**
     * Enable the network listener or not.
     *
     * @param enable true/false
     */
    public void setNetworkListenerEnabled(boolean enable) {
        networkListenerEnabled = enable;
    }

    /**
     * @return Whether the network listener enabled or not.
     * @see {@link StatManager#setNetworkListenerEnabled(boolean)}
     */
    public boolean isNetworkListenerEnabled() {
        return networkListenerEnabled;
    }

    /**
     * 应用启动时调用。
     */
    public void onAppStart(Context context, int pushSrc) {
        Log.d(TAG, "onAppStart src:" + pushSrc);
        // Stored records are cleared before the start events below are reported, so this call
        // cannot remove those events.
        recordStorage.clearRecords();
        if (isReportDefaultDeviceStatEvent()) {
            if (!isDeviceStatSent()) {
                Log.v(TAG, "onAppStart>>>DeviceStatEvent");
                reportEvent(new DeviceStatEvent(context));
                // The flag is set as soon as reportEvent returns, with no check of delivery.
                setDeviceStatSent(true);
            }
        }
        if (isReportDefaultActiveStatEvent()) {
            int level = DisplayUtils.getLevel(context);
            int status = DisplayUtils.getStatus(context);
            Log.d(TAG, "onAppStart level:" + level + " status: " + status);
            // Display level and status come from the caller's context, while the event itself
            // receives the stored application context.
            reportEvent(new ActiveStatEvent(this.context, pushSrc, level, status));
        }
        if (isNetworkListenerEnabled()) {
            // Repeated starts leave only one receiver registered, because registerNetworkReceiver
            // unregisters the earlier one first.
            registerNetworkReceiver();
        }
    }

    /**
     * Flush all counter events.
     */
    public void onAppEnd() {
        // The store gets its own map, so clearing counterEventMap below does not empty what was
        // handed over; e.g. two pending counters are passed in the copy and then removed from this
        // manager.
        HashMap<String, StatEvent> needSendMap = new HashMap<String, StatEvent>(
                counterEventMap.size());
        // Copy to a new hashmap before flushing.
        needSendMap.putAll(counterEventMap);
        recordStorage.flushEvents(needSendMap);

        Log.d(TAG, "onAppEnd>>>mCounterEventMap.clear()");
        counterEventMap.clear();
    }

    /**
     * Report the event through the record storage.
     */
    public void saveEvent(String eventId, Map<String, Object> paramList,
                          SendType sendType, int sendNetworkType) {
        // sendNetworkType is passed on unvalidated here, unlike in StatEvent.setSendNetworkType.
        recordStorage.reportEvent(eventId, paramList, sendType, sendNetworkType);
    }

    /**
     * Use the fields of {@link StatEvent} to send the event.
     */
    public void reportEvent(StatEvent event) {
        reportEventWithType(event, event.getSendType(), event.getSendNetworkType());
    }

    /**
     * Specific the send type and send network type.
     *
     * @param event
     * @param sendType
     * @param sendNetworkType
     */
    public void reportEventWithType(StatEvent event, SendType sendType, int sendNetworkType) {
        // The given types override the event's own for this report only; the event object itself
        // is not modified.
        saveEvent(event.eventId, event.paramList, sendType, sendNetworkType);
    }

    /**
     * 对一些累加/平均的字段做累积操作
     *
     * @param number   需要增加的数目,可以是负数
     * @param paraName 需要增加的字段
     */
    public void increaseEventValue(StatEvent event, String paraName, int number) {
        // The first event seen for a key becomes the stored counter; later events with an equal
        // key only select it, so their own parameter values are ignored. E.g. two events created
        // as ("play", "count", 0) share the key "[play]{count=0}"; adding 1 via the first and 2
        // via the second leaves count=3 on the first. A paraName missing from the map or holding a
        // non-Integer is silently skipped.
        if (!counterEventMap.containsKey(event.getStatEventKey())) {
            counterEventMap.put(event.getStatEventKey(), event);
        }
        counterEventMap.get(event.getStatEventKey()).increaseValueByNumber(paraName, number);
    }

    /**
     * 广播监听,监听网络连接变化情况.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        private IntentFilter intentFilter = null;

        public NetworkReceiver() {
            Log.d(TAG, "NetworkStatusReceiver>>>" + this);
            // The filter matches connectivity-change broadcasts only.
            intentFilter = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Disconnect broadcasts stop here, so only a connected network reaches
            // onNetworkChanged, which filters the type further.
            if (!NetworkUtils.isNetworkConnected(context)) {
                Log.d(TAG, "onReceive>>>isNetworkConnected return false");
                return;
            }
            NetworkType newNetworkType = NetworkUtils.getNetworkType(context);
            Log.d(TAG, "onReceive>>>" + this + ","
                    + intent.getAction() + ",networkType=" + newNetworkType);
            onNetworkChanged(newNetworkType);
        }
    }
}
