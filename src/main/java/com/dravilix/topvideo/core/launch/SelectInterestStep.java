/*
 * On the Bundle path, shows the interest-selection fragment only when SettingHelper reports
 * category data state 1. Any other state passes the bundle straight to the next step. The
 * deprecated no-argument path is not overridden, so handleStep always shows the fragment.
 */
package com.dravilix.topvideo.core.launch;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.ui.launch.fragment.BaseStepFragment;
import com.dravilix.topvideo.ui.launch.fragment.SelectInterestFragment;

public class SelectInterestStep extends BaseLaunchStep {

    private static final String TAG3 = "SelectInterestStep";
    private FragmentActivity activity;
    /**
     * Recomputed on every handleStepWithArgs call; its starting value of true holds only until
     * then.
     */
    public boolean needShow = true;

    public SelectInterestStep(FragmentActivity activity, int containerId) {
        super(activity, containerId);
        this.activity = activity;
    }

    @Override
    public void handleStepWithArgs(Bundle argument) {
        needShow = SettingHelper.getCategoryDataState(activity) == 1 ? true : false;
        Log.d(TAG3, "handleStep " + "needShow: " + needShow);
        if (needShow) {
            Log.d(TAG3, "begin to show SelectInterestFragment");
            super.handleStepWithArgs(argument);
        } else {
            Log.d(TAG3, "not need to show SelectInterestFragment");
            Log.d(TAG3, "handleStep()" + "->" + "handle nextStep()");
            handleNextStepWithArgs(argument);
        }
    }

    @Override
    protected BaseStepFragment createFragment() {
        Log.d(TAG3, "getStepFragment" + " new SelectInterestFragment()");
        return new SelectInterestFragment();
    }

}
