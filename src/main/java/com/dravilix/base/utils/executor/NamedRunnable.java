/*
 * Abstract Runnable whose subclasses must also supply a task name.
 */
package com.dravilix.base.utils.executor;

/**
 * A task with a name, by which queued tasks can be found and removed.
 */
public abstract class NamedRunnable implements Runnable {

    public abstract String getTaskName();
}
