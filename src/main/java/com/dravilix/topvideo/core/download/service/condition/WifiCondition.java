/*
 * Accepts only NETWORK_WIFI. Any mobile type, an unknown type or null fails.
 */
package com.dravilix.topvideo.core.download.service.condition;

import com.dravilix.base.utils.network.NetworkType;
import com.dravilix.download.core.network.NetworkFilter;

public class WifiCondition implements NetworkFilter {

    @Override
    public boolean matches(NetworkType type) {
        return type != null && type == NetworkType.NETWORK_WIFI;
    }

}
