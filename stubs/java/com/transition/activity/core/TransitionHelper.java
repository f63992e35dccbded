// Stand-in for the shared-element transition helper library (com.transition, not served): plays the enter
// transition (the target view grows from the source view's box to its own place) and the exit transition
// (back onto the box in the TransitionInfo).
package com.transition.activity.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

public class TransitionHelper {

    /**
     * Starts the enter transition once the target is laid out. Nothing plays on a restore
     * (savedInstanceState != null) or without a source box in the extras.
     */
    public static TransitionInfo playEnterTransition(Activity activity, final View target, Bundle extras,
            Bundle savedInstanceState, int duration, TimeInterpolator interpolator) {
        final TransitionInfo info = new TransitionInfo();
        info.targetView = target;
        info.duration = duration;
        info.interpolator = interpolator;
        final TransitionSourceInfo source = new TransitionSourceInfo(activity, extras);
        if (savedInstanceState != null || !source.isValid()) {
            return info;
        }
        target.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                target.getViewTreeObserver().removeOnPreDrawListener(this);
                measure(info, source);
                target.setPivotX(0);
                target.setPivotY(0);
                target.setTranslationX(info.deltaX);
                target.setTranslationY(info.deltaY);
                target.setScaleX(info.scaleX);
                target.setScaleY(info.scaleY);
                animate(info, 0, 0, 1f, 1f, null);
                return true;
            }
        });
        return info;
    }

    /** Moves the target back onto the box in info, then runs onEnd (if any). */
    public static void playExitTransition(TransitionInfo info, Runnable onEnd) {
        if (info == null || info.targetView == null) {
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }
        info.targetView.setPivotX(0);
        info.targetView.setPivotY(0);
        animate(info, info.deltaX, info.deltaY, info.scaleX, info.scaleY, onEnd);
    }

    /** Fills info with the offsets and scales that put the target onto the source box. */
    static void measure(TransitionInfo info, TransitionSourceInfo source) {
        int[] location = new int[2];
        info.targetView.getLocationOnScreen(location);
        info.deltaX = source.left - location[0];
        info.deltaY = source.top - location[1];
        info.scaleX = info.targetView.getWidth() == 0 ? 1f : (float) source.width / info.targetView.getWidth();
        info.scaleY = info.targetView.getHeight() == 0 ? 1f : (float) source.height / info.targetView.getHeight();
    }

    static void animate(TransitionInfo info, float x, float y, float sx, float sy, final Runnable onEnd) {
        info.targetView.animate().setDuration(info.duration).setInterpolator(info.interpolator)
                .translationX(x).translationY(y).scaleX(sx).scaleY(sy)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (onEnd != null) {
                            onEnd.run();
                        }
                    }
                }).start();
    }
}
