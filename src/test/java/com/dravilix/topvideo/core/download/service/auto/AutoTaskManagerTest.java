/*
 * Stores one AutoTaskInfo record in AutoTaskVideoDatabase, builds an AutoTaskManager over a
 * download service whose queryTasks keeps the callback instead of answering, and checks the two
 * updates a query gives. queryAutoTasks first reports an empty list while the tasks are still
 * loading; when the test fires onTasksLoaded with a task of the record's refUrl, the manager
 * reports the record. Updates go into a blocking queue polled with a 5 s limit because they may
 * arrive on another thread.
 */
package com.dravilix.topvideo.core.download.service.auto;

import android.app.Application;

import com.dravilix.download.core.DownloadManager;
import com.dravilix.download.core.task.TaskBuilder;
import com.dravilix.download.core.task.TaskFilter;
import com.dravilix.download.core.task.TaskInfo;
import com.dravilix.topvideo.core.download.service.IAutoTaskCallback;
import com.dravilix.topvideo.core.download.service.storage.AutoTaskVideoDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * The download service's auto task manager matches its records with the engine's tasks, which the
 * engine loads on its own thread: a page that asks before they are loaded gets them once they are.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoTaskManagerTest {

    @Test
    public void aPageAskingWhileTheTasksLoadGetsThemWhenLoaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AutoTaskInfo record = new AutoTaskInfo();
        record.md = "a1";
        record.name = "Finished video";
        record.refUrl = "http://v/a1";
        record.source = "News";
        new AutoTaskVideoDatabase(app).addAutoTaskInfo(record);
        // A one-element array lets the anonymous service hand the load callback back to the test.
        DownloadManager.TaskListCallback[] loading = new DownloadManager.TaskListCallback[1];
        AutoTaskManager manager = new AutoTaskManager(app, new AutoTaskDownloadService() {
            @Override public void deleteTasksByFilter(TaskFilter taskFilter) { }
            // Keeping the callback without calling it leaves the load pending until the test fires
            // it below.
            @Override public void queryTasks(TaskFilter filter, DownloadManager.TaskListCallback callback) { loading[0] = callback; }
            @Override public void startTask(TaskBuilder builder) { }
            @Override public void deleteTaskByUrl(String refUrl) { }
            @Override public void retainTask(String refUrl) { }
        }, new AutoTaskCondition());
        LinkedBlockingQueue<List<AutoTaskInfo>> updates = new LinkedBlockingQueue<List<AutoTaskInfo>>();
        manager.setCallback(new IAutoTaskCallback.Stub() {
            @Override public void onTasksUpdated(List<AutoTaskInfo> tasks) { updates.add(tasks); }
        });

        manager.queryAutoTasks();
        // poll gives null after 5 s without an update, which fails the test through the size()
        // call; the first update is empty because no tasks are loaded yet.
        assertEquals(0, updates.poll(5, TimeUnit.SECONDS).size());
        TaskInfo finished = new TaskInfo();
        // The task is matched to the stored record by refUrl.
        finished.refUrl = record.refUrl;
        finished.localPath = "/sdcard/a1.mp4";
        loading[0].onTasksLoaded(Collections.singletonList(finished));
        List<AutoTaskInfo> loaded = updates.poll(5, TimeUnit.SECONDS);
        assertEquals("a1", loaded.get(0).md);
        // Releases the manager once both updates are checked.
        manager.release();
    }
}
