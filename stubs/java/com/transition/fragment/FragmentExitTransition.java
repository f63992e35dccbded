// Stand-in for the shared-element transition helper library (com.transition, not served): the exit
// transition of a fragment page back onto the source box of its enter transition, showing the given image
// on the target.
package com.transition.fragment;

import android.animation.TimeInterpolator;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.transition.activity.core.TransitionHelper;
import com.transition.activity.core.TransitionInfo;

public class FragmentExitTransition {
    private final TransitionInfo info;

    public FragmentExitTransition(Fragment fragment, TransitionInfo info) {
        this.info = info;
    }

    public FragmentExitTransition image(Bitmap bitmap) {
        if (info != null && info.targetView instanceof ImageView) {
            ((ImageView) info.targetView).setImageBitmap(bitmap);
        }
        return this;
    }

    public FragmentExitTransition interpolator(TimeInterpolator interpolator) {
        if (info != null) {
            info.interpolator = interpolator;
        }
        return this;
    }

    public void start(Runnable onEnd) {
        TransitionHelper.playExitTransition(info, onEnd);
    }
}
