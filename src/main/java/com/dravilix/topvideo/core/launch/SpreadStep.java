/*
 * Shows the spread fragment only when the incoming bundle holds a SpreadInfo under spread_info
 * whose status is true. A null bundle, missing info or false status passes the same bundle on to
 * the next step. The no-argument path is not overridden and always shows the fragment.
 */
package com.dravilix.topvideo.core.launch;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.spread.model.SpreadInfo;
import com.dravilix.topvideo.ui.launch.fragment.BaseStepFragment;
import com.dravilix.topvideo.ui.launch.fragment.SpreadFragment;

public class SpreadStep extends BaseLaunchStep {
    private static final String TAG = "SpreadStep";

    public SpreadStep(FragmentActivity activity, int containerId) {
        super(activity, containerId);
    }


    @Override
    public void handleStepWithArgs(Bundle argument) {
        SpreadInfo spreadInfo = null;
        if(argument != null){
            // The cast assumes that whatever is stored under this key is a SpreadInfo.
            spreadInfo = (SpreadInfo) argument.getSerializable("spread_info");
        }
        if(spreadInfo == null || !spreadInfo.status){
            Log.d(TAG, "handleStep()" + "->" + "handle nextStep()");
            handleNextStepWithArgs(argument);
        }else{
            super.handleStepWithArgs(argument);
        }
    }


    @Override
    protected BaseStepFragment createFragment() {
        return new SpreadFragment();
    }

}
