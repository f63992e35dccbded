/*
 * Shows the function-introduction fragment only while the version saved in LaunchPreferences is
 * below 2; otherwise it passes straight to the next step. When the fragment finishes, the step
 * first advances the chain and then saves version 2, so later launches skip the introduction.
 */
package com.dravilix.topvideo.core.launch;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.ui.launch.fragment.BaseStepFragment;
import com.dravilix.topvideo.ui.launch.fragment.FunctionShowFragment;

public class FunctionShowStep extends BaseLaunchStep {
    private static final String TAG = "FunctionShowStep";

    /**
     * Used for preference reads and writes, which keep working after release clears the activity.
     */
    private Context appContext;

    public FunctionShowStep(FragmentActivity activity, int containerId) {
        super(activity, containerId);
        this.appContext = activity.getApplicationContext();
    }

    @Override
    public void handleStep() {
        int funcVer = LaunchPreferences.getFunctionShowVersion(appContext);
        Log.d(TAG, "handleStep " + "funcVer: " + funcVer + " currVer: 2");
        // A stored 0 (nothing saved yet) or 1 shows the fragment; 2 or above skips it.
        if (funcVer < 2) {
            super.handleStep();
        } else {
            handleNextStep();
        }
    }

    @Override
    public void handleStepWithArgs(Bundle argument) {
        int funcVer = LaunchPreferences.getFunctionShowVersion(appContext);
        Log.d(TAG, "handleStep " + "funcVer: " + funcVer + " currVer: 2");
        if (funcVer < 2) {
            super.handleStepWithArgs(argument);
        } else {
            handleNextStepWithArgs(argument);
        }
    }

    @Override
    public void onStepFinish() {
        // The version is written only after the next step has been started.
        super.onStepFinish();
        Log.d(TAG, "onStepFragmentFinish ver: 2");
        LaunchPreferences.setFunctionShowVersion(appContext, 2);
    }

    @Override
    public void onStepFinishWithArgs(Bundle argument) {
        super.onStepFinishWithArgs(argument);
        Log.d(TAG, "onStepFragmentFinish ver: 2");
        LaunchPreferences.setFunctionShowVersion(appContext, 2);
    }

    @Override
    protected BaseStepFragment createFragment() {
        return new FunctionShowFragment();
    }

}
