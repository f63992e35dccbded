/*
 * Keeps one process-wide queue of file uploads, keyed by task id, and runs them on a fixed-size
 * thread pool. addTask builds an UploadWorker, stores it in waitingTasks and submits an
 * UploadRunnable for it. When a pool thread picks the runnable up, it moves the worker from
 * waitingTasks to runningTasks under the manager's lock, runs it, and then drops it from
 * runningTasks. stopAll disables the manager, tells running workers to finish, clears both
 * collections and shuts the pool down; resume enables it again and resubmits whatever is still
 * waiting. The manager's monitor guards both collections and the executor field.
 */
package com.dravilix.base.utils.upload;

import android.content.Context;
import android.text.TextUtils;

import com.dravilix.base.utils.Log;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class UploadManager {

    /**
     * Created lazily by getInstance and cleared by destroy, so the next getInstance after destroy
     * builds a fresh manager.
     */
    private static UploadManager sInstance;
    private static final String TAG = UploadManager.class.getSimpleName();
    /**
     * Read only when execute creates a new pool, so a change takes effect only once the current
     * pool has been shut down by stopAll. With the default of 1, uploads run one at a time in
     * submission order.
     */
    private static int maxThreads = 1;
    /**
     * While false, addTask still queues workers in waitingTasks but does not submit them; resume
     * submits them later.
     */
    private volatile boolean enabled = true;
    private ThreadPoolExecutor executor;

    /**
     * Insertion-ordered, so resume resubmits waiting tasks in the order they were added.
     */
    private Map<String, UploadWorker> waitingTasks = new LinkedHashMap<String, UploadWorker>();
    private Set<UploadWorker> runningTasks = new LinkedHashSet<UploadWorker>();
    private Context context;
    private Options options;

    private UploadManager(Context context) {
        this.context = context;
    }

    /**
     * The context given on the first call is kept for the life of the instance; contexts passed on
     * later calls are ignored.
     */
    public static UploadManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UploadManager.class) {
                if (sInstance == null) {
                    sInstance = new UploadManager(context);
                }
            }
        }
        return sInstance;
    }

    public static void setMaxThreads(int threadNum) {
        maxThreads = threadNum;
    }

    public void setOptions(Options options) {
        this.options = options;
    }

    /**
     * Null info or an empty task id is ignored, and so is an id that is already waiting or
     * running. The listener's onStart is called while the manager lock is held, before the upload
     * is queued.
     */
    public void addTask(UploadInfo info, UploadCallback listener) {
        if (info == null || TextUtils.isEmpty(info.taskId)) {
            return;
        }
        synchronized (this) {
            if (!waitingTasks.containsKey(info.taskId)) {
                for (UploadWorker worker : runningTasks) {
                    if (info.taskId.equals(worker.getInfo().taskId)) {
                        Log.i(TAG, "task is running.");
                        return;
                    }
                }
            } else {
                Log.i(TAG, "task is waitting.");
                return;
            }

            // Options are copied into the worker now, so a later setOptions affects only tasks
            // added after it.
            UploadWorker task = new UploadWorker(context, info, listener, options);
            if (listener != null) {
                listener.onStart(info.taskId);
            }
            waitingTasks.put(info.taskId, task);
            UploadRunnable runnable = null;
            if (enabled) {
                runnable = new UploadRunnable(info.taskId, task);
            }
            if (runnable != null) {
                execute(runnable);
            }
            Log.i(TAG, "wait task size = " + waitingTasks.size() + ",start = " + enabled);
        }
    }

    public boolean hasTask(String taskId) {
        boolean result = false;
        if (TextUtils.isEmpty(taskId)) {
            return result;
        }
        result = waitingTasks.containsKey(taskId);
        if (!result) {
            for (UploadWorker worker : runningTasks) {
                if (worker.getInfo() != null && worker.getInfo().taskId != null
                        && worker.getInfo().taskId.equals(taskId)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Removing a waiting worker is enough to cancel it, because its runnable later sees the map no
     * longer holds it and returns. A running worker is told to finish, which stops its send loop
     * after the current chunk. With keepListener false the listener is cleared first, so the
     * worker's final onProgress and onCancel callbacks never reach it.
     */
    public void removeTask(String taskId, boolean keepListener) {
        if (!TextUtils.isEmpty(taskId)) {
            synchronized (this) {
                UploadWorker task = waitingTasks.remove(taskId);
                if (task == null) {
                    Iterator<UploadWorker> iterator = runningTasks.iterator();
                    while (iterator.hasNext()) {
                        UploadWorker worker = iterator.next();
                        if (taskId.equals(worker.getInfo().taskId)) {
                            if (!keepListener) {
                                worker.clearListener();
                            }
                            worker.onFinish();
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Runnables still in the executor queue are discarded. Any that were already taken by a thread
     * return at once, because waitingTasks is empty.
     */
    public void stopAll() {
        synchronized (this) {
            enabled = false;
            for (UploadWorker worker : runningTasks) {
                worker.onFinish();
            }
            runningTasks.clear();
            waitingTasks.clear();

            if (executor != null) {
                executor.getQueue().clear();
                executor.shutdown();
                executor = null;
            }
        }
    }

    public void destroy() {
        stopAll();
        sInstance = null;
    }

    /**
     * Returns early when already enabled, so waiting tasks are never submitted twice by repeated
     * calls.
     */
    public void resume() {
        synchronized (this) {
            if (enabled) {
                return;
            }
            enabled = true;
            for (Map.Entry<String, UploadWorker> entry : waitingTasks.entrySet()) {
                execute(new UploadRunnable(entry.getKey(), entry.getValue()));
            }
        }
    }

    /** Runs the task on the pool, making a new pool when there is none or it was shut down. */
    private void execute(UploadRunnable runnable) {
        // stopAll sets executor to null, so the first execute after resume builds a new pool sized
        // by the current maxThreads.
        if (executor == null || executor.isShutdown()) {
            Log.i(TAG, "new pool.");
            executor = (ThreadPoolExecutor)Executors.newFixedThreadPool(maxThreads);
        }
        executor.execute(runnable);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public interface Callback {

        void onStart();

        void onFinish();
    }

    /**
     * Values are in milliseconds. UploadWorker ignores zero or negative values and keeps its
     * 10-second defaults.
     */
    public static class Options {
        private int readTimeout;

        private int idleTimeout;

        private int connectTimeout;

        public Options(int readTimeout, int idleTimeout, int connectTimeout) {
            this.readTimeout = readTimeout;
            this.idleTimeout = idleTimeout;
            this.connectTimeout = connectTimeout;
        }

        public int getConnectTimeout() {
            return connectTimeout;
        }

        public int getReadTimeout() {
            return readTimeout;
        }

        public int getIdleTimeout() {
            return idleTimeout;
        }
    }

    public final class UploadRunnable implements Runnable {
        private String taskId;
        private UploadWorker task;

        public UploadRunnable(String taskId, UploadWorker task) {
            this.taskId = taskId;
            this.task = task;
        }

        @Override
        public void run() {
            try {
                Log.i(TAG, "start work taskId : " + taskId);
                synchronized (UploadManager.this) {
                    // Compares by identity. If the task was removed, or removed and then re-added
                    // under the same id as a new worker, this stale runnable does nothing, so each
                    // worker is started at most once.
                    if (waitingTasks.get(taskId) != task) {
                        return;
                    }
                    waitingTasks.remove(taskId);
                    runningTasks.add(task);
                }

                task.onStart();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early return, where the stale worker is not in
                // the set and the remove does nothing.
                synchronized (UploadManager.this) {
                    runningTasks.remove(task);
                }
            }
        }
    }
}
