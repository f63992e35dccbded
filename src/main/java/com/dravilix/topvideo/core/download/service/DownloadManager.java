/*
 * Runs the download side of the service. It builds a download engine, a task scheduler that wraps
 * it, an auto task controller and a network monitor, and wires them as listeners of one another.
 * Client calls are forwarded to the scheduler or the auto task controller. Engine events go from
 * the engine to the scheduler to this class, which passes them first to the auto task controller
 * and then to the registered client callback. The current network type and the chosen network
 * filter are cached in fields and rebuilt into new scheduler parameters whenever either changes,
 * after which the client is told whether downloading is allowed.
 */
package com.dravilix.topvideo.core.download.service;

import android.content.Context;
import android.os.RemoteException;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.network.NetworkMonitor;
import com.dravilix.base.utils.network.NetworkType;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.download.core.CoreApi;
import com.dravilix.download.core.DownloadCore;
import com.dravilix.download.core.TaskListener;
import com.dravilix.download.core.TaskManager;
import com.dravilix.download.core.TaskScheduler;
import com.dravilix.download.core.network.KeyValue;
import com.dravilix.download.core.network.NetworkCondition;
import com.dravilix.download.core.network.NetworkFilter;
import com.dravilix.download.core.task.TaskBuilder;
import com.dravilix.download.core.task.TaskFilter;
import com.dravilix.download.core.task.TaskInfo;
import com.dravilix.download.core.task.TaskType;
import com.dravilix.topvideo.config.AppPaths;
import com.dravilix.topvideo.core.download.service.condition.ConditionFactory;
import com.dravilix.topvideo.core.download.service.auto.AutoTaskCondition;
import com.dravilix.topvideo.core.download.service.auto.AutoTaskController;
import com.dravilix.topvideo.core.download.service.auto.AutoTaskDownloadService;
import com.dravilix.topvideo.core.download.service.auto.AutoTaskManager;
import com.dravilix.topvideo.core.download.service.filter.CompletedManualTaskFilter;
import com.dravilix.topvideo.core.download.service.filter.ManualTaskFilter;
import com.dravilix.topvideo.core.download.service.filter.UnfinishedManualTaskFilter;
import com.dravilix.topvideo.core.download.service.parser.TaskUrlParser;
import com.dravilix.topvideo.core.download.service.storage.TaskDatabase;
import com.dravilix.topvideo.core.download.service.storage.TaskPreference;
import com.dravilix.topvideo.core.stat.StatEventFactory;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager implements NetworkMonitor.NetworkChangeListener, TaskListener, AutoTaskDownloadService {
    public static final String TAG = "MainCoreModule";
    private Context context;
    private AutoTaskController autoTaskManager;
    private TaskManager taskManager;
    /**
     * Built from the stored condition flag. Together with networkType it decides isNetworkEnabled,
     * so both must be set before that method is called.
     */
    private NetworkFilter networkCondition;
    private TaskPreference settings;
    private CoreApi downloadEngine;
    /**
     * Last known network type, read from the system at construction and then taken from each
     * monitor notification.
     */
    private NetworkType networkType;
    /**
     * The single client callback. It is null until a client registers, and every notify path
     * checks for null before using it.
     */
    private ITaskDownloadCallback taskCallback;
    private NetworkMonitor networkMonitor;

    public DownloadManager(Context context) {
        this.context = context;
        initComponents(context);
    }

    /**
     * Order matters here. The scheduler is built with createNetworkParams, which also fills the
     * networkType and networkCondition fields, so the auto task parameters built afterwards
     * already carry the current network. The engine reports to the scheduler and the scheduler
     * reports to this class. The monitor listener is set last, after everything it calls into
     * exists.
     */
    private void initComponents(Context context) {
        settings = new TaskPreference(context);
        downloadEngine = new DownloadCore(new TaskUrlParser(context));
        downloadEngine.init(createDownloadConfig());
        taskManager = new TaskScheduler(downloadEngine, new TaskDatabase(context), createNetworkParams(context));
        taskManager.addTaskListener(this);
        downloadEngine.setListener(taskManager);

        AutoTaskCondition params = createAutoParamsForEnabled(isAutoDownloadEnabled());
        autoTaskManager = new AutoTaskManager(context, this, params);
        taskManager.setRefUrlListener(autoTaskManager);
        networkMonitor = new NetworkMonitor(context);
        networkMonitor.setListener(this);
    }

    /**
     * Reads the live network type, builds the filter from the stored flag, caches both in fields
     * and combines them into scheduler parameters.
     */
    private NetworkCondition createNetworkParams(Context context) {
        NetworkType currNetwork = NetworkUtils.getNetworkType(context);
        NetworkFilter condition = ConditionFactory.createCondition(getNetworkCondition());
        this.networkType = currNetwork;
        this.networkCondition = condition;
        return new NetworkCondition(1, currNetwork, condition);
    }

    /**
     * Each of these two methods replaces one cached half and rebuilds parameters from it plus the
     * other cached half. A network change therefore keeps the chosen filter, and a filter change
     * keeps the current network.
     */
    private NetworkCondition createParamsForNetwork(NetworkType networkType) {
        this.networkType = networkType;
        return new NetworkCondition(1, networkType, networkCondition);
    }

    private NetworkCondition createParamsForCondition(NetworkFilter networkCondition) {
        this.networkCondition = networkCondition;
        return new NetworkCondition(1, networkType, networkCondition);
    }

    /**
     * Reads the enabled flag fresh from settings, so a network change leaves the user's auto
     * download choice as it was.
     */
    private AutoTaskCondition createAutoParamsForNetwork(NetworkType networkType) {
        AutoTaskCondition params = new AutoTaskCondition();
        params.networkType = networkType;
        params.enabled = isAutoDownloadEnabled();
        return params;
    }

    /**
     * Uses the cached current network type, whatever that is.
     */
    private AutoTaskCondition createAutoParamsForEnabled(boolean enabled) {
        AutoTaskCondition params = new AutoTaskCondition();
        params.networkType = networkType;
        params.enabled = enabled;
        return params;
    }

    /**
     * Only the key is set, to the tasks directory. The engine receives this at init, before the
     * scheduler is built around it.
     */
    private KeyValue createDownloadConfig() {
        KeyValue config = new KeyValue();
        config.key = AppPaths.TASKS_DIR;
        Log.d(TAG, "createConfig taskPath: " + AppPaths.TASKS_DIR);
        return config;
    }

    /**
     * Listeners are cleared before their sources are stopped, so the monitor and the engine stop
     * calling back while they shut down. The engine is released last, after the scheduler that
     * drives it has stopped.
     */
    public void release() {
        networkMonitor.setListener(null);
        networkMonitor.stop();
        autoTaskManager.release();
        taskManager.stop();
        downloadEngine.setListener(null);
        downloadEngine.release();
    }

    /**
     * Each of the three query methods picks a filter and wraps the client callback in a
     * QueryCallbackAdapter, so the scheduler's result list reaches the client through
     * onTasksUpdated.
     */
    public void queryDownloadingTasks(ITaskQueryCallback aidlCallback) {
        taskManager.queryTasks(new UnfinishedManualTaskFilter(), new QueryCallbackAdapter(aidlCallback));
    }

    public void queryCompletedTasks(ITaskQueryCallback aidlCallback) {
        taskManager.queryTasks(new CompletedManualTaskFilter(), new QueryCallbackAdapter(aidlCallback));

    }

    public void queryTasks(ITaskQueryCallback aidlCallback) {
        taskManager.queryTasks(new ManualTaskFilter(), new QueryCallbackAdapter(aidlCallback));
    }

    public void queryAutoTasks() {
        autoTaskManager.queryAutoTasks();
    }

    public void setAutoTaskCallback(IAutoTaskCallback callback) {
        autoTaskManager.setCallback(callback);
    }

    public void startPlayAutoTask(String refUrl) {
        autoTaskManager.startPlayAutoTask(refUrl);
    }

    public void deleteAutoTask(String refUrl) {
        autoTaskManager.deleteAutoTask(refUrl);
    }

    public void retainAutoTask(String refUrl) {
        autoTaskManager.retainAutoTask(refUrl);
    }

    public void reDownloadTask(String refUrl) {
        taskManager.reDownloadTask(refUrl);
    }

    public void deleteTasks(List<String> refUrls) {
        taskManager.deleteTasks(refUrls);
    }

    /**
     * The builder goes to the scheduler first. If it is null, nothing else happens. Otherwise the
     * auto task controller is told about the new ref URL and md, and the stat event is sent.
     */
    public void addTask(TaskBuilder builder) {
        taskManager.createTask(builder);
        if (builder == null) {
            return;
        }
        autoTaskManager.onTaskCreate(builder.refUrl, builder.md);
        reportVideoDownloadStat(builder);
    }

    /**
     * The stat event carries the ordinal of the task type, so reordering TaskType's constants
     * changes the reported numbers.
     */
    private void reportVideoDownloadStat(TaskBuilder builder) {
        if (builder != null) {
            StatEventFactory.triggerVideoDownloadStatEvent(context, builder.md, builder.taskType.ordinal());
        }
    }

    public void changeTaskStatus(String refUrl) {
        taskManager.changeTaskStatus(refUrl);
    }

    public void resumeTasks(List<String> refUrls) {
        taskManager.resumeTasks(refUrls);
    }

    public void pauseTasks(List<String> refUrls) {
        taskManager.pauseTasks(refUrls);
    }

    public void setTaskDownloadCallback(ITaskDownloadCallback callback) {
        taskCallback = callback;
    }

    /**
     * The flag is saved first, so later isAutoDownloadEnabled calls and network-driven updates
     * read the new value. The controller then receives it together with the cached network type.
     */
    public void setAutoDownloadEnabled(boolean enabled) {
        settings.setAutoTask(enabled);
        autoTaskManager.onConditionChange(createAutoParamsForEnabled(enabled));
    }

    /**
     * Every completed task is passed to the auto task controller, then sent to the client through
     * onDownloadComplete. A RemoteException from a client that has gone away is printed and ignored.
     */
    @Override
    public void onTaskComplete(TaskInfo task) {
        Log.i(TAG, "onTaskComplete task: " + task);
        if (task != null) {
            autoTaskManager.onTaskComplete(task);
            String refUrl = task.refUrl;
            Log.d(TAG, "onTaskComplete refUrl: " + refUrl + " localPath: " + task.localPath);
            if (taskCallback != null) {
                try {
                    taskCallback.onDownloadComplete(refUrl);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Follows the same route as onTaskComplete: the auto task controller first, then the client
     * with the task's ref URL, error code and text. A null task is only logged.
     */
    @Override
    public void onTaskError(TaskInfo task, int errorCode, String errorDescribe) {
        Log.e(TAG, "onDownloadError task: " + task + " errorCode: " + errorCode + " errorDescribe: " + errorDescribe);
        if (task != null) {
            autoTaskManager.onTaskError(task, errorCode, errorDescribe);
            if (taskCallback != null) {
                try {
                    taskCallback.onTaskError(task.refUrl, errorCode, errorDescribe);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isAutoDownloadEnabled() {
        return settings.isAutoTask();
    }

    /**
     * Saves the flag, rebuilds the filter from it and pushes new scheduler parameters that keep
     * the cached network type, then tells the client whether the current network now passes. For
     * example, flag 2 while on NETWORK_4G yields ConnectedNetworkCondition and
     * onNetworkEnable(true).
     */
    public void setNetworkCondition(int networkCondition) {
        settings.setNetworkCondition(networkCondition);

        NetworkFilter condition = ConditionFactory.createCondition(networkCondition);
        Log.d(TAG, "setNetworkCondition condition: " + networkCondition);
        taskManager.setParams(createParamsForCondition(condition));
        notifyNetworkEnable();
    }

    public int getNetworkCondition() {
        return settings.getNetworkCondition();
    }

    /**
     * Runs after every condition or network change. The client gets the result of
     * isNetworkEnabled, and a failed remote call is printed and dropped.
     */
    private void notifyNetworkEnable() {
        boolean enable = isNetworkEnabled();
        Log.d(TAG, "notifyNetworkEnable enable: " + enable);
        if (taskCallback != null) {
            try {
                taskCallback.onNetworkEnable(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by the network monitor. The new type replaces the cached one in the scheduler's
     * parameters, the auto task controller gets it with the saved enabled flag, and the client is
     * told the resulting enable state.
     */
    @Override
    public void onNetworkChanged(NetworkType currNetwork) {
        Log.d(TAG, "onNetworkChange currNetwork: " + currNetwork);
        taskManager.setParams(createParamsForNetwork(currNetwork));
        autoTaskManager.onConditionChange(createAutoParamsForNetwork(currNetwork));
        notifyNetworkEnable();
    }

    /**
     * This override and the ones after it serve the auto task controller, which was constructed
     * with this object as its download service.
     */
    @Override
    public void queryTasks(TaskFilter filter, TaskManager.TaskListCallback callback) {
        taskManager.queryTasks(filter, callback);
    }

    /**
     * Wraps the single URL in a list and deletes it.
     */
    @Override
    public void deleteTaskByUrl(String videoUrl) {
        List<String> refUrls = new ArrayList<>();
        refUrls.add(videoUrl);
        taskManager.deleteTasks(refUrls);
    }

    @Override
    public void deleteTasksByFilter(TaskFilter filter) {
        taskManager.deleteTasksByFilter(filter);
    }

    /**
     * Unlike addTask, this sends no onTaskCreate to the auto task controller. It only creates the
     * task and sends the stat event.
     */
    @Override
    public void startTask(TaskBuilder builder) {
        taskManager.createTask(builder);
        reportVideoDownloadStat(builder);
    }

    public String getVersion() {
        return downloadEngine.getVersion();
    }

    /**
     * Checks the cached type against the cached filter without asking the system. For example,
     * WifiCondition with NETWORK_4G gives false, and ConnectedNetworkCondition with NETWORK_4G
     * gives true.
     */
    public boolean isNetworkEnabled() {
        return networkCondition.matches(networkType);
    }

    /**
     * Called by the service on each bind and rebind.
     */
    public void resumeAutoTasks() {
        autoTaskManager.onAppLaunched();
    }

    /**
     * Also tells the auto task controller the app is exiting. The result is true only when the
     * auto task quota is full and the scheduler reports it is not running.
     */
    public boolean checkAppExit() {
        autoTaskManager.onAppExit();
        boolean autoTaskFinished = autoTaskManager.isTaskQuotaFull();
        boolean tasksFinished = !taskManager.isRunning();
        Log.d(TAG, "onAppExit autoTaskFinished: " + autoTaskFinished + " tasksFinished: " + tasksFinished);
        return autoTaskFinished && tasksFinished;
    }

    /**
     * Retaining a task means switching the scheduler's record of it to type MANUAL.
     */
    @Override
    public void retainTask(String refUrl) {
        taskManager.changeTaskType(refUrl, TaskType.MANUAL);
    }

    /**
     * Bridges the scheduler's list callback to the client interface. It catches any Exception, not
     * only RemoteException, so an exception from the client call goes no further than this
     * adapter.
     */
    private class QueryCallbackAdapter implements TaskManager.TaskListCallback {
        private ITaskQueryCallback callback;

        public QueryCallbackAdapter(ITaskQueryCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onTasksLoaded(List<TaskInfo> taskList) {
            if (callback != null) {
                try {
                    callback.onTasksUpdated(taskList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
