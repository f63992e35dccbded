/*
 * A CoordinatorLayout behavior slides a FloatingActionButton off the bottom when the content is
 * scrolled down and brings it back when the content is scrolled up. Only vertical nested scrolls
 * are accepted here, and onNestedScroll picks a direction from the sign of dyConsumed. The
 * animating flag is set during the slide-out so further downward scrolls do not restart it. The
 * (Context, AttributeSet) constructor is the one CoordinatorLayout calls when a behavior is named
 * in a layout's XML.
 */
package com.dravilix.topvideo.ui.topic.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class SlipSlidingOutBehavior extends FloatingActionButton.Behavior {
    /**
     * Static, so every instance of this behavior shares a single interpolator.
     */
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();

    /**
     * True from the start of a slide-out until it ends or is cancelled.
     */
    private boolean animating = false;

    /**
     * Accepting vertical scrolls here is what makes onNestedScroll receive them; other axes are
     * left to the parent class. The parameter named dependency is the button.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton dependency, View child, View directTargetChild, int nestedScrollAxes) {
        // 2 is the vertical scroll axis
        return nestedScrollAxes == 2 || super.onStartNestedScroll(coordinatorLayout, dependency, child, directTargetChild, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // While a slide-out is running the button is still VISIBLE, so an upward scroll then
        // starts nothing. Once the button becomes GONE, the next upward scroll brings it back.
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        if (dyConsumed > 0 && !animating && child.getVisibility() == View.VISIBLE) {
            // User scrolled down and the FAB is currently visible
            animateOut(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            // User scrolled up and the FAB is currently not visible
            animateIn(child);
        }
    }

    /**
     * The arguments are ignored, and the behavior is built with the parent's no-argument
     * constructor.
     */
    public SlipSlidingOutBehavior(Context context, AttributeSet attrs) {
        super();
    }

    // Slides the button below its bottom edge and hides it when the animation ends
    private void animateOut(final FloatingActionButton button) {
        // The offset is the height plus the bottom margin, so the button ends fully past the
        // bottom edge. For example, a height of 56 and a margin of 16 translate it by 72 pixels.
        // withLayer draws it on a hardware layer while it moves.
        ViewCompat.animate(button).translationY(button.getHeight() + getBottomMargin(button)).setInterpolator(interpolator).withLayer()
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        animating = false;
                        // Setting GONE here is what lets the next upward scroll pass the
                        // visibility check in onNestedScroll.
                        view.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    private void animateIn(FloatingActionButton button) {
        // The button is made visible before sliding back so the movement can be seen. The null
        // listener clears the slide-out listener, so its onAnimationEnd cannot hide the button
        // again.
        button.setVisibility(View.VISIBLE);

        ViewCompat.animate(button).translationY(0).setInterpolator(interpolator).withLayer()
                .setListener((ViewPropertyAnimatorListener) null)
                .start();
    }

    /**
     * Returns 0 when the layout params carry no margins.
     */
    private int getBottomMargin(View v) {
        int bottomMargin = 0;
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            bottomMargin = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return bottomMargin;
    }
}
