/*
 * Coarse network categories returned by NetworkUtils.getNetworkType and reported by
 * NetworkMonitor.
 */
package com.dravilix.base.utils.network;

/**
 * The kind of network the device is on; NETWORK_NULL when there is none.
 */
public enum NetworkType {
    NETWORK_NULL,
    NETWORK_WIFI,
    NETWORK_2G,
    NETWORK_3G,
    NETWORK_4G,
    NETWORK_UNKNOWN
}
