/*
 * Base of the launch sequence, whose steps form a singly linked chain built with setNextStep.
 * Handling a step creates its fragment, makes the step that fragment's callback and puts the
 * fragment into the container. When the fragment reports that it is done, the step hands control
 * to the next step. Finishing through onStepFinish continues with the next step's handleStep, and
 * onStepFinishWithArgs continues with handleStepWithArgs, passing the bundle along.
 */
package com.dravilix.topvideo.core.launch;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.ui.launch.fragment.BaseStepFragment;

public abstract class BaseLaunchStep implements StepListener {

    private static String TAG = "BaseLaunchStep";
    private FragmentActivity activity;
    private int containerId;
    /**
     * Null for the last step; finishing that step then does nothing further.
     */
    private BaseLaunchStep nextStep = null;
    private Bundle arguments;
    /**
     * Replaced on every handle call with whatever createFragment returns.
     */
    private BaseStepFragment currentFragment;

    public BaseLaunchStep(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    /**
     * 设置下一个步骤
     *
     * @param nextStep
     */
    public void setNextStep(BaseLaunchStep nextStep) {
        this.nextStep = nextStep;
    }

    /**
     * 处理下一个步骤
     */
    @Deprecated
    protected void handleNextStep() {
        // Runs the next step's no-argument path; with no next step the chain simply stops.
        Log.d(TAG, "handleNextStep()");
        if (this.nextStep != null) {
            this.nextStep.handleStep();
        }
    }

    /**
     * new api
     *
     * @param argument
     */
    protected void handleNextStepWithArgs(Bundle argument) {
        // Passes the bundle on unchanged, so later steps receive the same arguments.
        Log.d(TAG, "handleNextStep(Bundle argument)");
        Log.d(TAG, "mNextStep=" + nextStep);
        if (this.nextStep != null) {
            this.nextStep.handleStepWithArgs(argument);
        }
    }

    @Override
    public void onStepFinish() {
        handleNextStep();
    }

    @Override
    public void onStepFinishWithArgs(Bundle argument) {
        Log.d(TAG, " onStepFragmentFinish(Bundle argument)");
        handleNextStepWithArgs(argument);
    }


    public void release() {
        Log.d(TAG, "release " + "mActivity: " + activity);
        // Clears only this class's activity reference. After this, handle calls still create
        // fragments but show nothing and do not advance.
        this.activity = null;
    }

    /**
     * 创建Fragment,根据提供的步骤,创建不同的Fragment,被子类复写该方法
     *
     * @return 返回创建的Fragment
     */
    protected abstract BaseStepFragment createFragment();

    /**
     * 处理当前步骤
     */
    @Deprecated
    public void handleStep() {
        // Nothing is shown and the chain does not advance when createFragment returns null, the
        // activity has been released or there is no fragment manager. commitAllowingStateLoss lets
        // the replace go ahead even after the activity's state has been saved.
        Log.d(TAG, "handleStep()");
        currentFragment = createFragment();
        if (currentFragment != null) {
            if (activity != null) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                if (fragmentManager != null) {
                    // The replace is skipped when the manager is destroyed, so the step
                    // neither shows anything nor advances.
                    if (!fragmentManager.isDestroyed()) {
                        currentFragment.setStepCallback(this);
                        fragmentManager
                                .beginTransaction()
                                .replace(containerId, currentFragment)
                                .commitAllowingStateLoss();
                    }
                }
            }
        }
    }

    /**
     * 一个新的方式调用Fragment
     * @param bundle
     */
    public void handleStepWithArgs(Bundle bundle) {
        // Same flow as handleStep, except that the bundle becomes the fragment's arguments.
        // Arguments are set before the transaction, while the fragment is not yet attached.
        Log.d(TAG, "handleStep(Bundle argument)");
        arguments = bundle;
        currentFragment = createFragment();
        if (currentFragment != null) {
            currentFragment.setArguments(bundle);
            if (activity != null) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                if (fragmentManager != null) {
                    if (!fragmentManager.isDestroyed()) {
                        currentFragment.setStepCallback(this);
                        Log.d(TAG, "replace" + currentFragment);
                        fragmentManager
                                .beginTransaction()
                                .replace(containerId, currentFragment)
                                .commitAllowingStateLoss();
                    }
                }
            }
        }
    }
}
