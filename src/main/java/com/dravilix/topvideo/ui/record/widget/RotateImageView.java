/*
 * An ImageView that turns itself to an angle either at once or over a 300 ms accelerating
 * animation. rotateAngle holds the target, not the current angle, so repeat requests for that
 * target are skipped even mid-animation.
 */
package com.dravilix.topvideo.ui.record.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

public class RotateImageView extends ImageView implements Animator.AnimatorListener {
    public static final String TAG = "RotateImageView";
    private static final int ROTATION_DURATION_MS = 300;

    private ObjectAnimator rotateAnimator;
    private int rotateAngle = 0;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Cancelling leaves the animation where it stopped, and setRotation then jumps straight to the
     * target.
     */
    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        setRotation(this.rotateAngle);
        invalidate();
    }

    public void setRotateAngleAnimated(int rotateAngle) {
        // The check is against the stored target, so repeating the target during its own animation
        // does nothing.
        if (rotateAngle == this.rotateAngle) {
            return;
        }

        animateRotation(rotateAngle);
    }

    private void animateRotation(int newRotateAngle) {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }

        // A cancelled animation leaves a mid-way rotation, which becomes the start. A start of 0
        // is swapped for 360: a turn from 0 to 270 runs 360 to 270, 90 degrees, not 270.
        rotateAngle = (int) getRotation();
        rotateAnimator = ObjectAnimator.ofFloat(this, View.ROTATION, new float[]{rotateAngle == 0 ? 360 : rotateAngle, newRotateAngle});

        rotateAnimator.setInterpolator(new AccelerateInterpolator());
        rotateAnimator.setDuration(ROTATION_DURATION_MS);
        rotateAnimator.start();
        rotateAnimator.addListener(this);

        rotateAngle = newRotateAngle;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
