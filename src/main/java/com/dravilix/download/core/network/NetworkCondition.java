/*
 * Bundles a limit, a NetworkType and a NetworkFilter; the constructor stores all three as given.
 */
package com.dravilix.download.core.network;

import com.dravilix.base.utils.network.NetworkType;

public class NetworkCondition {
    public int limit;
    public NetworkType networkType;
    public NetworkFilter filter;
    
    public NetworkCondition(int limit, NetworkType networkType, NetworkFilter filter) {
        super();
        this.limit = limit;
        this.networkType = networkType;
        this.filter = filter;
    }

}
