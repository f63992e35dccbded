/*
 * Maps a stored network condition flag to the filter that decides whether a network type may be
 * used for downloading. Unknown flags fall back to wifi only, so the result is never null.
 */
package com.dravilix.topvideo.core.download.service.condition;

import com.dravilix.download.core.network.NetworkFilter;

public class ConditionFactory {

    // 1: wifi or 3G/4G, 2: any connected network, otherwise: wifi only
    public static final NetworkFilter createCondition(int flag) {
        NetworkFilter condition = null;
        switch (flag) {
            case 1:
                condition = new MobileOrWifiCondition();
                break;

            case 2:
                condition = new ConnectedNetworkCondition();
                break;

            default:
                condition = new WifiCondition();
                break;
        }
        return condition;
    }

}
