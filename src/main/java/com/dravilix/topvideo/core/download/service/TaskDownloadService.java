/*
 * Android service that exposes the download manager to clients over a binder. It creates the
 * manager in onCreate and releases it in onDestroy. Each bind or rebind resumes auto tasks, and
 * each unbind tells the manager the app is leaving; the service stops itself only when the manager
 * reports no work left. The binder stub forwards every remote call straight to the manager.
 */
package com.dravilix.topvideo.core.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.dravilix.base.utils.Log;
import com.dravilix.download.core.task.TaskBuilder;

import java.util.List;

public class TaskDownloadService extends Service {
    private static final String TAG = "TaskDownloadService";
    /**
     * Created in onCreate, so the binder calls and the lifecycle callbacks all rely on onCreate
     * having run first.
     */
    private DownloadManager manager;

    /**
     * Each stub method forwards to one manager method; where the two names differ, the stub's
     * name tells what the call does.
     */
    ITaskDownloadService.Stub binder = new ITaskDownloadService.Stub() {


        @Override
        public void queryDownloadingTasks(ITaskQueryCallback callback) throws RemoteException {
            manager.queryDownloadingTasks(callback);
        }

        @Override
        public void queryCompletedTasks(ITaskQueryCallback callback) throws RemoteException {
            manager.queryCompletedTasks(callback);
        }

        @Override
        public void queryTasks(ITaskQueryCallback callback) throws RemoteException {
            manager.queryTasks(callback);
        }

        @Override
        public void queryAutoTasks() throws RemoteException {

            manager.queryAutoTasks();
        }

        @Override
        public void registerAutoTaskCallback(IAutoTaskCallback callback) throws RemoteException {

            manager.setAutoTaskCallback(callback);
        }

        @Override
        public void deleteTasks(List<String> refUrls) throws RemoteException {

            manager.deleteTasks(refUrls);
        }

        // createTask maps to addTask, which also notifies the auto task controller and sends a
        // stat event.
        @Override
        public void createTask(TaskBuilder builder) throws RemoteException {
            manager.addTask(builder);
        }

        @Override
        public void changeTaskStatus(String refUrl) throws RemoteException {
            manager.changeTaskStatus(refUrl);
        }

        @Override
        public void reDownloadTask(String refUrl) throws RemoteException {
            manager.reDownloadTask(refUrl);
        }

        @Override
        public void resumeTasks(List<String> refUrls) throws RemoteException {
            manager.resumeTasks(refUrls);
        }

        @Override
        public void pauseTasks(List<String> refUrls) throws RemoteException {
            manager.pauseTasks(refUrls);
        }

        @Override
        public void registerDownloadCallback(ITaskDownloadCallback callback) throws RemoteException {
            manager.setTaskDownloadCallback(callback);
        }

        // setAutoStart saves the flag through the manager and updates the auto task controller at
        // once.
        @Override
        public void setAutoStart(boolean auto) throws RemoteException {
            manager.setAutoDownloadEnabled(auto);
        }

        @Override
        public boolean isAutoDownloadEnabled() throws RemoteException {

            return manager.isAutoDownloadEnabled();
        }

        // The condition is stored as a flag: 1 allows wifi or 3G/4G, 2 any
        // connected network, any other value wifi only.
        @Override
        public void setNetworkCondition(int condition) throws RemoteException {
            manager.setNetworkCondition(condition);
        }

        @Override
        public int getNetworkCondition() throws RemoteException {
            return manager.getNetworkCondition();
        }

        @Override
        public String getVersion() throws RemoteException {
            return manager.getVersion();
        }

        @Override
        public boolean isNetworkEnabled() throws RemoteException {
            return manager.isNetworkEnabled();
        }

        @Override
        public void startPlayAutoTask(String refUrl) throws RemoteException {
            manager.startPlayAutoTask(refUrl);
        }

        @Override
        public void deleteAutoTask(String refUrl) throws RemoteException {
            manager.deleteAutoTask(refUrl);
        }

        @Override
        public void retainAutoTask(String refUrl) throws RemoteException {
            manager.retainAutoTask(refUrl);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        manager = new DownloadManager(this);
    }

    /**
     * Returns whatever the base Service returns. Starting the service does nothing here beyond
     * logging, because the work is driven through binding.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand flags: " + flags + " startId: " + startId);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reached only because onUnbind returns true. It resumes auto tasks just as onBind does.
     */
    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "onRebind");
        manager.resumeAutoTasks();
        super.onRebind(intent);
    }

    /**
     * checkAppExit both notifies the auto task controller and reports whether all work is done.
     * The service stops itself only when the auto quota is full and the scheduler is idle, and
     * otherwise keeps running after the last client leaves. Returning true asks the system to call
     * onRebind for later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        boolean stopService = manager.checkAppExit();

        Log.d(TAG, "onUnbind stopService: " + stopService);
        if (stopService) {
            stopSelf();
        }
        return true;
    }

    /**
     * Resumes auto tasks on a first bind, then hands out the single shared stub.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        manager.resumeAutoTasks();
        return binder;
    }

    /**
     * The manager is released after the base class teardown; the release clears its listeners
     * before stopping each part.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        manager.release();
    }

}
