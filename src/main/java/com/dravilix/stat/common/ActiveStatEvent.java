/*
 * Builds the start-up statistics event: the constructor sets its event id, asks for immediate
 * sending, and fills an ordered parameter map with a network code, a battery bucket and the
 * caller's start source. The two static helpers turn a NetworkUtils network type and a battery
 * level and status pair into small integer codes. They are public so other code can produce the
 * same encoding without building an event.
 */
package com.dravilix.stat.common;

import android.content.Context;
import android.os.BatteryManager;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.network.NetworkType;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.stat.SendType;
import com.dravilix.stat.StatEvent;

import java.util.LinkedHashMap;

public class ActiveStatEvent extends StatEvent {

    private static final String TAG = "ActiveStatEvent";

    private static final String EVENT_ID = "act";
    private static final String START_SOURCE = "src";
    public static final String NET_ENVIRONMENT = "net";
    public static final String BATTERY_LEVEL = "bat";

    public static final int START_BY_LAUNCH = 1;          //点击桌面图标启动
    public static final int START_BY_REMOTE_PUSH = 2;     //点击远程push启动
    public static final int START_BY_LOCAL_PUSH = 3;      //点击本地推送启动
    public static final int START_BY_WEB_SCHEME = 4;      //网页启动
    public static final int START_BY_NEXT_DAY = 5;        //隔日启动
    public static final int START_BY_BACK_TO_FOREGROUND = 6;

    public static final int BATTERY_STATE_CHARGING = 1;     //充电中
    public static final int BATTERY_STATE_LOW = 2;          //电量少于30%
    public static final int BATTERY_STATE_MEDIUM_LOW = 3;   //电量少于50%
    public static final int BATTERY_STATE_MEDIUM_FULL = 4;  //电量少于80%
    public static final int BATTERY_STATE_FULL = 5;         //电量处于80%及以上

    /**
     * startFlag is one of the START_BY_* codes and is sent as given; battery is read as a
     * percentage and batteryState as a BatteryManager status constant, and getBatteryStatus folds
     * the two into one code before sending.
     */
    public ActiveStatEvent(Context context, int startFlag, int battery, int batteryState) {
        this.eventId = EVENT_ID;
        super.setSendType(SendType.Immediately);
        super.setSendNetworkType(20);

        initValues(context, startFlag, battery, batteryState);
    }

    private void initValues(Context context, int startFlag, int battery, int batteryState) {
        Log.d(TAG, "initValues level: " + battery + " status: " + batteryState + " src: " + startFlag);

        // A LinkedHashMap keeps insertion order, so the parameters go out as net, bat, src.
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        putNonNullValueIntoMap(map, NET_ENVIRONMENT, getNetworkTypeValue(context));
        // The bat key carries the bucketed BATTERY_STATE_* code, not the raw level that the log
        // line above prints.
        putNonNullValueIntoMap(map, BATTERY_LEVEL, getBatteryStatus(battery, batteryState));
        // startFlag is autoboxed to an Integer here, so it is never null.
        putNonNullValueIntoMap(map, START_SOURCE, startFlag);
        super.setParamList(map);
    }

    public static final int getNetworkTypeValue(Context context) {
        int netEnvironment = 0;
        NetworkType networkType = NetworkUtils.getNetworkType(context);
        // Null and unknown types are folded into code 5 together with no network; the null test
        // can come last because equals on a non-null constant returns false for null.
        if (NetworkType.NETWORK_NULL.equals(networkType)
                || NetworkType.NETWORK_UNKNOWN.equals(networkType)
                || null == networkType) {
            netEnvironment = 5;
        } else if (NetworkType.NETWORK_WIFI.equals(networkType)) {
            netEnvironment = 1;
        } else if (NetworkType.NETWORK_2G.equals(networkType)) {
            netEnvironment = 2;
        } else if (NetworkType.NETWORK_3G.equals(networkType)) {
            netEnvironment = 3;
        } else if (NetworkType.NETWORK_4G.equals(networkType)) {
            netEnvironment = 4;
        }
        // Any other type, such as one not listed above, falls through and reports 0.
        return netEnvironment;
    }

    public static final int getBatteryStatus(int battery, int status) {
        int batteryState = 0;
        // Charging wins over the level, so 20 while charging gives 1; otherwise the thresholds are
        // exclusive upper bounds: 29 gives 2, 30 to 49 give 3, 50 to 79 give 4, and 80 or more
        // gives 5, while negative levels land in 2.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            batteryState = BATTERY_STATE_CHARGING;
        } else if (battery < 30) {
            batteryState = BATTERY_STATE_LOW;
        } else if (battery < 50) {
            batteryState = BATTERY_STATE_MEDIUM_LOW;
        } else if (battery < 80) {
            batteryState = BATTERY_STATE_MEDIUM_FULL;
        } else {
            batteryState = BATTERY_STATE_FULL;
        }
        return batteryState;
    }

}
