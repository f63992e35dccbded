/*
 * Accepts wifi, 3G and 4G only. Every other type, including null, is refused, so a connected
 * network of another kind still blocks downloads.
 */
package com.dravilix.topvideo.core.download.service.condition;

import com.dravilix.base.utils.network.NetworkType;
import com.dravilix.download.core.network.NetworkFilter;

public class MobileOrWifiCondition implements NetworkFilter {

    @Override
    public boolean matches(NetworkType type) {
        return type != null && (type == NetworkType.NETWORK_WIFI
                || type == NetworkType.NETWORK_3G
                || type == NetworkType.NETWORK_4G);
    }

}
