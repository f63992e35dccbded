/*
 * Schedules downloads by placing tasks into one of four scheduler collections (waiting, running,
 * paused, finished), indexed by reference url in a master map, and driving a download core to
 * create, resume, pause or delete the matching core task. Public calls and core callbacks each
 * post a runnable to one handler thread, where a perform method changes the collections, persists
 * the change through the repository and then usually calls checkRunTasks. checkRunTasks resizes
 * the running list to the network condition's limit using the sorted wait list. It then starts or
 * pauses every running task, depending on whether the current network type passes the filter.
 * Manual tasks preempt automatic ones, and stop() drops pending work and turns later calls into
 * no-ops.
 */
package com.dravilix.download.core;

import android.os.Handler;
import android.os.HandlerThread;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.download.core.network.NetworkCondition;
import com.dravilix.download.core.task.TaskBuilder;
import com.dravilix.download.core.task.TaskCoreInfo;
import com.dravilix.download.core.task.TaskFilter;
import com.dravilix.download.core.task.TaskHelper;
import com.dravilix.download.core.task.TaskInfo;
import com.dravilix.download.core.task.TaskSchedulerStatus;
import com.dravilix.download.core.task.TaskStatus;
import com.dravilix.download.core.task.TaskType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Task schedule, all list operations run on a dedicated handler thread.
 */
public class TaskScheduler implements TaskManager {

    private static final String TAG = "TaskScheduler";
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Master index of every known task, keyed by refUrl; url lookups in the perform methods go
     * through it, and queries and filter deletes scan its values.
     */
    private HashMap<String, TaskInfo> allTasks = new HashMap<String, TaskInfo>();
    /**
     * Running tasks, newest first: addToRunList inserts at the head and pollRunTask takes from the
     * tail, so when the count must shrink the task that has been running longest is stopped first.
     */
    private LinkedList<TaskInfo> runningTasks = new LinkedList<TaskInfo>();
    /**
     * Subset of runningTasks whose type is AUTO, keyed by refUrl, so checkAutoRunTasks can evict
     * them without scanning the running list.
     */
    private HashMap<String, TaskInfo> autoRunTasks = new HashMap<String, TaskInfo>();
    /**
     * Sorted by sortWaitList just before slots are filled, so insertion order only matters between
     * sorts.
     */
    private LinkedList<TaskInfo> waitingTasks = new LinkedList<TaskInfo>();
    /**
     * Tasks paused by the user; checkRunTasks never touches them, and only a resume or a status
     * toggle moves them back to waiting.
     */
    private HashMap<String, TaskInfo> pausedTasks = new HashMap<String, TaskInfo>();
    /**
     * Holds both completed and failed tasks, told apart by the schedulerStatus (COMPLETE or ERROR)
     * set in addToFinishList.
     */
    private HashMap<String, TaskInfo> finishedTasks = new HashMap<String, TaskInfo>();
    /**
     * Upper bound on the running list size, copied from the network condition's limit in the
     * constructor and on every condition change.
     */
    private int maxRunCount;
    private TaskOperations downloadCore;
    private TaskRepository taskStorage;
    private NetworkCondition networkState;
    private TaskListener observer;

    @Override
    public void setRefUrlListener(RefUrlListener listener) {
        // Written on the caller's thread and read on the handler thread when a task changes from
        // AUTO to MANUAL in performCreate.
        this.listener = listener;
    }

    private RefUrlListener listener;

    /**
     * The handler thread is started first because the constructor posts storage recovery to it;
     * calls made right after construction queue behind that recovery on the same thread, so they
     * see the recovered lists.
     */
    public TaskScheduler(TaskOperations core, TaskRepository storage, NetworkCondition condition) {
        initHandlerThread();
        networkState = condition;
        maxRunCount = condition.limit;
        downloadCore = core;
        taskStorage = storage;
        handler.post(new Runnable() {
            @Override
            public void run() {
                recoverTasksFromStorage();
            }
        });
    }

    @Override
    public boolean isRunning() {
        // Reads list sizes directly on the calling thread rather than posting. True if any
        // running, auto-running or waiting task exists; paused and finished tasks do not count.
        return !(autoRunTasks.size() <= 0 && runningTasks.size() <= 0
                && waitingTasks.size() <= 0);
    }

    @Override
    public void addTaskListener(TaskListener listener) {
        observer = listener;
    }

    private void initHandlerThread() {
        handlerThread = new HandlerThread("TaskScheduler");
        handlerThread.start();
        // Every runnable posted through this handler runs serially on the one looper thread; the
        // perform methods touch the collections without locks and rely on this ordering.
        handler = new Handler(handlerThread.getLooper());
    }

    private void releaseHandler() {
        if (handler != null) {
            // Passing null removes every pending runnable, so queued creates, deletes or core
            // callbacks that have not run yet are dropped.
            handler.removeCallbacksAndMessages(null);
            // Nulling both fields makes isHandlerReady false, which turns every later public call
            // into a silent no-op.
            handler = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }
    private boolean isHandlerReady(){
        return handler != null && handlerThread != null;
    }
    /**
     * Recovers the tasks saved in storage into the scheduler lists.
     */
    private void recoverTasksFromStorage() {
        // The repository may return null; then nothing is loaded but checkRunTasks still runs.
        List<TaskInfo> infoStorage = taskStorage.queryTasks();
        Log.d(TAG, "recoveryByStorage list: " + infoStorage);
        if (infoStorage != null) {
            for (TaskInfo storage : infoStorage) {
                allTasks.put(storage.refUrl, storage);
                // Routing follows the saved scheduler status. Anything other than RUN, PAUSE or
                // WAIT goes to the finished map, where addToFinishList re-derives the status from
                // info.status. Because addToRunList inserts at the head, stored RUN tasks end up
                // in reverse repository order.
                if (storage.schedulerStatus == TaskSchedulerStatus.RUN) {
                    addToRunList(storage);
                } else if (storage.schedulerStatus == TaskSchedulerStatus.PAUSE) {
                    addToPauseList(storage);
                } else if (storage.schedulerStatus == TaskSchedulerStatus.WAIT) {
                    addToWaitList(storage);
                } else {
                    addToFinishList(storage);
                }
            }
        }
        // Reconciles the recovered run list with the limit and network: with three tasks saved as
        // RUN and a limit of 2, one goes back to waiting. The remaining tasks are resumed or
        // created in the core only if the network filter matches.
        checkRunTasks();
    }

    /**
     * Check running tasks, if the networkState condition is allowed, continue
     * running, otherwise stop all running tasks and waits for running.
     */
    private void checkRunTasks() {
        boolean condition = isNetworkAllowed();
        Log.d(TAG, "checkRunTask condition: " + condition);
        // adjust currRunTask > maxRunCount and currRunTask < maxRunCount
        adjustRunCount();
        // network limit.
        if (condition) {
            // The running list is resized even when the network is blocked. Tasks then keep their
            // RUN status and slot and are only paused in the core, so a later condition change
            // resumes them through startRunTasks.
            startRunTasks();
        } else {
            stopRunTasks();
        }
    }

    /**
     * waiting task start to run.
     *
     * @param size start running task size.
     */
    private void startWaitingTasks(int size) {
        // Sorting first means the polled entries are those with the lowest task type ordinal and,
        // within a type, the earliest createTime.
        sortWaitList();
        for (int i = 0; i < size; i++) {
            TaskInfo info = pollWaitTask();
            // Fewer waiting tasks than free slots ends the loop early; with 3 free slots and 1
            // waiting task, only that one starts.
            if (info == null) {
                break;
            } else {
                addToRunList(info);
            }
        }
    }

    /**
     * stop some running tasks.
     *
     * @param size number of running tasks to stop.
     */
    private void stopRunningTasks(int size) {
        for (int i = 0; i < size; i++) {
            // Each task is taken from the tail of the running list, where pollRunTask also drops
            // any auto map entry. It is then paused in the core and requeued as waiting.
            TaskInfo pool = pollRunTask();
            if (pool == null) {
                break;
            } else {
                stopRunTask(pool);
                addToWaitList(pool);
            }
        }
    }

    /**
     * Stops all running auto tasks and moves them back to the wait list.
     */
    private void checkAutoRunTasks() {
        int autoSize = autoRunTasks.size();
        Log.d(TAG, "checkAutoRunTask runAutoTasks: " + autoSize + " runTasks: "
                + runningTasks.size());
        if (autoSize > 0 ) {
            Iterator<Map.Entry<String, TaskInfo>> iterator = autoRunTasks.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, TaskInfo> entry = iterator.next();
                TaskInfo info = entry.getValue();
                // removeFromRunList is called with false so it does not touch autoRunTasks while
                // this iterator is live; the entry is dropped through iterator.remove instead,
                // avoiding a ConcurrentModificationException. Each evicted auto task is paused in
                // the core and returned to waiting, freeing its slot for the following
                // checkRunTasks.
                boolean remove = removeFromRunList(info, false);
                stopRunTask(info);
                addToWaitList(info);
                iterator.remove();
                Log.d(TAG, "checkAutoRunTask removeFromRun: " + remove);
            }
        }
        Log.d(TAG, "checkAutoRunTask finish runAutoTasks: " + autoRunTasks.size()
                + " runTasks: " + runningTasks.size());
    }

    /**
     * If current running task size less than max run count, then waiting tasks
     * start, if larger, running tasks pause to wait.
     */
    private void adjustRunCount() {
        int currRunCount = runningTasks.size();
        int localMaxRunCount = maxRunCount;
        Log.d(TAG, "startRun currRunCount: " + currRunCount + " maxRunCount: "
                + localMaxRunCount);
        // With a limit of 3 and 1 running, two waiting tasks start. With 5 running, the 2 oldest
        // running tasks are stopped and requeued. Equal counts change nothing.
        if (currRunCount < localMaxRunCount) {
            startWaitingTasks(localMaxRunCount - currRunCount);
        } else if (currRunCount > localMaxRunCount) {
            stopRunningTasks(currRunCount - localMaxRunCount);
        }
    }

    /**
     * Starts all tasks in the running list.
     */
    private void startRunTasks() {
        for (TaskInfo info : runningTasks) {
            // Also calls tasks that are already downloading; for a task the core already holds,
            // this becomes a resume call.
            startRunTask(info);
        }
    }

    /**
     * Stops all tasks in the running list.
     */
    private void stopRunTasks() {
        for (TaskInfo info : runningTasks) {
            stopRunTask(info);
        }
    }

    private void startRunTask(TaskInfo info) {
        String refUrl = info.refUrl;
        // A task the core already knows is resumed. Otherwise it is created with the MERGE create
        // type when its last status was MERGING or MERGING_PAUSE, and with ORDINARY otherwise.
        boolean taskExist = downloadCore.hasTask(refUrl);
        Log.d(TAG, "startRunTask taskExist: " + taskExist + " refUrl: "
                + refUrl);
        if (taskExist) {
            downloadCore.resumeTask(refUrl);
        } else {
            TaskStatus status = info.status;
            TaskCoreInfo.TaskCreateType createType = status == TaskStatus.MERGING || status == TaskStatus.MERGING_PAUSE ?
                    TaskCoreInfo.TaskCreateType.MERGE : TaskCoreInfo.TaskCreateType.ORDINARY;
            Log.d(TAG, "startRunTask createType: " + createType + " taskStatus: " + status);
            downloadCore.createTask(refUrl, info.md, createType);
        }
    }

    private void stopRunTask(TaskInfo task) {
        String refUrl = task.refUrl;
        boolean taskExist = downloadCore.hasTask(refUrl);
        Log.d(TAG, "stopRunTask taskExist: " + taskExist + " refUrl: " + refUrl);
        // Only the core task is paused; list membership and schedulerStatus are left to the
        // caller, and a url the core does not hold needs no call.
        if (taskExist) {
            downloadCore.pauseTask(refUrl);
        }
    }

    /**
     * Network is allowed or not.
     *
     * @return if allowed return true, otherwise return false.
     */
    private boolean isNetworkAllowed() {
        // The condition's own filter judges its own current network type; checkRunTasks starts or
        // pauses the whole running list on this result.
        return networkState.filter.matches(networkState.networkType);
    }

    /**
     * Adds task to wait list.
     *
     * @param info task info.
     */
    private void addToWaitList(TaskInfo info) {
        // Setting the status here keeps schedulerStatus in step with list membership, which
        // removeFromMemory and dispatchStatusChange rely on to find the task.
        info.schedulerStatus = TaskSchedulerStatus.WAIT;
        waitingTasks.add(info);
    }

    /**
     * Polls wait task to run.
     *
     * @return a task info from wait list.
     */
    private TaskInfo pollWaitTask() {
        // Returns null on an empty list, which ends the loop in startWaitingTasks.
        return waitingTasks.poll();
    }

    /**
     * Removes from wait list.
     *
     * @param info task info.
     * @return true, if remove from wait list, otherwise return false.
     */
    private boolean removeFromWaitList(TaskInfo info) {
        return waitingTasks.remove(info);
    }

    /**
     * Adds task to running list.
     *
     * @param info task info.
     */
    private void addToRunList(TaskInfo info) {
        info.schedulerStatus = TaskSchedulerStatus.RUN;
        // Head insertion, paired with removeLast in pollRunTask, makes the most recently started
        // task the last one stopped when the list is trimmed.
        runningTasks.addFirst(info);
        if (info.taskType == TaskType.AUTO) {
            autoRunTasks.put(info.refUrl, info);
        }
    }

    /**
     * Removes from running list.
     *
     * @param info         task info.
     * @param isAutoRemove whether an auto task is also removed from the auto running map.
     * @return true, if removed from running list, otherwise return false.
     */
    private boolean removeFromRunList(TaskInfo info, boolean isAutoRemove) {
        boolean isRemove = runningTasks.remove(info);
        // isAutoRemove is false only from checkAutoRunTasks, which clears the auto entry through
        // its own iterator.
        if (isAutoRemove && isRemove && info.taskType == TaskType.AUTO) {
            autoRunTasks.remove(info.refUrl);
        }
        return isRemove;
    }

    /**
     * Polls running task.
     *
     * @return a running task info.
     */
    private TaskInfo pollRunTask() {
        // LinkedList.removeLast throws on an empty list, hence the isEmpty guard that returns null
        // instead.
        TaskInfo info = runningTasks.isEmpty() ? null : runningTasks.removeLast();
        if (info != null && info.taskType == TaskType.AUTO) {
            autoRunTasks.remove(info.refUrl);
        }
        return info;
    }

    /**
     * 添加到暂停列表
     */
    private void addToPauseList(TaskInfo info) {
        info.schedulerStatus = TaskSchedulerStatus.PAUSE;
        // Keyed by refUrl, so a second entry with the same url replaces the first.
        pausedTasks.put(info.refUrl, info);
    }

    /**
     * Removes from pause list.
     *
     * @param refUrl reference url.
     * @return task info.
     */
    private TaskInfo removeFromPauseList(String refUrl) {
        return pausedTasks.remove(refUrl);
    }

    /**
     * Adds to finished list.
     *
     * @param info task info.
     */
    private void addToFinishList(TaskInfo info) {
        // Any status other than COMPLETE, including NULL after a reset, is recorded as ERROR.
        info.schedulerStatus = (info.status == TaskStatus.COMPLETE) ? TaskSchedulerStatus.COMPLETE
                : TaskSchedulerStatus.ERROR;
        finishedTasks.put(info.refUrl, info);
    }

    /**
     * Removes from finished list.
     *
     * @param refUrl reference url.
     * @return a task info.
     */
    private TaskInfo removeFromFinishList(String refUrl) {
        return finishedTasks.remove(refUrl);
    }

    /**
     * Sort waiting list by schedule type and created time.
     */
    private void sortWaitList() {
        Collections.sort(waitingTasks, new Comparator<TaskInfo>() {
            @Override
            public int compare(TaskInfo t1, TaskInfo t2) {
                // The ordinal difference groups tasks by TaskType declaration order, and only ties
                // fall back to createTime. For the same type, createTime 100 sorts before 200. The
                // explicit long comparison avoids the overflow that subtracting and casting to int
                // could cause.
                int result = t1.taskType.ordinal() - t2.taskType.ordinal();
                if (result == 0) {
                    if (t1.createTime < t2.createTime) {
                        result = -1;
                    } else {
                        // Equal createTime values compare as 0.
                        result = (t1.createTime == t2.createTime ? 0 : 1);
                    }
                }
                return result;
            }
        });
    }

    /**
     * Creates a new task, the task may be completed, or running in the download
     * core.
     *
     * @param builder task builder.
     */
    @Override
    public void createTask(final TaskBuilder builder) {
        Log.d(TAG, "createTask builder: " + builder);
        // After stop(), the request is dropped with no callback.
        if (isHandlerReady()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    performCreate(builder);
                }
            });
        }
    }

    private void performCreate(TaskBuilder builder) {
        // A builder without refUrl or md is ignored: refUrl keys every collection, and md is
        // handed to the core when the task is created.
        if (builder != null && builder.refUrl != null && builder.md != null) {
            TaskInfo info = allTasks.get(builder.refUrl);
            Log.d(TAG, "performCreate task: " + info);
            if (info != null) {
                // A repeated url is acted on only when it upgrades an AUTO task to MANUAL. Any
                // other repeat create is ignored, including a second manual one, and the existing
                // task keeps its state.
                if(info.taskType == TaskType.AUTO && builder.taskType == TaskType.MANUAL) {
                    info.taskType = TaskType.MANUAL;
                    // The new createTime places it after older tasks of the same type at the next
                    // wait list sort.
                    info.createTime = System.currentTimeMillis();
                    Log.d(TAG, "performCreate change task schedulerStatus: " + info.schedulerStatus);
                    if(info.schedulerStatus == TaskSchedulerStatus.WAIT) {
                        // A waiting task that turns manual needs the running auto tasks pushed
                        // back so the re-sort can give it a slot. A running one keeps its slot and
                        // only leaves the auto map, so later manual tasks will not evict it.
                        checkAutoRunTasks();
                    }else if(info.schedulerStatus == TaskSchedulerStatus.RUN) {
                        autoRunTasks.remove(info.refUrl);
                    }
                    checkRunTasks();
                    updateTaskToDb(info);
                    if(listener != null) {
                        listener.onTaskTypeChanged(info.refUrl);
                    }
                }
            } else {
                TaskInfo task = TaskHelper.toTaskInfo(builder);
                // New tasks start as waiting; storeTask persists them and runs checkRunTasks,
                // which starts the task at once if a slot is free and the network matches.
                storeTask(task, true);
            }
        }else {
            Log.d(TAG, "createTask task is null");
        }
    }

    private void storeTask(TaskInfo info, boolean needCheckRun) {
        allTasks.put(info.refUrl, info);
        // addToWaitList sets schedulerStatus to WAIT before addTaskToDb, so the stored row records
        // the task as waiting.
        addToWaitList(info);
        addTaskToDb(info);
        // A manual task preempts: every running auto task is returned to waiting first, so the
        // following sort ranks the tasks by type.
        if (info.taskType == TaskType.MANUAL) {
            checkAutoRunTasks();
        }
        // Callers handling a batch pass false and run checkRunTasks once afterwards.
        if (needCheckRun) {
            checkRunTasks();
        }
    }

    /**
     * Queries the task for special filter.
     *
     * @param filter task filter.
     * @param callback query callback.
     */
    @Override
    public void queryTasks(final TaskFilter filter, final TaskListCallback callback) {
        if (isHandlerReady()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    performQuery(filter, callback);
                }
            });
        }
    }

    private void performQuery(TaskFilter filter, TaskListCallback callback) {
        // A null filter or callback drops the query without calling back.
        if (filter != null && callback != null) {
            Collection<TaskInfo> values = allTasks.values();
            List<TaskInfo> filterTasks = TaskHelper.filter(values, filter);
            if (filterTasks != null && filterTasks.size() > 0) {
                for (TaskInfo info : filterTasks) {
                    // Only running tasks are refreshed from the core, so their progress is
                    // current; other tasks are returned as last stored. The callback runs on the
                    // handler thread with whatever TaskHelper.filter returned, possibly null or
                    // empty.
                    if (info.schedulerStatus == TaskSchedulerStatus.RUN) {
                        updateTaskFromCore(info);
                    }
                }
            }
            Log.d(TAG, "performQuery");
            callback.onTasksLoaded(filterTasks);
        }
    }

    /**
     * Re-download the task which failure happened before.
     *
     * @param refUrl reference url.
     */
    @Override
    public void reDownloadTask(final String refUrl) {
        Log.d(TAG, "reDownloadTask refUrl: " + refUrl);
        if (isHandlerReady()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    performReDownload(refUrl);
                }
            });
        }
    }

    private void performReDownload(String refUrl) {
        Log.d(TAG, "performReDownload refUrl: " + refUrl);
        TaskInfo info = allTasks.get(refUrl);
        Log.d(TAG, "performReDownload task: " + info);
        if (info != null) {
            // removeFromMemory takes the task out of the list its status names. handleErrorStatus
            // then deletes the core task and the stored row, clears progress and path, and stores
            // the same object again as a new waiting task.
            removeFromMemory(info);
            handleErrorStatus(info, true);
        }
    }
    /**
     * Deletes task.
     *
     * @param refUrlList reference url list.
     */
    @Override
    public void deleteTasks(final List<String> refUrlList) {
        Log.d(TAG, "deleteTasks deleteTasks: " + refUrlList);
        if (isHandlerReady()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // This deletes the tasks, their core entries and their local files.
                    performDeleteTasks(refUrlList);
                }
            });
        }
    }

    private void performDeleteTasks(List<String> refUrlList) {
        if (refUrlList != null && refUrlList.size() > 0) {
            // Rows are removed in one batch before the per-url memory, core and file cleanup; the
            // result only feeds the log.
            boolean deleteFromDb = deleteTasksFromDb(refUrlList);
            Log.d(TAG, "deleteTasks deleteFromDb: " + deleteFromDb);
            for (String refUrl : refUrlList) {
                // Urls unknown here still get a core delete, while removeFromMemory reports false
                // and no local file is touched.
                TaskInfo info = allTasks.remove(refUrl);
                boolean deleteFromMemory = removeFromMemory(info);
                boolean deleteFromCore = downloadCore.deleteTask(refUrl);
                boolean deleteLocal = (info != null) ? FileUtils.deleteFile(info.localPath)
                        : false;
                Log.d(TAG, "deleteTasks task: " + info + " deleteFromMem："
                        + deleteFromMemory + " deleteFromCore: " + deleteFromCore
                        + " deleteLocal: " + deleteLocal);
            }
            // Runs once after the whole batch so freed slots are refilled from the wait list.
            checkRunTasks();
        }
    }
    @Override
    public void deleteTasksByFilter(final TaskFilter filter) {
        if (isHandlerReady()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    performDeleteByFilter(filter);
                }
            });
        }
    }

    private void performDeleteByFilter(TaskFilter filter) {
        if (filter != null) {
            List<String> deleteList = new ArrayList<String>();
            TaskInfo info;
            Iterator<Map.Entry<String, TaskInfo>> iterator = allTasks.entrySet().iterator();
            while (iterator.hasNext()) {
                // allTasks is being iterated, so its entry is removed through the iterator.
                // removeFromMemory touches only the four state collections, so the loop is not
                // disturbed.
                info = iterator.next().getValue();
                if (filter.accepts(info)) {
                    boolean deleteFromMemory = removeFromMemory(info);
                    boolean deleteLocal = FileUtils.deleteFile(info.localPath);
                    boolean deleteFromCore = downloadCore.deleteTask(info.refUrl);
                    Log.d(TAG, "deleteTasks task: " + info + " deleteFromMem："
                            + deleteFromMemory + " deleteFromCore: " + deleteFromCore
                            + " deleteLocal: " + deleteLocal);
                    deleteList.add(info.refUrl);
                    iterator.remove();
                }
            }

            // Rows are deleted after the scan in one call; an empty list is still passed when
            // nothing matched.
            boolean deleteFromDb = deleteTasksFromDb(deleteList);
            Log.d(TAG, "deleteTasks deleteFromDb: " + deleteFromDb);

            checkRunTasks();
        }
    }
    /**
     * Delete task from memory.
     *
     * @param info task info.
     */
    private boolean removeFromMemory(TaskInfo info) {
        boolean delete = true;
        if (info != null) {
            // The collection searched is chosen by schedulerStatus, so a task whose status and
            // list disagree reports false. COMPLETE, ERROR and any other remaining status are
            // looked up in the finished map.
            if (info.schedulerStatus == TaskSchedulerStatus.WAIT) {
                delete = removeFromWaitList(info);
            } else if (info.schedulerStatus == TaskSchedulerStatus.RUN) {
                delete = removeFromRunList(info, true);
            } else if (info.schedulerStatus == TaskSchedulerStatus.PAUSE) {
                delete = removeFromPauseList(info.refUrl) != null;
            } else {
                delete = removeFromFinishList(info.refUrl) != null;
            }
        } else {
            delete = false;
        }
        return delete;
    }

    /**
     * Special tasks' type to new Type.
     *
     * @param refUrl reference url.
     * @param type reset task type.
     */
    @Override
    public void changeTaskType(final String refUrl, final TaskType type) {
        if (isHandlerReady()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    performChangeType(refUrl, type);
                }
            });
        }
    }

    private void performChangeType(String refUrl, TaskType type) {
        TaskInfo info = allTasks.get(refUrl);
        Log.d(TAG, "performChangeType task: " + info + " type: " + type);
        if(info != null) {
            // Only the type and completeTime change, and the row is written straight through the
            // repository. List position, the auto map and run slots stay as they are until the
            // next checkRunTasks or sort.
            info.taskType = type;
            info.completeTime = System.currentTimeMillis();
            taskStorage.updateTask(info);
        }
    }

    /**
     * Changes task's status.
     *
     * @param refUrl reference url.
     */
    @Override
    public void changeTaskStatus(final String refUrl) {
        if (isHandlerReady()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    performChangeStatus(refUrl);
                }
            });
        }
    }

    private void performChangeStatus(String refUrl) {
        TaskInfo info = allTasks.get(refUrl);
        Log.d(TAG, "changeStatus task: " + info);
        if (info != null) {
            // Works as a toggle on the scheduler status. Paused becomes waiting, waiting is pushed
            // straight into running, running becomes paused, and an error restarts from scratch;
            // COMPLETE has no case and is left unchanged.
            dispatchStatusChange(info);
        }
    }

    private void dispatchStatusChange(TaskInfo task) {
        switch (task.schedulerStatus) {
            case PAUSE:
                handlePauseStatus(task, true);
                break;
            case WAIT:
                handleWaitStatus(task, true);
                break;
            case RUN:
                handleRunStatus(task, true);
                break;
            case ERROR:
                handleErrorStatus(task, true);
                break;
        }
    }

    private void handleErrorStatus(TaskInfo task, boolean needCheckRun) {
        // Clears the finished entry, the core task, the master index entry and the row, then
        // re-adds the same object through storeTask so it is persisted anew as waiting.
        TaskInfo removeFinish = removeFromFinishList(task.refUrl);
        boolean deleteOperator = downloadCore.deleteTask(task.refUrl);
        TaskInfo removeAll = allTasks.remove(task.refUrl);
        boolean deleteDb = deleteTaskFromDb(task.refUrl);
        Log.d(TAG, "handleErrorStatus removeFromList: " + removeFinish
                + " removeFromAll: " + removeAll + " removeByOperator: "
                + deleteOperator + " deleteFromDb: " + deleteDb
                + " checkList: " + needCheckRun);
        resetTaskInfo(task);
        storeTask(task, needCheckRun);
    }

    private void resetTaskInfo(TaskInfo task) {
        // Size, progress, status and path return to a fresh state so the download restarts from
        // zero; storeTask sets WAIT again through addToWaitList.
        task.downloadSize = 0L;
        task.schedulerStatus = TaskSchedulerStatus.WAIT;
        task.speed = 0;
        task.status = TaskStatus.NULL;
        task.totalSize = 0L;
        task.localPath = null;
    }

    private void handlePauseStatus(TaskInfo task, boolean needCheckRun) {
        TaskInfo remove = removeFromPauseList(task.refUrl);
        Log.d(TAG, "handlePauseStatus removeFromList: " + remove
                + " checkList: " + needCheckRun);
        // A resumed manual task evicts the running auto tasks so that, after sorting, it can take
        // one of their slots.
        if (task.taskType == TaskType.MANUAL) {
            checkAutoRunTasks();
        }
        addToWaitList(task);
        updateTaskToDb(task);
        if (needCheckRun) {
            checkRunTasks();
        }
    }

    private void handleRunStatus(TaskInfo task, boolean needCheckRun) {
        // Removal also clears the auto map entry. The core download is then paused and the task
        // parked in the pause map, so checkRunTasks can give the freed slot to a waiting task.
        boolean run = removeFromRunList(task, true);
        Log.d(TAG, "handleRunStatus removeFromList: " + run + " checkList: " + needCheckRun);
        // 停止下载任务，然后暂停任务
        stopRunTask(task);
        addToPauseList(task);
        updateTaskToDb(task);
        if (needCheckRun) {
            checkRunTasks();
        }
    }

    private void handleWaitStatus(TaskInfo task, boolean needCheckRun) {
        boolean remove = removeFromWaitList(task);
        Log.d(TAG, "handleWaitStatus removeFromList: " + remove
                + " checkList: " + needCheckRun);
        // The task goes straight into running without waiting for a free slot, and sitting at the
        // head it survives trimming. With limit 2 and running [A, B], promoting X gives [X, A, B],
        // and B goes back to waiting.
        addToRunList(task);
        if (needCheckRun) {
            checkRunTasks();
        }
    }

    private void handleWaitStatusAlt(TaskInfo task, boolean needCheckRun) {
        boolean remove = removeFromWaitList(task);
        Log.d(TAG, "handleWaitStatus removeFromList: " + remove
                + " checkList: " + needCheckRun);
        // Used when pausing a task that never started: it moves from the wait list to the pause
        // map and is persisted, with no core call.
        addToPauseList(task);
        updateTaskToDb(task);
        if (needCheckRun) {
            checkRunTasks();
        }
    }

    /**
     * Resume tasks.
     *
     * @param refUrlList tasks reference url list.
     */
    @Override
    public void resumeTasks(final List<String> refUrlList) {
        if (isHandlerReady()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    performResume(refUrlList);
                }
            });
        }
    }

    private void performResume(List<String> refUrlList) {
        // Urls with no task are skipped. Each handler runs with needCheckRun false so slots are
        // adjusted once at the end. Running tasks stay as they are, waiting ones are pushed into
        // running, and failed ones restart from zero.
        for (String refUrl : refUrlList) {
            TaskInfo task = allTasks.get(refUrl);
            if (task == null) {
                continue;
            }
            switch (task.schedulerStatus) {
                case PAUSE:
                    handlePauseStatus(task, false);
                    break;
                case WAIT:
                    handleWaitStatus(task, false);
                    break;
                case RUN:
                    // doNothing
                    break;
                case ERROR:
                    handleErrorStatus(task, false);
                    break;
            }
        }
        checkRunTasks();
    }

    /**
     * Pause tasks.
     *
     * @param refUrlList tasks reference url list.
     */
    @Override
    public void pauseTasks(final List<String> refUrlList) {
        if (isHandlerReady()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    performPause(refUrlList);
                }
            });
        }
    }

    private void performPause(List<String> refUrlList) {
        for (String refUrl : refUrlList) {
            TaskInfo task = allTasks.get(refUrl);
            if (task == null) {
                continue;
            }
            switch (task.schedulerStatus) {
                // Running tasks are paused in the core and waiting ones move to the pause map.
                // Paused and failed tasks stay as they are, and the final checkRunTasks refills
                // any freed slots.
                case RUN:
                    handleRunStatus(task, false);
                    break;
                case WAIT:
                    handleWaitStatusAlt(task, false);
                    break;
                case PAUSE:
                    // doNothing
                    break;
                case ERROR:
                    break;
            }
        }
        checkRunTasks();
    }

    @Override
    public void setParams(final NetworkCondition condition) {
        if (isHandlerReady()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    performConditionChange(condition);
                }
            });
        }
    }

    private void performConditionChange(NetworkCondition condition) {
        Log.d(TAG, "onConditionChanged currNetworkState: "
                + networkState.networkType + " newNetwork"
                + condition.networkType);
        // A change of network type pauses every running core task before the new condition
        // applies, and checkRunTasks then resumes them only if the new filter matches. If the
        // limit drops from 3 to 1 with 3 running, the two oldest go back to waiting.
        if (condition.networkType != this.networkState.networkType) {
            stopRunTasks();
        }
        this.networkState = condition;
        maxRunCount = networkState.limit;
        checkRunTasks();
    }

    /**
     * Copies the download core's current info into the task.
     */
    private void updateTaskFromCore(TaskInfo task) {
        // TaskHelper merges the core's current record for this url into the task's fields.
        TaskHelper.copyFromCoreInfo(task, downloadCore.queryTask(task.refUrl));
    }

    /**
     * Updates the task in the database.
     *
     * @param task save the task to storage.
     */
    private boolean updateTaskToDb(TaskInfo task) {
        // Write results are only logged or returned, and the callers shown do not act on a
        // failure.
        boolean update = taskStorage.updateTask(task);
        Log.d(TAG, "updateTaskToDb update： " + update + " task: " + task);
        return update;
    }

    /**
     * Add new task to database.
     *
     * @param task new added task.
     */
    private boolean addTaskToDb(TaskInfo task) {
        boolean save = taskStorage.addTask(task);
        Log.d(TAG, "addTaskToDb save： " + save + " task: " + task);
        return save;
    }

    /**
     * Deletes task from database.
     *
     * @param refUrl reference url.
     * @return delete success, return true, otherwise return false.
     */
    private boolean deleteTaskFromDb(String refUrl) {
        boolean delete = taskStorage.deleteTask(refUrl);
        Log.d(TAG, "deleteTaskFromDb delete： " + delete + " refUrl: " + refUrl);
        return delete;
    }

    /**
     * Deletes task from database.
     *
     * @param refUrlList reference url list.
     * @return delete success, return true, otherwise return false.
     */
    private boolean deleteTasksFromDb(List<String> refUrlList) {
        boolean delete = taskStorage.deleteTasks(refUrlList);
        Log.d(TAG, "deleteTasksFromToDb delete： " + delete);
        return delete;
    }

    @Override
    public void onDownloadComplete(final String refUrl) {
        if (isHandlerReady()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    performDownloadComplete(refUrl);
                }
            });
        }
    }

    private void performDownloadComplete(String refUrl) {
        TaskInfo info = allTasks.get(refUrl);
        Log.i(TAG, "onDownloadComplete refUrl: " + refUrl + " task: "
                + info);
        if (info != null) {
            // Completion of the download only refreshes and persists progress. The task keeps its
            // running slot until onMergeComplete or onDownloadError moves it to the finished map.
            updateTaskFromCore(info);
            updateTaskToDb(info);
        }
    }

    private void handleFinishTask(TaskInfo info) {
        // The row is written before the list moves, so it captures the status and completeTime the
        // caller just set. The task then leaves whichever of run, wait or pause holds it, and
        // addToFinishList re-derives schedulerStatus from status before checkRunTasks refills the
        // slot.
        boolean update = updateTaskToDb(info);
        boolean runRemove = removeFromRunList(info, true);
        boolean waitRemove = removeFromWaitList(info);
        TaskInfo pauseRemove = removeFromPauseList(info.refUrl);
        Log.d(TAG, "handleFinishTask removeFromRun: " + runRemove + " task: " + info
                + " removeFromWait: " + waitRemove + " removeFromPause: "
                + pauseRemove + " updateDb: " + update);
        addToFinishList(info);
        checkRunTasks();
    }

    @Override
    public void onMergeComplete(final String refUrl, final String localPath) {
        if (isHandlerReady()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    performMergeComplete(refUrl, localPath);
                }
            });
        }
    }

    private void performMergeComplete(String refUrl, String localPath) {
        TaskInfo info = allTasks.get(refUrl);
        Log.i(TAG, "onMergeComplete refUrl: " + refUrl + " localPath: "
                + localPath + " task: " + info);
        if (info != null) {
            updateTaskFromCore(info);
            info.localPath = localPath;
            // IMPORTANT workflow, set status done, then it's schedule
            // status.
            Log.d(TAG, "onMergeComplete update status: " + info.status);
            // status has to be COMPLETE before handleFinishTask, because addToFinishList maps any
            // other status to ERROR.
            info.status = TaskStatus.COMPLETE;
            info.schedulerStatus = TaskSchedulerStatus.COMPLETE;
            info.completeTime = System.currentTimeMillis();
            handleFinishTask(info);
            if (observer != null) {
                // Called on the handler thread, after the lists and the row are updated.
                observer.onTaskComplete(info);
            }
        }
    }

    @Override
    public void onDownloadError(final String refUrl, final int errorCode, final String errorDescribe) {
        if (isHandlerReady()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    performDownloadError(refUrl, errorCode, errorDescribe);
                }
            });
        }
    }

    private void performDownloadError(String refUrl, int errorCode, String errorDescribe) {
        TaskInfo info = allTasks.get(refUrl);
        Log.e(TAG, "onDownloadError refUrl: " + refUrl + " errorCode: "
                + errorCode + " errorDescribe: " + errorDescribe + " task: "
                + info);
        if (info != null) {
            updateTaskFromCore(info);
            info.schedulerStatus = TaskSchedulerStatus.ERROR;
            // With status ERROR, addToFinishList records the task as ERROR. Resume, a status
            // toggle or a re-download later restart it from zero through handleErrorStatus.
            info.status = TaskStatus.ERROR;
            handleFinishTask(info);
            if(observer != null) {
                observer.onTaskError(info, errorCode, errorDescribe);
            }
        }
    }

    @Override
    public void stop() {
        // Pending runnables are discarded and isHandlerReady stays false from here on, so every
        // later public call is ignored; nothing in the class starts the thread again.
        releaseHandler();
    }

}
