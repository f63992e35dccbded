/*
 * Accepts only non-null download tasks whose task type is AUTO, so callers can pick automatic
 * tasks out of a task list.
 */
package com.dravilix.topvideo.core.download.service.filter;

import com.dravilix.download.core.task.TaskFilter;
import com.dravilix.download.core.task.TaskInfo;
import com.dravilix.download.core.task.TaskType;

public class AutoTaskFilter implements TaskFilter {
    @Override
    public boolean accepts(TaskInfo task) {
        return task != null && task.taskType == TaskType.AUTO;
    }
}
