/*
 * Streams one url into savePath on whichever thread calls run, either directly or through start.
 * Bytes go to savePath plus ".tmp" and are moved over the target only after the whole body has
 * arrived. The listener hears start, whole-percent progress, and then one of success, cancel or
 * error. cancel only sets a volatile flag that the copy loop checks between blocks.
 */
package com.dravilix.base.utils.http.download;

import android.content.Context;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.download.listener.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a file. The bytes go to "path.tmp" first and replace the target file only
 * when complete, so a broken download never leaves a partial file under the target name.
 */
public class DownloadTask implements Runnable {
    private static final String TAG = "DownloadTask";

    /** error code when no HTTP status is at fault (network or file error) */
    public static final int ERROR_IO = -1;

    private static final int TIMEOUT_MS = 15000;

    private final Context context;
    private final String url;
    private final String savePath;
    /**
     * Volatile so that a listener swapped from another thread is seen by the running download.
     * Each event reads it into a local first, so a concurrent change to null cannot be
     * dereferenced.
     */
    private volatile DownloadListener listener;
    private volatile boolean cancelled;

    public DownloadTask(Context context, String url, String savePath) {
        this.context = context;
        this.url = url;
        this.savePath = savePath;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Downloads on a new thread.
     */
    public void start() {
        new Thread(this, TAG).start();
    }

    /**
     * Stops the download at the next block; the listener hears onDownloadCancel.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Downloads on the calling thread.
     */
    @Override
    public void run() {
        DownloadListener l = listener;
        if (l != null) {
            l.onDownloadStart();
        }
        File tmp = new File(savePath + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            // A non-2xx status is reported as the error code before any file or temp file is
            // touched.
            if (code < 200 || code >= 300) {
                Log.w(TAG, url + " HTTP " + code);
                fail(code);
                return;
            }
            // This is -1 when the server sends no length, which keeps progress at 0.
            long total = conn.getContentLength();
            FileUtils.prepareFile(savePath);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buf)) != -1) {
                    // Checked after each read, so the block just read is dropped rather than
                    // written.
                    if (cancelled) {
                        break;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    // Example: total 200000 and done 16384 gives 8. Each percent value is reported
                    // once, not once per 8192-byte block.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        l = listener;
                        if (l != null) {
                            l.onDownloadProgress(percent);
                        }
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            // A cancelled download deletes its partial temp file and leaves any existing target
            // untouched.
            if (cancelled) {
                tmp.delete();
                l = listener;
                if (l != null) {
                    l.onDownloadCancel();
                }
                return;
            }
            File target = new File(savePath);
            // This reads as (exists and delete fails) or rename fails. The old target is removed
            // first, and the rename runs only if that worked. Either failure ends in the
            // IOException path with ERROR_IO.
            if (target.exists() && !target.delete() || !tmp.renameTo(target)) {
                throw new IOException("can't move " + tmp + " to " + savePath);
            }
            l = listener;
            if (l != null) {
                l.onDownloadSuccess();
            }
        } catch (IOException e) {
            Log.w(TAG, "download " + url, e);
            // Any I/O failure, a failed move included, deletes the temp file and reports ERROR_IO
            // instead of an HTTP status.
            tmp.delete();
            fail(ERROR_IO);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void fail(int code) {
        DownloadListener l = listener;
        if (l != null) {
            l.onDownloadError(code);
        }
    }
}
