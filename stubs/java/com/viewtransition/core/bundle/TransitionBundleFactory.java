// Stand-in for the shared-element transition helper library (com.viewtransition, not served): the source
// view's bundle (com.transition.activity.options.SceneTransitions) with a snapshot of the view, which the
// next page shows while it moves (com.transition.fragment.FragmentEnterTransition).
package com.viewtransition.core.bundle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.transition.activity.options.SceneTransitions;

public class TransitionBundleFactory {

    public static Bundle createBundle(Activity activity, View source, Bitmap snapshot) {
        Bundle bundle = SceneTransitions.createBundle(activity, source, null);
        bundle.putParcelable(SceneTransitions.KEY_BITMAP, snapshot);
        return bundle;
    }
}
