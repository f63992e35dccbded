// Stand-in for the VR panorama player library (com.jalravex.ads.vrlib, not served): the player's modes and
// status, shared by its renderer, touch handling and controls.
package com.jalravex.ads.vrlib;

import android.content.Context;

import com.jalravex.ads.vrlib.constant.PanoMode;
import com.jalravex.ads.vrlib.constant.PanoStatus;

public class StatusHelper {
    private final Context context;
    private volatile PanoMode displayMode = PanoMode.SINGLE_SCREEN;
    private volatile PanoMode interactiveMode = PanoMode.TOUCH;
    private volatile PanoStatus panoStatus = PanoStatus.IDLE;

    public StatusHelper(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public PanoMode getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(PanoMode displayMode) {
        this.displayMode = displayMode;
    }

    public PanoMode getInteractiveMode() {
        return interactiveMode;
    }

    public void setInteractiveMode(PanoMode interactiveMode) {
        this.interactiveMode = interactiveMode;
    }

    public PanoStatus getPanoStatus() {
        return panoStatus;
    }

    void setPanoStatus(PanoStatus panoStatus) {
        this.panoStatus = panoStatus;
    }
}
