// Stand-in for the shared-element transition helper library (com.transition, not served), as reached under
// this package: the source view's bundle, made by com.transition.activity.options.SceneTransitions.
package com.transition.shared.element;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.transition.activity.options.SceneTransitions;

public class SharedElementHelper {

    public static Bundle createBundle(Activity activity, View source, String transitionName) {
        return SceneTransitions.createBundle(activity, source, transitionName);
    }
}
