/*
 * Scroller that multiplies the duration of every startScroll call by a settable factor, so scrolls
 * run slower above 1 and faster below 1.
 */
package com.dravilix.topvideo.ui.widget.viewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class SpeedScroller extends Scroller {

    // 1 is normal speed
    private double scaleFactor = 1;

    public SpeedScroller(Context context) {
        super(context);
    }

    public SpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // For example, 250 ms at factor 4 becomes 1000 ms; the int cast drops any fraction.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scaleFactor));
    }

}
