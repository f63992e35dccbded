/*
 * Download-layer operations the auto-task manager relies on: start, query, delete by filter or by
 * refUrl, and retain a task.
 */
package com.dravilix.topvideo.core.download.service.auto;

import com.dravilix.download.core.DownloadManager;
import com.dravilix.download.core.task.TaskBuilder;
import com.dravilix.download.core.task.TaskFilter;

public interface AutoTaskDownloadService {

    void deleteTasksByFilter(TaskFilter taskFilter);

    void queryTasks(TaskFilter filter,DownloadManager.TaskListCallback callback);

    /**
     * 开始一个任务
     */
    void startTask(TaskBuilder builder);

    /**
     * 根据refUrl来删除一个数据
     */
    void deleteTaskByUrl(String refUrl);

    void retainTask(String refUrl);
}
