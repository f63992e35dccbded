/*
 * Wraps the auto-task calls of the TaskServiceProxy singleton and works out one AutoTaskState from
 * the user setting, network, storage and battery. Creating an instance registers it with the proxy
 * as an AutoTaskListener, so task lists pushed by the service flow through onTasksUpdated to the
 * listener set here. release must be called to undo that registration, since the proxy may hold
 * this object until then.
 */
package com.dravilix.topvideo.core.download.client.auto;

import android.content.Context;
import android.os.BatteryManager;

import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StorageUtils;
import com.dravilix.base.utils.network.NetworkType;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.core.download.client.TaskServiceProxy;
import com.dravilix.topvideo.core.download.service.auto.AutoTaskInfo;

import java.util.List;

/**
 * Client side of the auto tasks: asks the download service for them, deletes or keeps single
 * ones, and tells why none are downloaded. The service side is AutoTaskManager.
 */
public class AutoTaskController implements AutoTaskListener {
    private static final String TAG = "AutoTaskController";

    /**
     * The same limits AutoTaskManager checks before it asks for new tasks: 100 MB free, battery
     * above 20% unless charging.
     */
    private static final long MIN_SDCARD_SIZE = 1024 * 1024 * 100;
    private static final int MIN_BATTERY_LEVEL = 20;

    private Context context;
    private AutoTaskListener listener;

    public AutoTaskController(Context context) {
        // The application context is kept because the proxy singleton may hold this object until
        // release, and an Activity held there would outlive its screen.
        this.context = context.getApplicationContext();
        TaskServiceProxy.getInstance(this.context).addAutoTaskListener(this);
    }

    public void setListener(AutoTaskListener listener) {
        this.listener = listener;
    }

    /**
     * 查询自动任务，结果通过onTasksUpdated返回
     */
    public void queryAutoTasks() {
        TaskServiceProxy.getInstance(context).queryAutoTasks();
    }

    public void setUserEnabled(boolean enabled) {
        TaskServiceProxy.getInstance(context).setAutoDownloadEnabled(enabled);
    }

    /**
     * Deletes the auto task and its file.
     */
    public void deleteAutoTask(String refUrl) {
        TaskServiceProxy.getInstance(context).deleteAutoTask(refUrl);
    }

    /**
     * Keeps the auto task as a normal download.
     */
    public void retainAutoTask(String refUrl) {
        TaskServiceProxy.getInstance(context).retainAutoTask(refUrl);
    }

    public AutoTaskState getTaskState() {
        AutoTaskState state;
        // The checks run in a fixed order and the first failing one wins. For example, with auto
        // download on, Wi-Fi connected, 50 MB free and battery at 10%, the result is NeedStorage,
        // not NeedBattery.
        if (!TaskServiceProxy.getInstance(context).isAutoDownloadEnabled()) {
            state = AutoTaskState.UserUnable;
        } else if (NetworkUtils.getNetworkType(context) != NetworkType.NETWORK_WIFI) {
            state = AutoTaskState.NeedWifi;
        } else if (StorageUtils.getAvailableSize(StorageUtils.getSdcardPath()) <= MIN_SDCARD_SIZE) {
            state = AutoTaskState.NeedStorage;
        } else if (DisplayUtils.getLevel(context) <= MIN_BATTERY_LEVEL
                && DisplayUtils.getStatus(context) != BatteryManager.BATTERY_STATUS_CHARGING) {
            state = AutoTaskState.NeedBattery;
        } else {
            state = AutoTaskState.Preparing;
        }
        Log.d(TAG, "getTaskState state: " + state);
        return state;
    }

    @Override
    public void onTasksUpdated(List<AutoTaskInfo> tasks) {
        // Reading the field once means a release on another thread between the check and the call
        // cannot cause a NullPointerException.
        AutoTaskListener l = listener;
        if (l != null) {
            l.onTasksUpdated(tasks);
        }
    }

    public void release() {
        listener = null;
        TaskServiceProxy.getInstance(context).removeAutoTaskListener(this);
    }
}
