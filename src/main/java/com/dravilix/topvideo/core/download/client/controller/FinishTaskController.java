/*
 * Supplies completed tasks to one TaskControllerListener. startUpdate registers with the
 * TaskServiceProxy singleton for download and connection events and queries completed tasks once.
 * Each finished download, each deletion and each re-download request refreshes the view: the first
 * two by querying again, the last by telling the TaskDataListener. Results reach onTaskUpdate,
 * which posts them to the main thread, sorts them by latest completion first and hands them to the
 * listener. stopUpdate unregisters but keeps the listener set.
 */
package com.dravilix.topvideo.core.download.client.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.download.client.TaskInfoModel;
import com.dravilix.topvideo.core.download.client.TaskServiceProxy;
import com.dravilix.topvideo.core.download.client.TaskStateCallback;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FinishTaskController implements TaskStateCallback, TaskController, DownloadListener, TaskControllerListener {
    
    private static final String TAG = "FinishTaskController";
    
    private TaskDataListener dataListener;
    private TaskControllerListener listener;
    private Context context;
    
    public FinishTaskController(Context context) {
        // The application context is kept so the controller holds no Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void stopUpdate() {
        TaskServiceProxy.getInstance(context).removeDownloadListener(this);
        TaskServiceProxy.getInstance(context).removeServiceListener(this);
    }

    @Override
    public void deleteTasks(List<String> urls) {
        if (urls != null) {
            TaskServiceProxy.getInstance(context).deleteTasks(urls);
            // A null list is ignored. The refresh query is issued directly after the delete
            // request.
            performQuery();
        }
    }

    @Override
    public void resumeTasks(List<String> urls) {}

    @Override
    public void pauseTasks(List<String> urls) {}

    @Override
    public void startUpdate() {
        //初始化一次
        TaskServiceProxy.getInstance(context).addDownloadListener(this);
        TaskServiceProxy.getInstance(context).addServiceListener(this);
        // The first query goes out at once. If the service is not bound yet the query does
        // nothing, and onServiceConnected here only logs.
        performQuery();
    }

    @Override
    public void destroy() {}
    
    @Override
    public void setControllerListener(TaskControllerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDataListener(TaskDataListener listener) {
        this.dataListener = listener;
    }
    
    @Override
    public void onNetworkEnable(boolean enabled) {}

    @Override
    public boolean isNetworkEnabled() {
        return false;
    }

    @Override
    public void onDownloadComplete(String refUrl) {
        Log.d(TAG, "onDownloadComplete refUrl: " + refUrl);
        performQuery();
    }

    @Override
    public void onDownloadError(String refUrl, int errorCode, String errorDescribe) {
        Log.d(TAG, "onDownloadError refUrl: " + refUrl + " errorCode: " + errorCode + " errorDescribe: " + errorDescribe);
    }
    
    private void performQuery() {
        Log.d(TAG, "performQuery");
        // Passes this controller as the callback, so the result returns through onTaskUpdate.
        TaskServiceProxy.getInstance(context).queryCompletedTasks(this);
    }

    @Override
    public void onServiceConnected() {
        Log.d(TAG, "onServiceConnected");
    }

    @Override
    public void onServiceDisconnected() {
        Log.d(TAG, "onServiceDisconnected");
    }

    @Override
    public void changeTaskStatus(String refUrl) {
        
    }

    @Override
    public void reDownloadTask(String refUrl) {
        if (refUrl != null) {
            TaskServiceProxy.getInstance(context).reDownloadTask(refUrl);
            // The data listener is told right after the request is sent, without waiting for a new
            // query result.
            if (dataListener != null) {
                dataListener.onDataChanged();
            }
        }
    }

    @Override
    public void onTaskUpdate(List<TaskInfoModel> tasks) {
        // With no listener set, the post is skipped entirely. The inner check covers a listener
        // cleared before the posted step runs. The sort reorders the received list in place on the
        // main thread.
        if (listener != null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        sortByCompleteTime(tasks);
                        listener.onTaskUpdate(tasks);
                    }
                }
            });
        }
    }
    
    private void sortByCompleteTime(List<TaskInfoModel> taskList) {
        // Orders by completeTime descending: a task completed at 200 comes before one completed at
        // 100. Lists with fewer than two items are left alone.
        if (taskList != null && taskList.size() > 1) {
            Collections.sort(taskList, new Comparator<TaskInfoModel>() {

                @Override
                public int compare(TaskInfoModel lhs, TaskInfoModel rhs) {
                    if (rhs.completeTime < lhs.completeTime) {
                        return -1;
                    } else if (lhs == rhs) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

}
