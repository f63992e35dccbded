/*
 * Locates the device coarsely from its IP address. start sends an HTTP request through IpAddrApi
 * with this object as the listener. onResponse then copies country, province, city and district
 * from the parsed IPAddrResult into a YFLocation and dispatches it. No coordinates are filled, and
 * stop and release only log.
 */
package com.dravilix.topvideo.core.location.locate.ipaddr;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.topvideo.core.location.locate.LocationFunction;
import com.dravilix.topvideo.core.location.locate.YFLocation;
import com.dravilix.topvideo.core.location.locate.YFLocationFactory;
import com.dravilix.topvideo.core.location.locate.ipaddr.api.IpAddrApi;
import com.dravilix.topvideo.core.location.locate.ipaddr.api.result.IPAddrResult;

public class IpAddrLocator extends LocationFunction implements OnRequestListener {
    private static final String TAG = "IPAddrLocationImpl";
    /**
     * Failure code passed to dispatchFailure for every unsuccessful IP lookup; the request's own
     * error code is not forwarded.
     */
    public static final int ERROR_IPADDR = 4128;
    
    public IpAddrLocator(Context context) {
        super(context);
        locationType = YFLocationFactory.YFLocationType.IPAddr;
    }
    
    @Override
    public void start() {
        IpAddrApi.requestIpAddr(context, this);
    }
    
    @Override
    public void stop() {
        Log.d(TAG, "start unuse");
    }
    
    @Override
    public void release() {
        Log.d(TAG, "stop unuse");
    }

    @Override
    public void onResponse(String url, int ajaxReturnCode, Object returnResultData, int errorCode) {
        // A return code of 1 with non-null data is taken as success. The cast relies on the parser
        // set in IpAddrApi producing an IPAddrResult.
        if (ajaxReturnCode == 1 && returnResultData != null) {
            IPAddrResult addrResult = (IPAddrResult) returnResultData;
            YFLocation location = new YFLocation();
            location.city = addrResult.city;
            location.province = addrResult.province;
            location.district = addrResult.district;
            location.country = addrResult.country;
            dispatchLocation(location);
        } else {
            dispatchFailure(ERROR_IPADDR, null);
        }
    }
}
