/*
 * Drives the default locator from YFLocationFactory in network mode and forwards each result to a
 * LocationResultListener. The constructor creates the locator and registers itself as its
 * callback. Each start method stops the locator, installs fresh NETWORK_MODE options with the
 * chosen interval and starts it again, and stop releases it. Results and failures pass through
 * unchanged, including the error code and info.
 */
package com.dravilix.topvideo.core.location;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.location.locate.LocationCallback;
import com.dravilix.topvideo.core.location.locate.LocationFunction;
import com.dravilix.topvideo.core.location.locate.LocationOptions;
import com.dravilix.topvideo.core.location.locate.YFLocation;
import com.dravilix.topvideo.core.location.locate.YFLocationFactory;
import com.dravilix.topvideo.core.location.locate.YFLocationFactory.YFLocationType;
import com.dravilix.topvideo.core.location.locate.YFLocationMode;

public class LocationController implements LocationCallback{
    private static final String TAG = "LocationController";
    
    /**
     * 1000 × 60 × 60 = 3,600,000 ms, which is one hour between updates.
     */
    public static final int DEFAULT_INTERVAL_MS = 1000 * 60 * 60;
    
    public interface LocationResultListener{
        void onSuccess(YFLocation location);
        void onFailure(int code , String info);
    }
    
    private Context context;
    private LocationFunction locationClient;
    private LocationResultListener listener;
    
    public LocationController(Context c){
        context = c;
        locationClient = YFLocationFactory.createDefault(context);
        locationClient.setListener(this);
    }
    
    public void setListener(LocationResultListener listener){
        this.listener = listener;
    }
    
    public void start(){
        // Same as startWithInterval with an interval of 0.
        startWithInterval(0);
    }
    
    public void startWithDefaultInterval(){
        // Stops the running locator before replacing its options and restarting it.
        locationClient.stop();
        
        LocationOptions options = new LocationOptions();
        options.mode = YFLocationMode.NETWORK_MODE;
        options.intervalMs = DEFAULT_INTERVAL_MS;
        locationClient.setOptions(options);
        locationClient.start();
    }
    
    public void startWithInterval(int intervalMs){
        locationClient.stop();
        
        LocationOptions options = new LocationOptions();
        options.mode = YFLocationMode.NETWORK_MODE;
        options.intervalMs = intervalMs;
        locationClient.setOptions(options);
        locationClient.start();
    }
    
    @Override
    public void onLocationReceived(YFLocationType type, YFLocation location) {
        // Reads latitude, longitude and addrStr for logging, so the location must be non-null here
        // before it reaches the listener.
        Log.d(TAG, "onReceiveLocation location " + location.latitude + "," + location.longitude);
        Log.d(TAG, "onReceiveLocation location " + location.addrStr);
        
        if(listener != null){
            listener.onSuccess(location);
        }
    }

    @Override
    public void onLocationFailed(YFLocationType type, int errCode, String errInfo) {
        if(listener != null){
            listener.onFailure(errCode, errInfo);
        }
    }
    
    public void stop(){
        if(locationClient != null){
            locationClient.release();
        }
    }

}
