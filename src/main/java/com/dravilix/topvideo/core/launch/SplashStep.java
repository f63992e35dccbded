/*
 * Always shows the splash fragment through the base class flow on either path, and advances when
 * that fragment reports that it is done.
 */
package com.dravilix.topvideo.core.launch;

import android.support.v4.app.FragmentActivity;

import com.dravilix.topvideo.ui.launch.fragment.BaseStepFragment;
import com.dravilix.topvideo.ui.launch.fragment.SplashFragment;

public class SplashStep extends BaseLaunchStep {
    private static final String TAG = "SplashStep";

    public SplashStep(FragmentActivity activity, int containerId) {
        super(activity, containerId);
    }

    @Override
    protected BaseStepFragment createFragment() {
        return new SplashFragment();
    }

}
