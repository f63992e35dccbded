/*
 * Base class for locator implementations: callers set a LocationCallback and LocationOptions, then
 * call start, stop and release.
 */
package com.dravilix.topvideo.core.location.locate;

import android.content.Context;

import com.dravilix.topvideo.core.location.locate.YFLocationFactory.YFLocationType;

public abstract class LocationFunction {
    private static final String TAG = "LocationFunctionImpl";

    /**
     * A null listener, as set by HttpReqLocationController before release, silences both dispatch
     * methods.
     */
    private LocationCallback listener;

    protected Context context;
    protected YFLocationType locationType;
    protected LocationOptions options;

    /**
     * @param c
     *            context
     */
    public LocationFunction(Context c) {
        context = c;
    }

    /* 设置监听器 */
    public void setListener(LocationCallback listener) {
        this.listener = listener;
    }

    /* 设置选项 */
    public void setOptions(LocationOptions options) {
        this.options = options;
    }

    public abstract void start();

    public abstract void stop();

    public abstract void release();

    /**
     * Results go out tagged with the current locationType, and they are dropped when no listener
     * is set.
     */
    protected void dispatchLocation(YFLocation location) {
        if (listener != null) {
            listener.onLocationReceived(locationType, location);
        }
    }

    protected void dispatchFailure(int code, String info) {
        if (listener != null) {
            listener.onLocationFailed(locationType, code, info);
        }
    }
}
