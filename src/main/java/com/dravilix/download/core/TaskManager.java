package com.dravilix.download.core;

/**
 * The task manager that the download service drives: the {@link DownloadManager} API under the
 * name the service uses (it has a class of that name itself). Implemented by TaskScheduler.
 */
public interface TaskManager extends DownloadManager {
}
