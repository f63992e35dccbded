/*
 * Keeps a FIFO of DownloadBeans and downloads them one at a time on one background thread. addTask
 * only queues. start launches the worker unless one is running. The worker pulls beans through
 * next until the queue is empty or the manager is disabled. It runs each DownloadTask
 * synchronously and passes its events to this class's listener, with the bean and a per-file id.
 * The queue, current and running are guarded by the instance lock.
 */
package com.dravilix.base.utils.http.download;

import android.content.Context;

import com.dravilix.base.utils.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A queue of file downloads worked off one after the other on a background thread.
 */
public class DownloadTaskManager {
    private static final String TAG = "DownloadTaskManager";

    /**
     * Events per file; called on the download thread. The int is the id the manager gave the file.
     */
    public interface DownloadListener {
        void onDownloadStart(DownloadBean downloadBean);

        void onDownloadUpdate(int downloadId, DownloadBean downloadBean);

        void onDownloadSuccess(DownloadBean downloadBean);

        void onDownloadError(int downloadId, DownloadBean downloadBean);

        void onDownloadPaused(DownloadBean downloadBean);

        void onDownloadCanceled(DownloadBean downloadBean);
    }

    private final LinkedList<DownloadBean> queue = new LinkedList<DownloadBean>();
    /**
     * The bean now downloading; getTaskList includes it, so addTask refuses duplicates of it too.
     */
    private DownloadBean current;
    private DownloadListener listener;
    private boolean enabled = true;
    private boolean running;
    private int nextId;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Queues the file unless a file for the same path is already queued or loading.
     */
    public synchronized void addTask(DownloadBean bean) {
        for (DownloadBean queued : getTaskList()) {
            // Matching is by savePath only. A bean with a null path is never treated as a
            // duplicate.
            if (queued.savePath != null && queued.savePath.equals(bean.savePath)) {
                Log.i(TAG, "already queued: " + bean.savePath);
                return;
            }
        }
        // Queuing does not start any work; start must be called afterwards.
        queue.add(bean);
    }

    /**
     * The files queued or loading now.
     */
    public synchronized List<DownloadBean> getTaskList() {
        List<DownloadBean> list = new ArrayList<DownloadBean>(queue);
        if (current != null) {
            // The current bean goes first, so the list is in download order.
            list.add(0, current);
        }
        return list;
    }

    /**
     * Starts working off the queue unless it is already being worked off or the manager is
     * disabled.
     *
     * @param listener the listener for this run; null keeps the one that was set
     */
    public synchronized void start(final Context context, DownloadListener listener) {
        // A new listener replaces the old one even while the worker runs. The file in progress
        // keeps the listener it captured, and the next file uses the new one.
        if (listener != null) {
            this.listener = listener;
        }
        if (running || !enabled) {
            return;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadBean bean;
                while ((bean = next()) != null) {
                    // Ids count up from 1 over the manager's lifetime, one per file handed to
                    // download.
                    download(context, bean, ++nextId);
                }
            }
        }, TAG).start();
    }

    private synchronized DownloadBean next() {
        // Disabling stops the worker after the current file and leaves the rest queued. Clearing
        // running here, under the lock, lets the next start launch a fresh worker.
        current = enabled ? queue.poll() : null;
        if (current == null) {
            running = false;
        }
        return current;
    }

    private void download(Context context, final DownloadBean bean, final int id) {
        // Captured once per file, so every event of that file goes to the same listener.
        final DownloadListener l = listener;
        DownloadTask task = new DownloadTask(context, bean.downloadUrl, bean.savePath);
        task.setDownloadListener(new com.dravilix.base.utils.http.download.listener.DownloadListener() {
            @Override
            public void onDownloadStart() {
                if (l != null) l.onDownloadStart(bean);
            }

            @Override
            public void onDownloadProgress(int progress) {
                // The percent is not passed on; the listener gets only the id and the bean.
                if (l != null) l.onDownloadUpdate(id, bean);
            }

            @Override
            public void onDownloadSuccess() {
                if (l != null) l.onDownloadSuccess(bean);
            }

            @Override
            public void onDownloadError(int errorCode) {
                if (l != null) l.onDownloadError(id, bean);
            }

            @Override
            public void onDownloadPause() {
                if (l != null) l.onDownloadPaused(bean);
            }

            @Override
            public void onDownloadCancel() {
                if (l != null) l.onDownloadCanceled(bean);
            }
        });
        task.run();
    }
}
