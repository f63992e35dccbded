// Stand-in for the Baidu location SDK (com.baidu.location, not served): the listener a location answers to.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String message, int type);
}
