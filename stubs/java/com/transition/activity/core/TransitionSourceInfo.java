// Stand-in for the shared-element transition helper library (com.transition, not served): the source
// view's box read back from a bundle made by SceneTransitions.createBundle.
package com.transition.activity.core;

import android.app.Activity;
import android.os.Bundle;

import com.transition.activity.options.SceneTransitions;

public class TransitionSourceInfo {
    public int left;
    public int top;
    public int width;
    public int height;

    public TransitionSourceInfo(Activity activity, Bundle bundle) {
        if (bundle != null) {
            left = bundle.getInt(SceneTransitions.KEY_LEFT);
            top = bundle.getInt(SceneTransitions.KEY_TOP);
            width = bundle.getInt(SceneTransitions.KEY_WIDTH);
            height = bundle.getInt(SceneTransitions.KEY_HEIGHT);
        }
    }

    boolean isValid() {
        return width > 0 && height > 0;
    }
}
