/*
 * Accepts every non-null task whose type is MANUAL, whatever its scheduler status, so it covers
 * what the completed and unfinished manual filters split between them.
 */
package com.dravilix.topvideo.core.download.service.filter;

import com.dravilix.download.core.task.TaskFilter;
import com.dravilix.download.core.task.TaskInfo;
import com.dravilix.download.core.task.TaskType;

public class ManualTaskFilter implements TaskFilter {
    @Override
    public boolean accepts(TaskInfo task) {
        return task != null && task.taskType == TaskType.MANUAL;
    }
}
