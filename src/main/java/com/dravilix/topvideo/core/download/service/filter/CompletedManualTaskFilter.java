/*
 * Accepts only non-null tasks that are both of MANUAL type and in the COMPLETE scheduler status;
 * any other type or status is rejected, including a null status.
 */
package com.dravilix.topvideo.core.download.service.filter;

import com.dravilix.download.core.task.TaskFilter;
import com.dravilix.download.core.task.TaskInfo;
import com.dravilix.download.core.task.TaskSchedulerStatus;
import com.dravilix.download.core.task.TaskType;

public class CompletedManualTaskFilter implements TaskFilter {
    @Override
    public boolean accepts(TaskInfo task) {
        return task != null && task.taskType == TaskType.MANUAL
                && task.schedulerStatus == TaskSchedulerStatus.COMPLETE;
    }
}
