// Stand-in for the VR panorama player library (com.jalravex.ads.vrlib, not served): in touch mode a drag
// turns the panorama; in motion mode touches are left to others.
package com.jalravex.ads.vrlib;

import android.view.MotionEvent;

import com.jalravex.ads.vrlib.constant.PanoMode;
import com.jalravex.ads.vrlib.filters.vr.Pano360Filter;

public class TouchHelper {
    private static final float DEGREES_PER_PIXEL = 0.2f;

    private final StatusHelper statusHelper;
    private final Pano360Filter panoFilter;
    private float lastX;
    private float lastY;

    public TouchHelper(StatusHelper statusHelper, Pano360Filter panoFilter) {
        this.statusHelper = statusHelper;
        this.panoFilter = panoFilter;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        if (statusHelper.getInteractiveMode() != PanoMode.TOUCH) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                panoFilter.rotateBy((lastX - event.getX()) * DEGREES_PER_PIXEL, (lastY - event.getY()) * DEGREES_PER_PIXEL);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            default:
                return true;
        }
    }
}
