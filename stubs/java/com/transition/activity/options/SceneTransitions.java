// Stand-in for the shared-element transition helper library (com.transition, not served): the bundle a
// source screen hands to the next one - the source view's place on screen, its transition name or a
// snapshot of it (added by com.viewtransition.core.bundle.TransitionBundleFactory). The same library is
// also reached as com.transition.shared.element.SharedElementHelper.
package com.transition.activity.options;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class SceneTransitions {
    public static final String KEY_LEFT = "transition_source_left";
    public static final String KEY_TOP = "transition_source_top";
    public static final String KEY_WIDTH = "transition_source_width";
    public static final String KEY_HEIGHT = "transition_source_height";
    public static final String KEY_NAME = "transition_source_name";
    public static final String KEY_BITMAP = "transition_source_bitmap";

    public static Bundle createBundle(Activity activity, View source, String transitionName) {
        int[] location = new int[2];
        source.getLocationOnScreen(location);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LEFT, location[0]);
        bundle.putInt(KEY_TOP, location[1]);
        bundle.putInt(KEY_WIDTH, source.getWidth());
        bundle.putInt(KEY_HEIGHT, source.getHeight());
        bundle.putString(KEY_NAME, transitionName);
        return bundle;
    }
}
