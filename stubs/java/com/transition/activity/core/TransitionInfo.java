// Stand-in for the shared-element transition helper library (com.transition, not served): how the target
// view is moved and scaled onto the source view's box (pivot at its top left).
package com.transition.activity.core;

import android.animation.TimeInterpolator;
import android.view.View;

public class TransitionInfo {
    public int deltaX;
    public int deltaY;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public View targetView;
    public long duration;
    public TimeInterpolator interpolator;
}
