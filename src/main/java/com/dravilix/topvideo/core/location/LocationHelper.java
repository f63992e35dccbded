/*
 * Keeps a process-wide last known location and refreshes it on demand through
 * HttpReqLocationController. getLocation fills the in-memory cache from LocationStorage the first
 * time it is needed. checkAndUpdateLocation decides whether the cache is missing or stale and, if
 * so, starts a request. A successful result replaces the cache and saves both the serialized
 * location and the time. The static requesting flag keeps only one refresh in flight.
 */
package com.dravilix.topvideo.core.location;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.location.locate.YFLocation;

public class LocationHelper {
    private static final String TAG = "LocationHelper";

    /**
     * 1000 × 60 × 30 = 1,800,000 ms, so a stored location older than 30 minutes is refreshed.
     */
    private static final long MAX_AGE_MS = 1000 * 60 * 30;
    private static final String COORD_FORMAT = "%f,%f";

    private static volatile boolean requesting = false;
    private static YFLocation cachedLocation = null;

    /**
     * 加载本地缓存的位置信息
     * @param c
     *            上下文
     * @return 位置信息
     */
    public static YFLocation getLocation(Context c) {
        // Storage is read only while the cache is empty; once the cache is set, later calls return
        // the in-memory object.
        if (cachedLocation == null) {
            String locCache = LocationStorage.loadLocationCache(c);
            Log.d(TAG , "getLocation locCache: " + locCache);
            if(locCache != null) {
                cachedLocation = JacksonUtils.shareJacksonUtils().parseJson2Obj(locCache, YFLocation.class);
            }
        }

        return cachedLocation;
    }

    /* 获取当前坐标的字符串 */
    public static String getCoordinatesString(Context c) {
        // Reads only the in-memory cache, so it returns null until getLocation or a successful
        // refresh has filled it. Longitude comes first: 116.4 and 39.9 give
        // "116.400000,39.900000".
        return cachedLocation == null ? null : String.format(COORD_FORMAT, cachedLocation.longitude,
                cachedLocation.latitude);
    }

    /* 获取位置的省份信息 */
    public static String getProvince() {
        // Like the other getters, this returns null until the cache is filled.
        return cachedLocation == null ? null : cachedLocation.province;
    }

    /* 获取位置的市级信息 */
    public static String getCity() {
        return cachedLocation == null ? null : cachedLocation.city;
    }

    /* 获取位置的区域信息 */
    public static String getDistrict() {
        return cachedLocation == null ? null : cachedLocation.district;
    }

    /**
     * 检查并且更新位置信息
     * @param c
     *            上下文
     */
    public static void checkAndUpdateLocation(Context c) {
        Log.d(TAG , "checkUpdateLocation mRequesting: " + requesting);
        if (c == null || requesting) {
            return;
        }
                
        // The application context is handed on, so the controller and its main-thread Handler do
        // not hold the caller's context.
        Context context = c.getApplicationContext();
        YFLocation loc = getLocation(context);
        long updateTime = LocationStorage.loadUpdateTime(context);
        // With no saved time, loadUpdateTime returns 0, which makes the interval the whole current
        // epoch time and forces a refresh.
        long intevalTime = System.currentTimeMillis() - updateTime;
        Log.d(TAG, "checkUpdateLocation loc: " + loc + " updateTime: " + updateTime + " intevalTime: " + intevalTime);
        // A refresh runs when debug is on, when nothing is cached, or when at least MAX_AGE_MS has
        // passed.
        if (CryptConfig.DEBUG_ENABLED || loc == null || intevalTime >= MAX_AGE_MS) {
            requesting = true ;
            requestLocation(context);
        }
    }

    private static void requestLocation(final Context c) {
        HttpReqLocationController httpReqContr = new HttpReqLocationController(c);
        httpReqContr.setListener(new HttpReqLocationController.HttpLocationListener() {
            @Override
            public void onSuccess(YFLocation location) {
                Log.d(TAG, "onLocationSuc location: " + location);
                if (location != null) {
                    String catch_Location = location.toString();
                    cachedLocation = location;
                    // Saves the string from YFLocation.toString, which getLocation later parses
                    // back with parseJson2Obj.
                    LocationStorage.saveLocationCache(c, catch_Location);
                    LocationStorage.saveUpdateTime(c, System.currentTimeMillis());
                }
                requesting = false;
            }

            @Override
            public void onFailure() {
                Log.d(TAG, "onLocationFail");
                // On failure the cache and update time stay as they were, so the next check tries
                // again.
                requesting = false;
            }
        });
        httpReqContr.requestLocation();
    }
}
