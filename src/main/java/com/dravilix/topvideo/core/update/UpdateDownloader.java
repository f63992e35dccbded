/*
 * Wraps one DownloadManagerImpl for update downloads, limited to one task at a time and one retry,
 * and routes its state events to the listener of each TopvUpdateTask it tracks. addTask registers
 * a task with the manager and acts on the returned code: it starts tracking the task by download
 * id, replaces a differing task that has the same id, or deletes a stale file.
 * onDownloadStateChanged forwards each event to the matching task and stops tracking it on failure
 * or completion. Once nothing is tracked, releaseIfIdle drops the manager, the map and the
 * singleton, so the next getInstance builds a fresh downloader.
 */
package com.dravilix.topvideo.core.update;

import android.content.Context;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.downloadmanager.DownloadManagerImpl;
import com.dravilix.base.utils.downloadmanager.DownloadTaskInfo;
import com.dravilix.base.utils.downloadmanager.listener.DownloadState;
import com.dravilix.base.utils.downloadmanager.listener.DownloadStateListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class UpdateDownloader implements DownloadStateListener
{
    private static final String TAG = "QvodUpdateDownloader";
    private DownloadManagerImpl taskManager;
    private Context context;
    private static UpdateDownloader instance = null;
    private Map<String, TopvUpdateTask> tasks = new HashMap<String, TopvUpdateTask>();

    /**
     * The constructor is private, so instances come only from getInstance. The manager is fetched
     * under this class's tag, this object becomes its state listener, and restore runs last, after
     * the listener is set.
     */
    private UpdateDownloader(Context context)
    {
        this.context = context;
        // 初始化下载器
        taskManager = DownloadManagerImpl.getInstance(context, TAG);
        taskManager.setMaxTasks(1);
        taskManager.setMaxRetry(1);
        taskManager.setStateListener(this);
        taskManager.restore();

    }

    /**
     * Creation is double-checked under the class lock. Only the context given to the call that
     * creates the instance is kept, and later contexts are ignored until releaseIfIdle clears the
     * instance.
     */
    public static UpdateDownloader getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (UpdateDownloader.class)
            {
                if (instance == null)
                {
                    instance = new UpdateDownloader(context);
                }
            }
        }
        return instance;
    }

    public void setMaxConcurrent(int concurrent)
    {
        taskManager.setMaxTasks(concurrent);
    }

    public int addTask(TopvUpdateTask task)
    {
        Log.d(TAG, "task: " + task.toString());
        int ret = taskManager.addTask(task.getDownloadId(), 0, task.getDownloadParam(), true);
        switch (ret)
        {
            case -1:
            case -3:
                if (task.getDownloadTask() != null)
                {
                }
                break;
            // On -2, an id not yet tracked simply starts being tracked. If a task with that id is
            // tracked but not equal to this one, the old record and its file are deleted and
            // addTask runs again with the new task.
            case -2:
                if (!tasks.containsKey(task.getDownloadId()))
                {
                    tasks.put(task.getDownloadId(), task);
                }
                else
                {
                    // 比较任务重复性
                    TopvUpdateTask originTask = tasks.get(task.getDownloadId());
                    if (!task.equals(originTask))
                    {
                        removeTask(task.getDownloadId(), true);
                        addTask(task);
                    }
                }
                break;
            case 0:
                // On 0 the task is tracked. When removeDuplicateTasks deleted no other task, any
                // existing file at saveFolder/fileName is deleted.
                tasks.put(task.getDownloadId(), task);
                if (!removeDuplicateTasks(task))
                {
                    // 删除原文件
                    FileUtils.deleteFile(task.getDownloadParam().saveFolder
                            + File.separator + task.getDownloadParam().fileName);
                }
                break;
            default:
                break;

        }
        return ret;
    }

    /**
     * 删除保存路径相同的其他更新任务
     * @param task 任务
     * @return 是否删除了任务
     */
    private boolean removeDuplicateTasks(TopvUpdateTask task)
    {
        boolean isRemovedTask = false;
        // Only tasks of the same fileType are searched. A duplicate needs the same file name and
        // folder but a different download id, so the task being added is never deleted. Example:
        // two URLs that save to the same name and folder leave only the record of the URL just
        // added.
        List<DownloadTaskInfo> taskInfos = taskManager.getTasksOfType(task.getDownloadParam().fileType);
        if(taskInfos != null && taskInfos.size() > 0){
            for (int i = 0; i < taskInfos.size(); i++){
                DownloadTaskInfo info = taskInfos.get(i);
                if (task.getDownloadParam().fileName.equals(info.fileName)
                        && task.getDownloadParam().saveFolder.equals(info.folder)){
                    if (!task.getDownloadId().equals(info.downloadId))
                    {
                        taskManager.deleteTask(info.downloadId, true);
                        Log.d(TAG, "找到了相同保存路径的更新任务，删除");
                        isRemovedTask = true;
                    }
                }
            }
        }
        return isRemovedTask;
    }

    public void cancelTask(String taskUrl)
    {
        // Pauses the task rather than deleting it, so it stays in the manager and in the tasks
        // map.
        taskManager.setTaskPaused(taskUrl, true);
    }

    /**
     * 从数据库中删除记录
     *
     * @param downloadId 任务id
     * @param removeFile 是否删除数据文件
     */
    private void removeTask(String downloadId, boolean removeFile)
    {
        Log.d(TAG, "下载完成，删除数据库记录  " + downloadId);
        taskManager.deleteTask(downloadId, removeFile);
    }

    /**
     * 当所有任务执行完毕后释放资源
     */
    private void releaseIfIdle()
    {
        // Clears only when the map exists and is empty; after that getInstance builds a new
        // downloader.
        if (tasks != null && tasks.size() < 1)
        {
            Log.d(TAG, "QvodUpdateDownloader is releasing ...");
            taskManager = null;
            tasks = null;
            instance = null;
        }
    }

    public List<TopvUpdateTask> getAllTasks()
    {
        return getTasks(233);
    }

    public List<TopvUpdateTask> getTasks(int fileType)
    {
        // Rebuilds TopvUpdateTask objects from stored records, using each download id as the URL.
        // The loop stops at the first null record or empty id, so records after it are not
        // returned. The result is null, not an empty list, when the manager has no records of that
        // type.
        List<TopvUpdateTask> tasks = null;
        List<DownloadTaskInfo> taskInfos = taskManager.getTasksOfType(fileType);
        if (taskInfos != null && taskInfos.size() > 0)
        {
            tasks = new ArrayList<TopvUpdateTask>();
            for (int i = 0; i < taskInfos.size(); i++)
            {
                DownloadTaskInfo info = taskInfos.get(i);
                if (info == null)
                {
                    break;
                }
                TopvUpdateTask.Builder builder = new TopvUpdateTask.Builder(context);
                if (!StringUtils.isEmpty(info.downloadId))
                {
                    builder.setUrl(info.downloadId);
                    builder.setFileNameAndFolder(info.fileName, info.folder);
                    tasks.add(builder.build());
                }
                else
                {
                    break;
                }
            }
        }
        // Queries also call releaseIfIdle, so a query made while no task is tracked releases the
        // downloader.
        releaseIfIdle();
        return tasks;
    }

    public TopvUpdateTask getTask(String downloadId)
    {
        TopvUpdateTask task = null;
        DownloadTaskInfo taskInfo = taskManager.getTaskInfo(downloadId);
        if (taskInfo != null)
        {
            TopvUpdateTask.Builder builder = new TopvUpdateTask.Builder(context);
            // An empty download id leaves the URL unset, but the file name and folder are still
            // copied.
            if (!StringUtils.isEmpty(taskInfo.downloadId))
            {
                builder.setUrl(taskInfo.downloadId);
            }
            builder.setFileNameAndFolder(taskInfo.fileName, taskInfo.folder);
            task = builder.build();
        }
        releaseIfIdle();
        return task;
    }

    @Override
    public void onDownloadStateChanged(DownloadState state)
    {
        // Events that arrive while nothing is tracked, or after a release, are dropped.
        if (tasks == null || tasks.size() < 1)
        {
            return;
        }
        // Only the tracked task the state belongs to receives it.
        for (Iterator<Map.Entry<String, TopvUpdateTask>> it = tasks.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry<String, TopvUpdateTask> entry = it.next();
            if (!entry.getKey().equals(state.getDownloadId()))
            {
                continue;
            }
            TopvUpdateTask task = entry.getValue();
            if (task == null || task.getDownloadTask() == null)
            {
                // A task without a listener ends the dispatch and stays tracked.
                return;
            }
            DownloadStateListener l = task.getDownloadTask();
            if (l != null)
            {
                l.onDownloadStateChanged(state);
            }
            // After forwarding, state -1 stops tracking the task but keeps the manager's record.
            // State 0 stops tracking and deletes the record but not the file, so the downloaded
            // APK stays on disk. Other states leave tracking unchanged.
            switch (state.getState())
            {
                case -1:
                    state.getErrorCode();
                    // The entry is removed through the loop's iterator.
                    it.remove();
                    releaseIfIdle();
                    break;
                case 0:
                    Log.d(TAG, "下载完成 " + task.getDownloadId());
                    it.remove();
                    // 从数据库中删除记录
                    removeTask(task.getDownloadId(), false);
                    releaseIfIdle();
                    break;
                default:
                    break;
            }
        }
    }
}
