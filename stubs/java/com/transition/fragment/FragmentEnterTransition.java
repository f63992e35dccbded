// Stand-in for the shared-element transition helper library (com.transition, not served): the enter
// transition of a fragment page, from the source box (and snapshot) in the fragment's arguments to the
// target view. Built as with(fragment).to(view).interpolator(i).start(savedState).
package com.transition.fragment;

import android.animation.TimeInterpolator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.transition.activity.core.TransitionHelper;
import com.transition.activity.core.TransitionInfo;
import com.transition.activity.options.SceneTransitions;

public class FragmentEnterTransition {
    private static final int DURATION = 300;

    private final Fragment fragment;
    private View target;
    private TimeInterpolator interpolator;

    private FragmentEnterTransition(Fragment fragment) {
        this.fragment = fragment;
    }

    public static FragmentEnterTransition with(Fragment fragment) {
        return new FragmentEnterTransition(fragment);
    }

    public FragmentEnterTransition to(View target) {
        this.target = target;
        return this;
    }

    public FragmentEnterTransition interpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public TransitionInfo start(Bundle savedInstanceState) {
        Bundle args = fragment.getArguments();
        if (args != null && target instanceof ImageView) {
            Bitmap snapshot = args.getParcelable(SceneTransitions.KEY_BITMAP);
            if (snapshot != null) {
                ((ImageView) target).setImageBitmap(snapshot);
            }
        }
        return TransitionHelper.playEnterTransition(fragment.getActivity(), target, args, savedInstanceState,
                DURATION, interpolator);
    }
}
