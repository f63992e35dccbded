/*
 * Creates a LocationFunction for a YFLocationType: Baidu gives a BaiduLocator and IPAddr gives an
 * IpAddrLocator, while createDefault uses Baidu.
 */
package com.dravilix.topvideo.core.location.locate;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.location.locate.baidu.BaiduLocator;
import com.dravilix.topvideo.core.location.locate.ipaddr.IpAddrLocator;

public class YFLocationFactory {
    public static final String TAG = "YFLocationFactory";

    public enum YFLocationType {
        Baidu, IPAddr
    }

    private static final YFLocationType DEFAULT_TYPE = YFLocationType.Baidu;

    public static LocationFunction createDefault(Context context) {
        return create(context, DEFAULT_TYPE);
    }

    public static LocationFunction create(Context context, YFLocationType type) {
        LocationFunction impl = null;

        switch (type) {
            case Baidu:
                impl = new BaiduLocator(context);
                break;
            case IPAddr:
                impl = new IpAddrLocator(context);
                break;
            // An unhandled type only logs an error, and create then returns null, which
            // HttpReqLocationController checks before use.
            default:
                Log.e(TAG, "LocationFunctionImpl which you select type is not implemented!");
                break;
        }

        return impl;
    }
}
