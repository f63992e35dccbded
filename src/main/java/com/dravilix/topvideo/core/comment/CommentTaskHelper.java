/*
 * Keeps a synchronized list of pending comment jobs, each keyed by video md and type, so callers
 * can add one when sending, remove it when a result arrives and count what is still outstanding.
 * Duplicates are allowed: adding the same md and type twice stores two entries, and each removal
 * drops only the first match.
 */
package com.dravilix.topvideo.core.comment;

import com.dravilix.base.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CommentTaskHelper {
    private List<CommentTask> tasks = Collections.synchronizedList(new ArrayList<CommentTask>());

    public void addTask(String md, CommentTaskType type) {
        Log.d("CommentTask", "addTask task " + md + " " + type);
        tasks.add(new CommentTask(md, type));
    }

    private CommentTask findTask(String md, CommentTaskType type) {
        Log.d("CommentTask", "findTask task " + md + " " + type);
        Iterator<CommentTask> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            CommentTask task = iterator.next();
            Log.d("CommentTask", "task "+ task.md + " " + task.type);
            // Both type and md must match, and the earliest matching entry in insertion order is
            // returned.
            if (task.type == type && task.md.equals(md)) {
                return task;
            }
        }
        return null;
    }

    public boolean hasTask(String md, CommentTaskType type) {
        return findTask(md, type) != null;
    }

    private int size() {
        return tasks.size();
    }

    public int countTasks(CommentTaskType type) {
        int count = 0;
        // Counts by type alone: two Comment entries and one Weibo entry give 2 for Comment.
        for (CommentTask task : tasks) {
            if (task.type == type) {
                count++;
            }
        }
        return count;
    }

    public boolean removeTask(String md, CommentTaskType type) {
        Log.d("CommentTask", "removeTask task " + md + " " + type);
        CommentTask mdTask = findTask(md, type);
        if (mdTask != null) {
            tasks.remove(mdTask);
            return true;
        }
        return false;
    }

    /**
     * Removes at most one entry, the earliest of the given type, and returns whether one was
     * found.
     */
    public boolean removeTasksOfType(CommentTaskType type) {
        CommentTask task = null;
        Iterator<CommentTask> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            CommentTask t = iterator.next();
            if (t.type == type) {
                task = t;
                break;
            }
        }
        if (task != null) {
            tasks.remove(task);
            return true;
        }
        return false;
    }

    private class CommentTask {
        public String md;
        public CommentTaskType type;
        public long createdAt;

        public CommentTask(String md, CommentTaskType type) {
            this.md = md;
            this.type = type;
            createdAt = System.currentTimeMillis();
        }
    }

    public enum CommentTaskType {
        Comment, Weibo
    }
}
