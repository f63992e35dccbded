/*
 * Runs named singleton download queues. Each task is a DownloadTaskInfo record held in memory in
 * insertion order, persisted through a DownloadStorage, and run as a DownloadTask on a thread
 * pool. schedule decides whether a record may start and submits it. The TaskEvents listener of
 * that run then moves the record through downloading into a final state, saves it and notifies
 * listeners. The running map names the task that currently owns each id, and error, pause and
 * cancel events from a task that is no longer the owner are ignored.
 */
package com.dravilix.base.utils.downloadmanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.downloadmanager.listener.DownloadState;
import com.dravilix.base.utils.downloadmanager.listener.DownloadStateListener;
import com.dravilix.base.utils.downloadmanager.storage.DownloadStorage;
import com.dravilix.base.utils.downloadmanager.task.DownloadTask;
import com.dravilix.base.utils.http.download.listener.DownloadListener;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.base.utils.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloads records of {@link DownloadTaskInfo} over HTTP on a pool of {@link #setMaxTasks} threads,
 * keeps them in a {@link DownloadStorage} (by default a preferences file of the manager's name)
 * and reports progress to its listeners.
 */
public class DownloadManagerImpl implements DownloadManager {
    private static final String TAG = "DownloadManagerImpl";
    private static final String KEY_TASKS = "tasks";

    /**
     * One manager per name for the whole process; the name also names the preferences file, so
     * different names keep separate records.
     */
    private static final Map<String, DownloadManagerImpl> INSTANCES = new HashMap<String, DownloadManagerImpl>();

    protected final Context context;
    private DownloadStorage storage;
    /**
     * Insertion order means listings and rescheduling follow the order in which tasks were added
     * or restored.
     */
    private final Map<String, DownloadTaskInfo> tasks = new LinkedHashMap<String, DownloadTaskInfo>();
    /**
     * Holds the task submitted for each id from schedule until finish, deleteTask or cancelAll
     * removes it; this keeps an id from being submitted twice.
     */
    private final Map<String, DownloadTask> running = new HashMap<String, DownloadTask>();
    private final List<DownloadTaskListener> taskListeners = new CopyOnWriteArrayList<DownloadTaskListener>();
    private final List<DownloadCallback> callbacks = new CopyOnWriteArrayList<DownloadCallback>();
    private volatile DownloadStateListener stateListener;
    private final List<DownloadModule> modules = new ArrayList<DownloadModule>();
    /**
     * One switch per index of DownloadTaskTypes.ALL_TASK_TYPES, all on at start; a type number is
     * valid only as such an index.
     */
    private final boolean[] typeActive = new boolean[DownloadTaskTypes.ALL_TASK_TYPES.length];
    private final ThreadPoolExecutor executor;
    private boolean wifiOnly;
    private boolean silent;
    private boolean networkAllowed = true;
    private boolean autoRetry = true;
    private int maxRetry;

    /**
     * Synchronized on the class so two threads asking for the same name get one instance.
     */
    public static synchronized DownloadManagerImpl getInstance(Context context, String name) {
        DownloadManagerImpl manager = INSTANCES.get(name);
        if (manager == null) {
            manager = new DownloadManagerImpl(context, name);
            INSTANCES.put(name, manager);
        }
        return manager;
    }

    protected DownloadManagerImpl(Context context, String name) {
        // The application context is kept so a manager held in the static map does not keep an
        // activity alive; the fallback covers a null application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.storage = new PreferenceStorage(this.context, name);
        for (int i = 0; i < typeActive.length; i++) {
            typeActive[i] = true;
        }
        // With an unbounded LinkedBlockingQueue the pool never grows past its core size, which is
        // why setMaxTasks also sets the core size. Idle threads end after 30 seconds because core
        // timeout is allowed.
        executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    // ---- adding and reading ----

    /**
     * @return 0 when added, -2 when a task of that id exists, -1 when the parameters are incomplete
     */
    @Override
    public synchronized int addTask(String taskId, int taskType, DownloadTaskParam taskParam, boolean startImmediately) {
        // The checks run in this order, so a duplicate id with missing fields reports -1.
        if (taskId == null || taskParam == null || taskParam.uri == null || taskParam.fileName == null
                || taskParam.saveFolder == null) {
            return -1;
        }
        if (tasks.containsKey(taskId)) {
            return -2;
        }
        DownloadTaskInfo info = new DownloadTaskInfo();
        info.downloadId = taskId;
        info.type = taskType;
        info.fileType = taskParam.fileType;
        info.uri = taskParam.uri;
        info.fileName = taskParam.fileName;
        info.folder = taskParam.saveFolder;
        // The global setMaxRetry value acts as a floor: a task asking for 1 retry while the
        // maximum is 3 gets 3.
        info.retryCount = Math.max(taskParam.retryCount, maxRetry);
        // A task that is not started now also gets the paused flag, because canRun refuses any
        // task with a flag set; only clearing the flag lets it start.
        info.state = startImmediately ? DownloadTaskInfo.STATE_WAITING : DownloadTaskInfo.STATE_PAUSED;
        if (!startImmediately) {
            info.flags |= DownloadTaskInfo.FLAG_PAUSED;
        }
        tasks.put(taskId, info);
        storage.save(info);
        // The record is stored before scheduling. If canRun refuses, the state stays as set above.
        schedule(info);
        notifyChanged(info);
        return 0;
    }

    @Override
    public synchronized DownloadTaskInfo getTaskInfo(String taskId) {
        return tasks.get(taskId);
    }

    @Override
    public synchronized List<DownloadTaskInfo> getTasksByType(String taskType) {
        List<DownloadTaskInfo> list = new ArrayList<DownloadTaskInfo>();
        for (DownloadTaskInfo info : tasks.values()) {
            // Types outside the ALL_TASK_TYPES range are skipped rather than used as an index.
            if (info.type >= 0 && info.type < DownloadTaskTypes.ALL_TASK_TYPES.length
                    && DownloadTaskTypes.ALL_TASK_TYPES[info.type].equals(taskType)) {
                list.add(info);
            }
        }
        return list;
    }

    @Override
    public synchronized List<DownloadTaskInfo> getTasksOfType(int type) {
        List<DownloadTaskInfo> list = new ArrayList<DownloadTaskInfo>();
        for (DownloadTaskInfo info : tasks.values()) {
            if (info.type == type) {
                list.add(info);
            }
        }
        return list;
    }

    @Override
    public synchronized List<DownloadTaskInfo> getAllTasks() {
        return new ArrayList<DownloadTaskInfo>(tasks.values());
    }

    @Override
    public synchronized List<DownloadTaskInfo> getActiveTasks() {
        List<DownloadTaskInfo> list = new ArrayList<DownloadTaskInfo>();
        for (DownloadTaskInfo info : tasks.values()) {
            // Active means queued or downloading; paused, failed and complete tasks are left out.
            if (info.state == DownloadTaskInfo.STATE_WAITING || info.state == DownloadTaskInfo.STATE_DOWNLOADING) {
                list.add(info);
            }
        }
        return list;
    }

    @Override
    public synchronized List<DownloadTaskInfo> getFailedTasks() {
        List<DownloadTaskInfo> list = new ArrayList<DownloadTaskInfo>();
        for (DownloadTaskInfo info : tasks.values()) {
            if (info.state == DownloadTaskInfo.STATE_ERROR) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Counts are computed from the records on each call, not kept.
     */
    private synchronized int countState(int state) {
        int count = 0;
        for (DownloadTaskInfo info : tasks.values()) {
            if (info.state == state) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getRunningCount() {
        return countState(DownloadTaskInfo.STATE_DOWNLOADING);
    }

    @Override
    public int getQueueSize() {
        return countState(DownloadTaskInfo.STATE_WAITING);
    }

    @Override
    public int getCompletedCount() {
        return countState(DownloadTaskInfo.STATE_COMPLETE);
    }

    @Override
    public synchronized int getTotalCount() {
        return tasks.size();
    }

    @Override
    public synchronized int getTypeCount(int type) {
        return getTasksOfType(type).size();
    }

    /**
     * Lower types come first.
     */
    @Override
    public int getPriority(int type) {
        // The type number doubles as the priority, so type 0 ranks before type 2; an unsupported
        // type gets -1.
        return isTypeSupported(type) ? type : -1;
    }

    @Override
    public synchronized int getTaskState(String taskId) {
        DownloadTaskInfo info = tasks.get(taskId);
        // An unknown id also reports STATE_ERROR; getTaskInfo returning null is what tells a
        // missing task apart.
        return info != null ? info.state : DownloadTaskInfo.STATE_ERROR;
    }

    @Override
    public synchronized int getProgress(String taskId) {
        DownloadTaskInfo info = tasks.get(taskId);
        return info != null ? info.progress : 0;
    }

    @Override
    public synchronized int getErrorCode(String taskId) {
        DownloadTaskInfo info = tasks.get(taskId);
        return info != null ? info.errorCode : 0;
    }

    @Override
    public synchronized int getTaskFlags(String taskId) {
        DownloadTaskInfo info = tasks.get(taskId);
        return info != null ? info.flags : 0;
    }

    @Override
    public synchronized int getRetryCount(String taskId) {
        DownloadTaskInfo info = tasks.get(taskId);
        return info != null ? info.retryCount : 0;
    }

    @Override
    public int getThreadCount() {
        // setMaxTasks keeps the maximum equal to the core size, so this is the configured task
        // count.
        return executor.getMaximumPoolSize();
    }

    @Override
    public synchronized boolean isRunning() {
        // True while any task is submitted, including ones still waiting in the executor queue.
        return !running.isEmpty();
    }

    // ---- control ----

    private synchronized boolean canRun(DownloadTaskInfo info) {
        // Any flag (paused or suspended), a manager-wide network ban or a disabled type blocks the
        // start.
        if (info.flags != 0 || !networkAllowed || !isTypeActive(info.type)) {
            return false;
        }
        // With wifiOnly set, a mobile-only connection counts as no network.
        if (wifiOnly ? !NetworkUtils.isWifiConnected(context) : !NetworkUtils.isNetworkConnected(context)) {
            return false;
        }
        // Downloading and complete records are never restarted. Failed ones are, which is how
        // retries and restore pick them up.
        return info.state == DownloadTaskInfo.STATE_WAITING || info.state == DownloadTaskInfo.STATE_PAUSED
                || info.state == DownloadTaskInfo.STATE_ERROR;
    }

    private synchronized void schedule(final DownloadTaskInfo info) {
        // The running check keeps a task that is already queued or downloading from being
        // submitted again.
        if (running.containsKey(info.downloadId) || !canRun(info)) {
            return;
        }
        // The state becomes waiting before submission so counts and listeners see the task as
        // queued; it turns to downloading only when the task reports its start.
        info.state = DownloadTaskInfo.STATE_WAITING;
        TaskEvents events = new TaskEvents(info);
        // The listener needs the task to recognise its own events, and the task needs the
        // listener, so the link is set once both exist.
        DownloadTask task = new DownloadTask(info, events);
        events.task = task;
        running.put(info.downloadId, task);
        executor.execute(task);
    }

    private class TaskEvents implements DownloadListener {
        private final DownloadTaskInfo info;
        private DownloadTask task;

        TaskEvents(DownloadTaskInfo info) {
            this.info = info;
        }

        /**
         * True only when a different task owns the id, meaning this one was superseded by a
         * reschedule; a missing entry does not count.
         */
        private boolean replaced() {
            synchronized (DownloadManagerImpl.this) {
                DownloadTask current = running.get(info.downloadId);
                return current != null && current != task;
            }
        }

        @Override
        public void onDownloadStart() {
            // Start and progress change the record without the lock and without saving, so stored
            // progress changes only on the next save.
            info.state = DownloadTaskInfo.STATE_DOWNLOADING;
            notifyChanged(info);
        }

        @Override
        public void onDownloadProgress(int progress) {
            info.progress = progress;
            notifyChanged(info);
            for (DownloadTaskListener l : taskListeners) {
                l.onProgress(progress);
            }
        }

        @Override
        public void onDownloadSuccess() {
            // Progress is forced to 100 because the last progress event may have reported less.
            info.progress = 100;
            finish(info, DownloadTaskInfo.STATE_COMPLETE, 0);
            for (DownloadTaskListener l : taskListeners) {
                l.onComplete();
            }
        }

        @Override
        public void onDownloadError(int errorCode) {
            boolean retry;
            // Errors from a superseded task are dropped, and otherwise one retry is spent. With
            // retryCount 2, the first error reschedules with 1 left, the second with 0, and the
            // third leaves the record in STATE_ERROR.
            synchronized (DownloadManagerImpl.this) {
                if (replaced()) {
                    return;
                }
                retry = autoRetry && info.retryCount > 0;
                if (retry) {
                    info.retryCount--;
                }
            }
            // finish has to remove the running entry first; otherwise schedule would see the id as
            // running and skip the retry.
            finish(info, DownloadTaskInfo.STATE_ERROR, errorCode);
            if (retry) {
                schedule(info);
            }
        }

        @Override
        public void onDownloadPause() {
            synchronized (DownloadManagerImpl.this) {
                if (!replaced()) {
                    // A paused task ends in the paused state rather than the error state, so
                    // canRun accepts it again once its flag is cleared.
                    finish(info, DownloadTaskInfo.STATE_PAUSED, 0);
                }
            }
        }

        @Override
        public void onDownloadCancel() {
            synchronized (DownloadManagerImpl.this) {
                if (!replaced()) {
                    // A cancel is recorded like a pause. After deleteTask the record is no longer
                    // in tasks, so finish skips the save.
                    finish(info, DownloadTaskInfo.STATE_PAUSED, 0);
                }
            }
        }
    }

    private void finish(DownloadTaskInfo info, int state, int errorCode) {
        synchronized (this) {
            // The lock is reentrant, so calls from pause and cancel handlers that already hold it
            // proceed.
            running.remove(info.downloadId);
            info.state = state;
            info.errorCode = errorCode;
            // A task deleted in the meantime is not written back, so its stored record stays gone.
            if (tasks.containsKey(info.downloadId)) {
                storage.save(info);
            }
        }
        Log.d(TAG, info.downloadId + " state " + state + " error " + errorCode);
        // Listeners run outside the lock on the success and error paths, and inside it when
        // reached from pause, cancel or other synchronized methods.
        notifyChanged(info);
    }

    private void notifyChanged(DownloadTaskInfo info) {
        // The volatile field is read once, so a concurrent setStateListener(null) cannot clear it
        // between the check and the call.
        DownloadStateListener l = stateListener;
        if (l != null) {
            l.onDownloadStateChanged(new DownloadState(info.downloadId, info.state, info.progress, info.errorCode));
        }
        for (DownloadCallback callback : callbacks) {
            callback.onChanged();
        }
    }

    /**
     * Hears every state change (and progress) of every task.
     */
    public void setStateListener(DownloadStateListener listener) {
        stateListener = listener;
    }

    @Override
    public synchronized boolean setTaskPaused(String taskId, boolean paused) {
        return setFlag(taskId, DownloadTaskInfo.FLAG_PAUSED, paused);
    }

    @Override
    public synchronized boolean setTaskSuspended(String taskId, boolean suspend) {
        return setFlag(taskId, DownloadTaskInfo.FLAG_SUSPENDED, suspend);
    }

    private boolean setFlag(String taskId, int flag, boolean set) {
        DownloadTaskInfo info = tasks.get(taskId);
        if (info == null) {
            return false;
        }
        // Flags are separate bits: pausing a suspended task keeps both, and clearing one leaves
        // the other still blocking the start.
        info.flags = set ? info.flags | flag : info.flags & ~flag;
        if (set) {
            // A submitted task is cancelled, and its cancel event sets the paused state later. A
            // waiting record with no submitted task is switched to paused at once.
            DownloadTask task = running.get(taskId);
            if (task != null) {
                task.cancel();
            } else if (info.state == DownloadTaskInfo.STATE_WAITING) {
                info.state = DownloadTaskInfo.STATE_PAUSED;
            }
        } else {
            // Clearing a flag tries to start the task right away; schedule still refuses while
            // another flag or condition blocks it.
            schedule(info);
        }
        storage.save(info);
        return true;
    }

    @Override
    public synchronized boolean startTask(DownloadTask downloadTask) {
        // The task is found by its record id, so any DownloadTask carrying that id controls the
        // managed task.
        return downloadTask != null && setTaskPaused(downloadTask.getInfo().downloadId, false);
    }

    @Override
    public synchronized boolean stopTask(DownloadTask downloadTask) {
        return downloadTask != null && setTaskPaused(downloadTask.getInfo().downloadId, true);
    }

    @Override
    public synchronized void resumeAll() {
        for (DownloadTaskInfo info : tasks.values()) {
            // Only the paused flag is cleared, so suspended tasks stay stopped.
            info.flags &= ~DownloadTaskInfo.FLAG_PAUSED;
            schedule(info);
        }
    }

    @Override
    public synchronized void pauseAll() {
        for (String id : new ArrayList<String>(tasks.keySet())) {
            setTaskPaused(id, true);
        }
    }

    @Override
    public synchronized void cancelAll() {
        // Cancel events that arrive after running is cleared find no owner and still record the
        // pause. Tasks dropped from the queue never run and send no event, so their records keep
        // the waiting state until they are scheduled again.
        for (DownloadTask task : new ArrayList<DownloadTask>(running.values())) {
            task.cancel();
        }
        executor.getQueue().clear();
        running.clear();
    }

    @Override
    public synchronized boolean setNetworkAllowed(boolean allowNetwork) {
        // Turning the network off cancels every task but keeps the records; turning it on
        // schedules every task that canRun accepts.
        networkAllowed = allowNetwork;
        if (allowNetwork) {
            resumeUnpaused();
        } else {
            cancelAll();
        }
        return true;
    }

    /**
     * Called only under the manager lock. schedule itself filters out flagged, finished and
     * already-running tasks.
     */
    private void resumeUnpaused() {
        for (DownloadTaskInfo info : tasks.values()) {
            schedule(info);
        }
    }

    @Override
    public synchronized boolean isTypeActive(int type) {
        return isTypeSupported(type) && typeActive[type];
    }

    @Override
    public boolean isTypeEnabled(int type) {
        return isTypeActive(type);
    }

    @Override
    public boolean isTypeSupported(int type) {
        return type >= 0 && type < typeActive.length;
    }

    @Override
    public synchronized boolean setTypeActive(int type, boolean enable) {
        if (!isTypeSupported(type)) {
            return false;
        }
        // Disabling a type only blocks future starts; tasks of that type that are already running
        // continue.
        typeActive[type] = enable;
        if (enable) {
            resumeUnpaused();
        }
        return true;
    }

    @Override
    public synchronized void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }

    @Override
    public synchronized void setMaxRetry(int max) {
        // Negative values become 0.
        maxRetry = Math.max(0, max);
    }

    @Override
    public synchronized void setMaxTasks(int max) {
        int size = Math.max(1, max);
        // setMaximumPoolSize throws when the maximum would drop below the core size. So the
        // maximum is raised first when growing (2 to 4 sets max 4, then core 4) and the core is
        // lowered first when shrinking; 0 or less becomes 1.
        if (size > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(size);
            executor.setCorePoolSize(size);
        } else {
            executor.setCorePoolSize(size);
            executor.setMaximumPoolSize(size);
        }
    }

    @Override
    public synchronized void setWifiOnly(boolean wifiOnly) {
        // Read only when a task is scheduled; changing it neither stops nor starts tasks.
        this.wifiOnly = wifiOnly;
    }

    /**
     * A silent manager shows nothing of its own; this one never does, so the flag is only kept.
     */
    @Override
    public synchronized void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    public synchronized void setStorage(DownloadStorage storage) {
        // A null storage is ignored, and records in the previous storage are not carried over.
        if (storage != null) {
            this.storage = storage;
        }
    }

    @Override
    public boolean addCallback(DownloadCallback callback) {
        // Null and duplicates are rejected; the copy-on-write lists let notifyChanged iterate
        // while other threads add or remove entries.
        return callback != null && !callbacks.contains(callback) && callbacks.add(callback);
    }

    @Override
    public boolean removeCallback(DownloadCallback callback) {
        return callbacks.remove(callback);
    }

    @Override
    public boolean addTaskListener(DownloadTaskListener listener) {
        return listener != null && !taskListeners.contains(listener) && taskListeners.add(listener);
    }

    @Override
    public boolean removeTaskListener(DownloadTaskListener listener) {
        return taskListeners.remove(listener);
    }

    @Override
    public synchronized void setModule(DownloadModule module) {
        if (module != null) {
            modules.add(module);
            // attach runs before init, and both run while the manager lock is held.
            module.attach(context, this);
            module.init(context);
        }
    }

    @Override
    public <T extends DownloadModule> void registerModule(Class<T> moduleClass) {
        try {
            // The class needs a public no-arg constructor; on failure the error is logged and the
            // module is skipped.
            setModule(moduleClass.newInstance());
        } catch (Exception e) {
            Log.e(TAG, "registerModule " + moduleClass, e);
        }
    }

    // ---- records ----

    /**
     * Removes the task; its file stays.
     */
    @Override
    public void deleteTask(String key) {
        deleteTask(key, false);
    }

    public synchronized void deleteTask(String key, boolean removeFile) {
        // The record and the running entry are removed before the cancel, so the cancel event
        // neither counts as superseded nor saves the record back.
        DownloadTaskInfo info = tasks.remove(key);
        DownloadTask task = running.remove(key);
        if (task != null) {
            task.cancel();
        }
        // Storage is cleared even for an unknown key. Listeners are told only when a record
        // existed, and they receive its last state.
        storage.delete(key);
        if (info != null) {
            if (removeFile) {
                FileUtils.deleteFile(info.getFilePath());
            }
            notifyChanged(info);
        }
    }

    @Override
    public synchronized void removeTasks(List<String> storageKeys) {
        if (storageKeys != null) {
            for (String key : storageKeys) {
                deleteTask(key);
            }
        }
    }

    /**
     * Forgets the finished tasks; their files stay.
     */
    @Override
    public synchronized void clearCache() {
        // The values are copied so that entries can be removed while looping; no listener is
        // notified.
        for (DownloadTaskInfo info : new ArrayList<DownloadTaskInfo>(tasks.values())) {
            if (info.state == DownloadTaskInfo.STATE_COMPLETE) {
                tasks.remove(info.downloadId);
                storage.delete(info.downloadId);
            }
        }
    }

    /**
     * Loads the stored tasks and restarts the unfinished ones.
     */
    @Override
    public synchronized void restore() {
        // A record already in memory wins over a stored one with the same id.
        for (DownloadTaskInfo info : storage.loadAll()) {
            if (!tasks.containsKey(info.downloadId)) {
                // A record saved mid-download was interrupted, so it is queued again.
                if (info.state == DownloadTaskInfo.STATE_DOWNLOADING) {
                    info.state = DownloadTaskInfo.STATE_WAITING;
                }
                tasks.put(info.downloadId, info);
            }
        }
        resumeUnpaused();
    }

    @Override
    public synchronized void release() {
        // Neither the executor nor the static map entry is released, so a later getInstance
        // returns this same manager with its records.
        cancelAll();
        callbacks.clear();
        taskListeners.clear();
    }

    /**
     * The records as one JSON list in a preferences file.
     */
    private static class PreferenceStorage implements DownloadStorage {
        private final SharedPreferences prefs;

        PreferenceStorage(Context context, String name) {
            prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        @Override
        public synchronized void save(DownloadTaskInfo info) {
            // Every save and delete reads and rewrites the whole JSON list, so the cost grows with
            // the number of records; this object's lock serialises the rewrites.
            Map<String, DownloadTaskInfo> all = load();
            all.put(info.downloadId, info);
            write(all);
        }

        @Override
        public synchronized void delete(String downloadId) {
            Map<String, DownloadTaskInfo> all = load();
            if (all.remove(downloadId) != null) {
                write(all);
            }
        }

        @Override
        public synchronized List<DownloadTaskInfo> loadAll() {
            return new ArrayList<DownloadTaskInfo>(load().values());
        }

        private Map<String, DownloadTaskInfo> load() {
            Map<String, DownloadTaskInfo> all = new LinkedHashMap<String, DownloadTaskInfo>();
            List<DownloadTaskInfo> list = JacksonUtils.shareJacksonUtils()
                    .parseJson2List(prefs.getString(KEY_TASKS, null), DownloadTaskInfo.class);
            if (list != null) {
                for (DownloadTaskInfo info : list) {
                    // A later entry with the same id overwrites an earlier one.
                    all.put(info.downloadId, info);
                }
            }
            return all;
        }

        private void write(Map<String, DownloadTaskInfo> all) {
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so the next load sees the change.
            prefs.edit().putString(KEY_TASKS, JacksonUtils.shareJacksonUtils()
                    .parseObj2Json(new ArrayList<DownloadTaskInfo>(all.values()))).apply();
        }
    }
}
