/*
 * Collapses a view by a matrix scale about its centre. Before the first frame the framework calls
 * initialize with the view's size, which fixes the pivot. Each frame then picks its scale from the
 * interpolated time and reports that time to the optional TvOffAnimationListener, while the
 * AnimationListener set in the constructor forwards start and end to it.
 */
package com.dravilix.base.widget.anim;

import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * The picture of an old TV switched off: the view shrinks to a horizontal line, then the line
 * shrinks to a point in the middle.
 */
public class TvOffAnimation extends Animation {

    private static final long DURATION = 500;

    private int halfWidth;

    private int halfHeight;

    private TvOffAnimationListener tvOffListener;

    public TvOffAnimation() {
        setDuration(DURATION);
        // Keeps the last frame's transform after the end, so the view stays collapsed rather than
        // springing back.
        setFillAfter(true);
        setInterpolator(new AccelerateDecelerateInterpolator());
        setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (tvOffListener != null) {
                    tvOffListener.onTvOffAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (tvOffListener != null) {
                    tvOffListener.onTvOffAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void setTvOffListener(TvOffAnimationListener listener) {
        tvOffListener = listener;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        halfWidth = width / 2;
        halfHeight = height / 2;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        // first 80%: height to a line; last 20%: the line to a point
        if (interpolatedTime < 0.8f) {
            // Width grows and height falls linearly: at 0.4 the scale is 1.25 by 0.51, and at 0.8
            // it reaches 1.5 by 0.01, where the second branch takes over without a jump.
            matrix.preScale(1.0f + 0.625f * interpolatedTime, 1.0f - interpolatedTime / 0.8f + 0.01f,
                    halfWidth, halfHeight);
        } else {
            // From 1.5 at 0.8 the width falls to 0 at 1, while the height stays at the thin 0.01
            // line.
            matrix.preScale(7.5f * (1.0f - interpolatedTime), 0.01f, halfWidth, halfHeight);
        }
        if (tvOffListener != null) {
            tvOffListener.onTvOffAnimationUpdate(interpolatedTime);
        }
    }
}
