/*
 * Accepts non-null MANUAL tasks whose scheduler status is anything other than COMPLETE; because
 * the test is an inequality, a task with a null status also passes.
 */
package com.dravilix.topvideo.core.download.service.filter;

import com.dravilix.download.core.task.TaskFilter;
import com.dravilix.download.core.task.TaskInfo;
import com.dravilix.download.core.task.TaskSchedulerStatus;
import com.dravilix.download.core.task.TaskType;

public class UnfinishedManualTaskFilter implements TaskFilter {
    @Override
    public boolean accepts(TaskInfo task) {
        return task != null && task.taskType == TaskType.MANUAL
                && task.schedulerStatus != TaskSchedulerStatus.COMPLETE;
    }
}
