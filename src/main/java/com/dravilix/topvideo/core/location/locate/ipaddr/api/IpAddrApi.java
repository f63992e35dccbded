/*
 * Builds a GET request for the configured IP-address URL and attaches the caller's listener. It
 * also sets a parser that turns the JSON body into IPAddrResult, then hands the request to the
 * shared HttpConnectManager. The outcome reaches the listener through its onResponse callback.
 */
package com.dravilix.topvideo.core.location.locate.ipaddr.api;

import android.content.Context;

import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.core.api.json.BaseResultParser;
import com.dravilix.topvideo.core.location.locate.ipaddr.api.result.IPAddrResult;

public class IpAddrApi {
    public static void requestIpAddr(Context context, OnRequestListener l) {
        Request request = new Request(ApiConfig.IP_ADDR_URL);
        request.setOnRequestListener(l);
        request.setParser(new BaseResultParser<IPAddrResult>(IPAddrResult.class));
        HttpConnectManager.getInstance(context).doGet(request);
    }
}
