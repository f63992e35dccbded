/*
 * Keeps one client of TaskDownloadService for the whole process. getInstance creates it lazily
 * with the application context, and every call asks bindService to start and bind the service
 * unless it is already bound or a bind is pending. On connect, initService registers the download
 * and auto-task callback stubs, pushes the saved auto-start and network settings, and requests all
 * tasks to rebuild the local refUrl mirror; only then are service listeners told. Task actions and
 * queries go to the remote service and do nothing while it is unbound. Results come back through
 * the stubs, which fan out to the three listener lists.
 */
package com.dravilix.topvideo.core.download.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dravilix.base.utils.Log;
import com.dravilix.download.core.task.TaskBuilder;
import com.dravilix.download.core.task.TaskInfo;
import com.dravilix.topvideo.core.download.client.controller.DownloadListener;
import com.dravilix.topvideo.core.download.client.controller.TaskControllerListener;
import com.dravilix.topvideo.core.download.client.auto.AutoTaskListener;
import com.dravilix.topvideo.core.download.service.IAutoTaskCallback;
import com.dravilix.topvideo.core.download.service.ITaskDownloadCallback;
import com.dravilix.topvideo.core.download.service.ITaskDownloadService;
import com.dravilix.topvideo.core.download.service.ITaskQueryCallback;
import com.dravilix.topvideo.core.download.service.TaskDownloadService;
import com.dravilix.topvideo.core.download.service.auto.AutoTaskInfo;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskServiceProxy {
	
    private static final String TAG = "TopvServiceProxy";

    /**
     * This is a local mirror of task refUrls. It is rebuilt wholesale by updateRefUrls and patched
     * by addTask, retainAutoTask and deleteTasks in between.
     */
    private HashSet<String> refUrls = new HashSet<String>();

    /**
     * Told of connect and disconnect. The add methods do not check membership, so one listener
     * added twice is called twice, and each remove drops only the first match.
     */
    private List<TaskStateCallback> serviceListeners;
    private List<AutoTaskListener> autoTaskListeners;
    private List<DownloadListener> downloadListeners;

    /**
     * Remote interface. It is null until onServiceConnected and again after onServiceDisconnected,
     * which is what every service != null guard below tests.
     */
    private ITaskDownloadService service;
    private ServiceConnectionImpl serviceConnection;

    /**
     * True from the bind request until the connection reports either connected or disconnected, so
     * getInstance calls made while waiting do not issue a second bind.
     */
    private AtomicBoolean binding = new AtomicBoolean(false);
    /**
     * Last network state known from the service: read once in initService and then updated by
     * DownloadCallback.onNetworkEnable. It is false before the first connect.
     */
    private AtomicBoolean networkEnabled = new AtomicBoolean();

    private String coreVersion;
    private Context context;

    private TaskServiceProxy(Context context) {
        this.context = context;
        downloadListeners = new LinkedList<DownloadListener>();
        autoTaskListeners = new LinkedList<AutoTaskListener>();
        serviceListeners = new LinkedList<TaskStateCallback>();
    }

    /**
     * Created by getInstance and cleared by release. A getInstance call after release builds a
     * fresh proxy with empty listener lists and binds again.
     */
    private static TaskServiceProxy sInstance;

    /**
     * Keeping the application context means the singleton holds no Activity. bindService runs on
     * every call, so after a disconnect the next access binds again.
     */
    public static TaskServiceProxy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TaskServiceProxy(context.getApplicationContext());
        }
        sInstance.bindService();
        return sInstance;
    }

    /**
     * Listeners are dropped and the connection unbound before the instance is cleared. Because
     * bindService also used startService, unbinding alone does not stop the service.
     */
    public static void release() {
        if (sInstance != null) {
            sInstance.reset();
            sInstance = null;
        }
    }

    private void reset() {
        //重置 释放所有的监听器
        downloadListeners.clear();
        autoTaskListeners.clear();
        serviceListeners.clear();
        unbindService();
    }

    public void addServiceListener(TaskStateCallback listener) {
        if (listener != null) {
            this.serviceListeners.add(listener);
        }
    }

    public void removeServiceListener(TaskStateCallback listener) {
        if (listener != null) {
            this.serviceListeners.remove(listener);
        }
    }

    public void addDownloadListener(DownloadListener listener) {
        if (listener != null) {
            this.downloadListeners.add(listener);
        }
    }

    public void removeDownloadListener(DownloadListener listener) {
        if (listener != null) {
            this.downloadListeners.remove(listener);
        }
    }

    public void addAutoTaskListener(AutoTaskListener listener) {
        if (listener != null) {
            this.autoTaskListeners.add(listener);
        }
    }

    public void removeAutoTaskListener(AutoTaskListener listener) {
        if (listener != null) {
            this.autoTaskListeners.remove(listener);
        }
    }

    private void bindService() {
        Log.d(TAG, "bindService mServiceConnection: " + serviceConnection + " mCallBindService: " + binding.get() + " mTopvDownloadService: " + service);
        // Binds only when there is no live interface and no bind pending. startService comes first
        // so the service keeps running as a started service after this client unbinds.
        // BIND_AUTO_CREATE creates it if it is not running.
        if (service == null && !binding.get()) {
            binding.set(true);
            Intent intent = new Intent(context, TaskDownloadService.class);
            serviceConnection = new ServiceConnectionImpl();

            context.startService(intent);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        } else {
            Log.d(TAG, "已经调用过绑定服务了, 或者服务已经成功绑定，无需重复调用");
        }
    }

    private void unbindService() {
        Log.d(TAG, "unBindService  mServiceConnection: " + serviceConnection);
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    /**
     * A new wrapper object is made per call; the listener gets the result through onTaskUpdate.
     */
    public void queryDownloadingTasks(TaskControllerListener listener) {
        // While unbound the call is skipped, and the listener is never called.
        if (service != null) {
            try {
                service.queryDownloadingTasks(new TaskQueryCallback(listener));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void queryCompletedTasks(TaskControllerListener listener) {
        if (service != null) {
            try {
                service.queryCompletedTasks(new TaskQueryCallback(listener));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void queryTasks(TaskControllerListener listener) {
        if (service != null) {
            try {
                service.queryTasks(new TaskQueryCallback(listener));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Results do not come back through a per-call callback but through the AutoTaskCallback
     * registered in initService.
     */
    public void queryAutoTasks() {
        if (service != null) {
            try {
                service.queryAutoTasks();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startPlayAutoTask(String refUrl) {
        if (service != null) {
            try {
                service.startPlayAutoTask(refUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteAutoTask(String refUrl) {
        if (service != null) {
            try {
                service.deleteAutoTask(refUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reDownloadTask(String refUrl) {
        if (service != null) {
            try {
                service.reDownloadTask(refUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void changeTaskStatus(String refUrl) {
        if (service != null) {
            try {
                service.changeTaskStatus(refUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void retainAutoTask(String refUrl) {
        if (service != null) {
            try {
                // The mirror is updated only after the remote call returns without throwing.
                service.retainAutoTask(refUrl);
                refUrls.add(refUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteTasks(List<String> refUrls) {
        if (service != null) {
            try {
                //更新
                removeRefUrls(refUrls);
                service.deleteTasks(refUrls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addTask(TaskBuilder builder) {
        if (service != null) {
            try {
                service.createTask(builder);
                // Recorded locally only after createTask returns normally.
                addRefUrl(builder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void resumeTasks(List<String> refUrls) {
        if (service != null) {
            try {
                service.resumeTasks(refUrls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void pauseTasks(List<String> refUrls) {
        if (service != null) {
            try {
                service.pauseTasks(refUrls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isNetworkEnabled() {
        return networkEnabled.get();
    }

    public void setAutoDownloadEnabled(boolean enabled) {
        //保存设置
        TaskClientPreference.setAutoTaskEnabled(context, enabled);
        try {
            service.setAutoStart(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers from the stored preference, not from the service.
     */
    public boolean isAutoDownloadEnabled() {
        return TaskClientPreference.isAutoTaskEnabled(context);
    }

    /**
     * The preference is saved first, as in setAutoDownloadEnabled. It is reapplied by initService on
     * the next connect.
     */
    public void setNetworkCondition(int condition) {
        //保存设置
        TaskClientPreference.setNetworkCondition(context, condition);
        try {
            service.setNetworkCondition(condition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getNetworkCondition() {
        return TaskClientPreference.getNetworkCondition(context);
    }

    public String getCoreVersion() {
        String version = "";
        try {
            // The service is asked on each call. If it is unbound or the call fails, the exception
            // is logged and the initial value is returned.
            version = service.getVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public int getAutoTaskCount() {
        // The count is cached by AutoTaskCallback from the latest auto-task update, so it can be
        // read without a bound service.
        return TaskClientPreference.getAutoTaskCount(context);
    }

    public boolean containsRefUrl(String url) {
        // Checks only the local mirror. It makes no remote call and reflects the last sync plus
        // the local patches since then.
        return refUrls.contains(url);
    }

    private void addRefUrl(TaskBuilder builder) {
        // Builders lacking refUrl or md are skipped, so such tasks exist remotely but are not
        // recorded in the mirror.
        if (builder != null && builder.refUrl != null && builder.md != null) {
            refUrls.add(builder.refUrl);
        }
    }

    private void removeRefUrls(List<String> refUrls) {
        if (refUrls != null && refUrls.size() > 0) {
            for (String item : refUrls) {
                this.refUrls.remove(item);
            }
        }
    }

    private void updateRefUrls(final List<TaskInfo> tasks) {
        // The clear-and-refill is posted to the main looper so it runs as one main-thread step. A
        // null or empty list leaves the mirror empty. Example: tasks with refUrls a and b replace
        // any earlier contents with exactly {a, b}.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                refUrls.clear();
                if (tasks != null && tasks.size() > 0) {
                    for (TaskInfo task : tasks) {
                        refUrls.add(task.refUrl);
                    }
                }
            }
        });
    }

    private void initService() {
        // An exception from any remote call skips every later step, including the network and
        // version reads. The refUrl mirror changes only once RefUrlSyncCallback is called and its
        // posted step runs.
        try {
            //注册回调
            service.registerDownloadCallback(new DownloadCallback());
            service.registerAutoTaskCallback(new AutoTaskCallback());

            //加载本地设置
            service.setAutoStart(isAutoDownloadEnabled());
            service.setNetworkCondition(getNetworkCondition());

            //查询所有的任务列表, 更新于refUrl缓存
            service.queryTasks(new RefUrlSyncCallback());

            //查询状态
            boolean enable = service.isNetworkEnabled();
            networkEnabled.set(enable);

            //查询版本
            coreVersion = service.getVersion();

            Log.d(TAG, "onServiceConnected networkEnable: " + enable + " mDownloadCoreVer: " + coreVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ServiceConnectionImpl implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected name: " + name);
            // asInterface wraps the binder, returning the local object when the service lives in
            // this process and an IPC proxy otherwise.
            TaskServiceProxy.this.service = ITaskDownloadService.Stub.asInterface(service);
            binding.set(false);

            //初始化服务
            initService();

            //回调
            List<TaskStateCallback> listeners = TaskServiceProxy.this.serviceListeners;
            if (listeners != null) {
                for (TaskStateCallback l : listeners) {
                    l.onServiceConnected();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected name: " + name);
            // Clearing both fields lets the next getInstance call bind again.
            TaskServiceProxy.this.service = null;
            binding.set(false);

            //回调
            List<TaskStateCallback> listeners = TaskServiceProxy.this.serviceListeners;
            if (listeners != null) {
                for (TaskStateCallback l : listeners) {
                    l.onServiceDisconnected();
                }
            }
        }
    }

    class AutoTaskCallback extends IAutoTaskCallback.Stub {
        @Override
        public void onTasksUpdated(List<AutoTaskInfo> tasks) throws RemoteException {
            // A null list counts as zero for the cached count but is still passed as null to the
            // listeners.
            int count = tasks != null ? tasks.size() : 0;
            Log.d(TAG, "onAutoTaskUpdate tasks: " + tasks + " tasksCount: " + count);

            //缓存自动设置任务个数
            TaskClientPreference.setAutoTaskCount(context, count);

            List<AutoTaskListener> listeners = TaskServiceProxy.this.autoTaskListeners;
            if (listeners != null) {
                for (AutoTaskListener l : listeners) {
                    l.onTasksUpdated(tasks);
                }
            }
        }
    }

    class DownloadCallback extends ITaskDownloadCallback.Stub {

        @Override
        public void onDownloadComplete(String refUrl) throws RemoteException {
            Log.d(TAG, "onDownloadComplete refUrl: " + refUrl);
            List<DownloadListener> listeners = TaskServiceProxy.this.downloadListeners;
            if (listeners != null) {
                for (DownloadListener l : listeners) {
                    l.onDownloadComplete(refUrl);
                }
            }
        }

        @Override
        public void onTaskError(String refUrl, int errorCode,
                String errorDescribe) throws RemoteException {
            Log.d(TAG, "onDownloadError refUrl: " + refUrl + " errorCode: " + errorCode + " errorDescribe: " + errorDescribe);
            List<DownloadListener> listeners = TaskServiceProxy.this.downloadListeners;
            if (listeners != null) {
                for (DownloadListener l : listeners) {
                    l.onDownloadError(refUrl, errorCode, errorDescribe);
                }
            }
        }

        @Override
        public void onNetworkEnable(boolean enabled) throws RemoteException {
            Log.d(TAG, "onNetworkEnable enable: " + enabled);
            // Stored before listeners are notified, so any listener that calls isNetworkEnabled
            // sees the new value.
            networkEnabled.set(enabled);
            List<DownloadListener> listeners = TaskServiceProxy.this.downloadListeners;
            if (listeners != null) {
                for (DownloadListener l : listeners) {
                    l.onNetworkEnable(enabled);
                }
            }
        }

    }

    class TaskQueryCallback extends ITaskQueryCallback.Stub {

        /**
         * One listener per query. When it is null the result is dropped.
         */
        private TaskControllerListener listener;

        public TaskQueryCallback(TaskControllerListener listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void onTasksUpdated(List<TaskInfo> taskList) throws RemoteException {
            if (listener != null) {
                listener.onTaskUpdate(TaskStatusUtils.convertToModels(taskList));
            }
        }
    }

    //查询所有的任务 保持refUrl列表最新
    class RefUrlSyncCallback extends ITaskQueryCallback.Stub {

        @Override
        public void onTasksUpdated(List<TaskInfo> taskList) throws RemoteException {
            // Only the refUrls of the raw TaskInfo list are kept, and nothing is forwarded to
            // listeners.
            Log.d(TAG, "onQueryFinish tasks: " + taskList);
            updateRefUrls(taskList);
        }
    }

}
