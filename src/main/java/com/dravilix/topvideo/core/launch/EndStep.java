/*
 * Final launch step. Instead of showing a fragment, it opens the main screen through the MAIN_DATA
 * action and finishes the launch activity, passing on the launch intent's data and extras. Both
 * handle paths do the same thing, and release clears the activity the step keeps.
 */
package com.dravilix.topvideo.core.launch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.ui.launch.fragment.BaseStepFragment;

public class EndStep extends BaseLaunchStep {
    private static final String TAG = "EndStep";

    /**
     * Kept here because the base class's activity field is private; release clears both
     * references.
     */
    private FragmentActivity activity;

    public EndStep(FragmentActivity activity, int containerId) {
        super(activity, containerId);
        this.activity = activity;
    }

    @Override
    public void handleStep() {
        startMainActivity();
    }

    @Override
    public void handleStepWithArgs(Bundle argument) {
        startMainActivity();
    }

    /**
     * 打开主界面，并关闭当前Activity
     */
    private void startMainActivity() {
        Activity activity = this.activity;
        if (activity != null) {
            try {
                Intent intent = new Intent("com.dravilix.topvideo.MAIN_DATA");
                // CLEAR_TOP together with SINGLE_TOP hands the intent to a main activity already
                // in the task instead of creating a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent oldIntent = activity.getIntent();
                if (oldIntent != null) {
                    Log.i(TAG, "oldIntent.getDataString:" + oldIntent.getDataString());
                    // The launch uri is passed as a string extra named uri, and all other extras
                    // of the launch intent are copied as well.
                    intent.putExtra("uri", oldIntent.getDataString());
                    intent.putExtras(oldIntent);
                }
                activity.startActivity(intent);
                activity.finish();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        super.release();
        Log.d(TAG, "release " + "mActivity: " + activity);
        this.activity = null;
    }

    @Override
    protected BaseStepFragment createFragment() {
        return null;
    }

}
