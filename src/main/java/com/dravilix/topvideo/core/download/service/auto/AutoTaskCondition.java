/*
 * Settings snapshot: whether auto downloads are on and the current network type.
 */
package com.dravilix.topvideo.core.download.service.auto;

import com.dravilix.base.utils.network.NetworkType;

public class AutoTaskCondition {
    public boolean enabled;
    public NetworkType networkType;
}
