/*
 * Decides whether a TaskInfo passes; TaskHelper.filter keeps the ones it accepts.
 */
package com.dravilix.download.core.task;

public interface TaskFilter {

    boolean accepts(TaskInfo info);
}
