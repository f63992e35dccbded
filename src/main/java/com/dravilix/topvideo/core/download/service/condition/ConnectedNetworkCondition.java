/*
 * Lets downloads run on any network type except none, unknown or a null type.
 */
package com.dravilix.topvideo.core.download.service.condition;

import com.dravilix.base.utils.network.NetworkType;
import com.dravilix.download.core.network.NetworkFilter;

public class ConnectedNetworkCondition implements NetworkFilter {

    @Override
    public boolean matches(NetworkType type) {
        return type != null && type != NetworkType.NETWORK_NULL && type != NetworkType.NETWORK_UNKNOWN;
    }

}
