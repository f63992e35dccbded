/*
 * Base class for launch-step fragments: the owning step sets a StepListener, and the fragment
 * reports completion through it, doing nothing if no listener is set.
 */
package com.dravilix.topvideo.ui.launch.fragment;

import android.os.Bundle;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.launch.StepListener;

public class BaseStepFragment extends BaseFragment {

    private static final String LOG_TAG = "BaseStepFragment";

    private StepListener stepCallback;

    public void setStepCallback(StepListener stepCallback) {
        this.stepCallback = stepCallback;
    }

    @Deprecated
    protected void stepFinish() {
        if (stepCallback != null) {
            stepCallback.onStepFinish();
        }
    }

    protected void stepFinish(Bundle argument) {
        Log.d(LOG_TAG, "stepFinish(Bundle argument)");
        if (stepCallback != null) {
            stepCallback.onStepFinishWithArgs(argument);
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Returning false leaves the back press to LaunchActivity's default handling; an override
        // that returns true stops it.
        return false;
    }
}
