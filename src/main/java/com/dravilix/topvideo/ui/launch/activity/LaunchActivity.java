/*
 * Runs the launch sequence in one activity. On a normal start it inflates the launch layout, asks
 * for coarse location and storage permissions, creates a home shortcut on first launch and stores
 * launch timestamps, then builds a chain of steps that all draw into one container frame. When the
 * permission helper returns true, the chain waits for onRequestPermissionsResult, which may also
 * start location tracking. Back presses reach the BaseStepFragment in the container first, and
 * onDestroy releases every step that initSteps created.
 */
package com.dravilix.topvideo.ui.launch.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.dravilix.base.utils.CommonUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.AppManager;
import com.dravilix.topvideo.base.activity.BaseToolBarActivity;
import com.dravilix.topvideo.core.launch.BaseLaunchStep;
import com.dravilix.topvideo.core.launch.EndStep;
import com.dravilix.topvideo.core.launch.SelectInterestStep;
import com.dravilix.topvideo.core.launch.SplashStep;
import com.dravilix.topvideo.core.launch.SpreadStep;
import com.dravilix.topvideo.core.location.LocationController;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.video.api.TopApi;
import com.dravilix.topvideo.ui.launch.fragment.BaseStepFragment;
import com.dravilix.topvideo.utils.PermissionUtil;

import io.github.telbevel.theme.ActivityTheme;

import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends BaseToolBarActivity {

    private static final String LOG_TAG = "TopVideoLaunchActivity";
    private static final int PERMISSION_REQUEST_CODE = 2;
    /**
     * Fully qualified name of this activity, passed to CommonUtils.createShortcut as the
     * shortcut's target class.
     */
    private String launcherClassName = "com.dravilix.topvideo.ui.launch.activity.LaunchActivity";
    /**
     * Set when PermissionUtil.requestPermissions returns true; while it is set, onCreate skips
     * runLaunchSteps and onRequestPermissionsResult starts the steps instead.
     */
    private boolean needsPermissionResult = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent is read before super.onCreate; a launch carrying
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT is finished at once, without inflating the layout or
        // creating any steps.
        Intent intent = getIntent();
        super.onCreate(savedInstanceState);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Log.d(LOG_TAG, "onCreate FLAG_ACTIVITY_BROUGHT_TO_FRONT finish: " + intent);
            finish();
        } else {
            // The layout supplies launch_container_frame, which every step and onBackPressed look
            // up, so it must be set before runLaunchSteps.
            setContentView(R.layout.yf_act_launch);
            // 请求权限
            if (PermissionUtil.requestPermissions(this, PERMISSION_REQUEST_CODE, false , Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                needsPermissionResult = true;
            };
            setupActionBar();
            createShortcutIfFirstLaunch();
            recordLaunchTime();
            if (!needsPermissionResult) {
                runLaunchSteps();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(LOG_TAG, "onAttachedToWindow");
    }

    @Override
    protected void setDeleteListener(ActivityTheme activityTheme) {
        activityTheme.setThemes(new int[]{R.style.TopvLaunchDayTheme, R.style.TopvLaunchNightTheme});
    }

    /**
     * Builds and starts the step chain, then hands this activity to AppManager; it is called from
     * onCreate or from the permission result.
     */
    private void runLaunchSteps() {
        initSteps();
        AppManager.getInstance().onLaunchActivityStart(this);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        // The action bar gets an up arrow and a title but is hidden right away, so the launch
        // screens show without it.
        actionBar.hide();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The up arrow goes through onBackPressed, so the current step fragment can handle it
            // first.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


    private void recordLaunchTime() {
        // A stored first-launch time of 0 means none was recorded yet, so it is written only then;
        // the last-launch time is overwritten on every start.
        if (SettingHelper.getFirstLaunchTs(getApplicationContext()) == 0) {
            SettingHelper.setFirstLaunchTs(getApplicationContext(), System.currentTimeMillis());
        }
        SettingHelper.setLastLaunchTs(getApplicationContext(), System.currentTimeMillis());
    }

    private void createShortcutIfFirstLaunch() {
        boolean isFirstLaunch = SettingHelper.isFirstLaunch(getApplicationContext());
        Log.d(LOG_TAG, "createShortcut isFirstLaunch: " + isFirstLaunch);
        TopApi.setSendFirst(isFirstLaunch);
        if (isFirstLaunch) {
            CommonUtils.createShortcut(this, getPackageName(), launcherClassName, R.drawable.ic_launcher, getString(R.string.app_name));
        }
    }


    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
        super.onDestroy();
        releaseSteps();
    }

    private List<BaseLaunchStep> stepList;
    private void initSteps() {
        stepList = new ArrayList<BaseLaunchStep>(5);
        //step1 splashStep
        BaseLaunchStep spStep = new SplashStep(this, R.id.launch_container_frame);
        stepList.add(spStep);

        // step2 spreadstep
        BaseLaunchStep spreadStep = new SpreadStep(this, R.id.launch_container_frame);
        stepList.add(spreadStep);

        //step3 select interest
        BaseLaunchStep sInterestStep = new SelectInterestStep(this, R.id.launch_container_frame);
        stepList.add(sInterestStep);

        //step4 end
        EndStep endStep = new EndStep(this, R.id.launch_container_frame);
        stepList.add(endStep);

        // Each step is linked to the one after it, and only the splash step is started, with null
        // arguments; later steps are reached through setNextStep, and EndStep has no successor.
        // stepList is kept so that releaseSteps can reach every step.
        spStep.setNextStep(spreadStep);
        spreadStep.setNextStep(sInterestStep);
        sInterestStep.setNextStep(endStep);
        spStep.handleStepWithArgs(null);

    }

    private void releaseSteps() {
        // stepList is null when the steps never started, as after the brought-to-front finish;
        // clearing and nulling it makes a second call do nothing.
        if (stepList != null) {
            for (BaseLaunchStep step : stepList) {
                step.release();
            }
            stepList.clear();
            stepList = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment in the step container gets the back press first; the default handling runs
        // only when there is no fragment or it returns false.
        BaseStepFragment bStepFrag = (BaseStepFragment) getSupportFragmentManager().findFragmentById(R.id.launch_container_frame);
        if (bStepFrag == null || !bStepFrag.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (PERMISSION_REQUEST_CODE == requestCode) {
            // permissions and grantResults are parallel arrays; location tracking starts only when
            // coarse location appears with PERMISSION_GRANTED.
            for (int index = 0 ; index < permissions.length; index ++) {
                // 记录位置权限结果
                if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[index])
                        && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    // 记录位置
                    LocationController locationController = new LocationController(getApplicationContext());
                    locationController.start();
                }
            }
        }
        // 回调完，可以走下一步了。
        needsPermissionResult = false;
        runLaunchSteps();
    }
}
