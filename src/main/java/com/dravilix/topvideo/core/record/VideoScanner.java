/*
 * Finds candidate videos for the user to pick by walking the DCIM folder and the WeChat folder
 * under external storage. scan() hands the work to a background thread. There, each .mp4 or .3gp
 * file is opened with a NativePreviewRetriever, and only files that meet the minimum size and the
 * duration range are kept. The kept entries are sorted newest first by modification time and
 * posted to the callback on the main thread. cancel() may be called from another thread: it stops
 * the walk at the next file and drops the callback, so nothing is delivered.
 */
package com.dravilix.topvideo.core.record;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.utils.ThreadUtils;
import com.dravilix.recorder.core.preview.NativePreviewRetriever;
import com.dravilix.recorder.core.preview.VideoPreviewRetriever;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 视频扫描工具类，用于扫描指定目录，并从中提取出相应的视频，供给用户进行选择
 * 可以扫描所有目录去往sdcard/DCIM和sdcard/tencent/MicroMsg/weixin/的视频
 *
 */
public class VideoScanner {
    /**
     * Checked against the height (y) only, not against whichever side is shorter.
     */
    private static final int MIN_SHORT_SIDE = 60;//最短边长要求
    /**
     * Checked against the width (x) only; a 1080x1920 video passes both limits, while a 200x100
     * one fails on width.
     */
    private static final int MIN_LONG_SIDE = 250;//最长边长要求
    private static final String TAG = "MediaScanner";
    private static final String WECHAT_DIR = "/tencent/MicroMsg/weixin/";

    /**
     * Never cleared, so calling scan() twice on one instance adds the second run's entries to the
     * first run's list.
     */
    private ArrayList<SelectVideoInfo> results;

    private List<String> scanDirs = new ArrayList<String>();
    private ScanCallback callback;
    private VideoPreviewRetriever retriever;
    /**
     * Volatile because cancel() writes it on the caller's thread while scanFile reads it on the
     * worker thread.
     */
    private volatile boolean stopped = false;

    public VideoScanner() {
        scanDirs.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
        scanDirs.add(Environment.getExternalStorageDirectory().getAbsolutePath() + WECHAT_DIR);
        results = new ArrayList<SelectVideoInfo>();
    }

    public void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns at once; results arrive only through ScanCallback.
     */
    public void scan() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                scanAll();
            }
        });
    }

    private void scanAll() {
        // A single retriever is reused for every file in this run and released once all
        // directories are done; scanFile relies on it already being set.
        retriever = new NativePreviewRetriever();
        Iterator<String> iterator = scanDirs.iterator();
        while(iterator.hasNext()) {
            String dir = iterator.next();
            File file = new File(dir);
            scanFile(file);
        }
        retriever.release();
        // Sorted only after every directory has been walked, so the order is newest modification
        // time first across both roots.
        Collections.sort(results, durationComparator);
        notifyCallback(results);
    }

    private void scanFile(File file) {
        // The stop flag is checked on entry for each file and directory, so cancelling ends the
        // recursion at the next file.
        if (file == null || !file.exists() || stopped) {
            return;
        }
        if (file.isDirectory()) {
            // The filter also accepts directories, which lets the recursion go down through
            // subfolders.
            File[] subFiles = file.listFiles(videoFilter);
            // listFiles returns null when the directory cannot be read
            if (subFiles == null) {
                return;
            }
            for (File subFile : subFiles) {
                scanFile(subFile);
            }
        } else {
            Log.i(TAG,"scanMediaPath path:" + file.getPath());
            try {
                retriever.setDataSource(file.getPath());
                int y = retriever.getHeight();
                int x = retriever.getWidth();
                // The cast applies to getDuration() alone, and the int is then multiplied by 1000;
                // a result of 12 gives 12000, which falls inside the accepted range.
                int videoLen = (int) retriever.getDuration() * 1000;
                long lastModified = file.lastModified();
                String name = file.getName();
                if (y >= MIN_SHORT_SIDE && x >= MIN_LONG_SIDE) {
                    // Both bounds are inclusive: 8000 and 600000 are accepted, while 7999 is
                    // logged and skipped.
                    if (videoLen >= 8000 && videoLen <= 600000) {
                        SelectVideoInfo info = new SelectVideoInfo();
                        info.duration = videoLen;
                        info.lastModified = lastModified;
                        info.path = file.getPath();
                        info.name = name;
                        Log.i(TAG, "doScan SelectVideoInfo" + info.toString());
                        results.add(info);
                    } else {
                        Log.e(TAG, "duration (" + videoLen + ") is not supported!");
                    }
                } else {
                    Log.e(TAG, "video(" + x + "*" + y + ") is not supported!");
                }
            }catch(IllegalArgumentException ex){
                Log.i(TAG, "doScan previewRetriever setDataSource path:" + file.getPath());
            }
        }
    }

    public interface ScanCallback {
        void onScanned(List<SelectVideoInfo> results);
    }

    private FileFilter videoFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                return true;
            }
            String name = pathname.getName();
            // Only fully lowercase or fully uppercase extensions match, so a name ending in ".Mp4"
            // is rejected.
            if (name.endsWith(".3GP") || name.endsWith(".MP4") || name.endsWith(".3gp") || name.endsWith(".mp4")) {
                return true;
            }
            return false;
        }
    };

    /**
     * Raw Comparator used by Collections.sort in scanAll; it casts both arguments to
     * SelectVideoInfo.
     */
    private Comparator durationComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByDateDesc((SelectVideoInfo) lhs, (SelectVideoInfo) rhs);
        }

        public int compareByDateDesc(SelectVideoInfo o1, SelectVideoInfo o2) {
            // Descending order: lastModified 200 against 100 returns -1, so the newer file comes
            // first, and equal times return 0.
            return o1.lastModified > o2.lastModified ? -1 : (o1.lastModified == o2.lastModified ? 0 : 1);
        }
    };

    private void notifyCallback(final List<SelectVideoInfo> videos) {
        // Posting to the main looper makes onScanned run on the UI thread; the list passed is the
        // scanner's own results list.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Read when the posted task runs, so a cancel() that lands after posting still
                // suppresses delivery.
                if (callback != null) {
                    callback.onScanned(videos);
                }
            }
        });
    }

    public void cancel() {
        stopped = true;
        callback = null;
    }
}
