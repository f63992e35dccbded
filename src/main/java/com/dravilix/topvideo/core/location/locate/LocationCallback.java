/*
 * Receives results from a LocationFunction, tagged with the locator type so that one listener can
 * tell the sources apart.
 */
package com.dravilix.topvideo.core.location.locate;

import com.dravilix.topvideo.core.location.locate.YFLocationFactory.YFLocationType;

public interface LocationCallback {

    void onLocationReceived(YFLocationType type , YFLocation location);
    void onLocationFailed(YFLocationType type , int code , String info);
    
}
