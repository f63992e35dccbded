/*
 * Tests whether a given NetworkType meets this filter's condition.
 */
package com.dravilix.download.core.network;

import com.dravilix.base.utils.network.NetworkType;

public interface NetworkFilter {

    boolean matches(NetworkType type);

}
