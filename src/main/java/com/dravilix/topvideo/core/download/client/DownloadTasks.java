/*
 * Copies the arguments into a TaskBuilder marked MANUAL and passes it to TaskServiceProxy.addTask.
 * Nothing is returned, so the caller learns nothing here about whether the task was added.
 */
package com.dravilix.topvideo.core.download.client;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.download.core.task.TaskBuilder;
import com.dravilix.download.core.task.TaskType;

/**
 * Adds a manual download task without any dialog (TaskCreator is the variant that prompts).
 */
public class DownloadTasks {
    private static final String TAG = "DownloadTasks";

    /**
     * tid and sourceType are only logged; the task is keyed by refUrl and md. duration is in
     * seconds.
     */
    public static void addTask(Context context, String refUrl, String md, String tid, String name,
                               int duration, String imageUrl, int sourceType) {
        Log.d(TAG, "addTask refUrl: " + refUrl + " md: " + md + " tid: " + tid + " sourceType: " + sourceType);
        // Without a context, refUrl or md the call returns silently; name and imageUrl are not
        // checked and may go through as null.
        if (context == null || refUrl == null || md == null) {
            return;
        }
        TaskBuilder builder = new TaskBuilder();
        builder.refUrl = refUrl;
        builder.md = md;
        builder.name = name;
        builder.duration = duration;
        builder.imageUrl = imageUrl;
        // MANUAL is the only TaskType this method ever sets.
        builder.taskType = TaskType.MANUAL;
        TaskServiceProxy.getInstance(context).addTask(builder);
    }
}
