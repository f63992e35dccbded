/*
 * Minimal contract for handing a Runnable over to be run.
 */
package com.dravilix.base.utils.executor;

/**
 * Takes tasks to run on a pool.
 */
public interface TaskExecutor {

    void execute(Runnable task);
}
