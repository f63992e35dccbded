/*
 * A static bridge between Java callers and a native download engine. Loading the class loads three
 * native libraries. Each public method except setCallback hands its arguments to exactly one
 * private native method and returns that method's result unchanged. Tasks are addressed by a
 * reference URL string. The three private event methods share one static DownloadListener2: each
 * logs the event with the current thread's name and id, then forwards it to that listener if one
 * is set.
 */
package com.dravilix.download.core.jni;

import com.dravilix.base.utils.Log;
import com.dravilix.download.core.DownloadListener2;

import java.util.ArrayList;

public class DownloadJniWrapper {
    private static final String TAG = "DownloadJniWrapper";

    private static final String HTTP_LIB_NAME = "http";
    private static final String FFMPEG_LIB_NAME = "ijkffmpeg";
    private static final String DOWNLOAD_LIB_NAME = "download";

    /**
     * The only listener shared by all three event methods; setCallback replaces it, and null turns
     * forwarding off.
     */
    private static DownloadListener2 callback;

    static {
        System.loadLibrary(HTTP_LIB_NAME);
        System.loadLibrary(FFMPEG_LIB_NAME);
        System.loadLibrary(DOWNLOAD_LIB_NAME);
    }

    public static void init(String path) {
        nativeDoInit(path);
    }

    public static void release() {
        nativeUnInit();
    }

    /**
     * Replaces any earlier listener and does not chain to it; passing null means later events are
     * only logged.
     */
    public static void setCallback(DownloadListener2 callback) {
        DownloadJniWrapper.callback = callback;
    }

    public static boolean createMergeTask(String ref_url, String hashId, String local_url) {
        return nativeCreateMergeTask(ref_url, hashId, local_url);
    }

    public static boolean createTask(String ref_url, String filepath) {
        return nativeCreateTask(ref_url, filepath);
    }

    public static boolean pauseTask(final String ref) {
        return nativePauseTask(ref);
    }

    public static boolean deleteTask(String ref, boolean deleteFiles) {
        return nativeDeleteTask(ref, deleteFiles);
    }

    public static boolean resumeTask(String ref) {
        return nativeResumeTask(ref);
    }

    /**
     * The caller supplies the list, and the native query receives that same list object.
     */
    public static void queryTaskInfors(ArrayList<DownloadTaskInfo> taskInfors) {
        nativeQueryTaskInfors(taskInfors);
    }

    public static DownloadTaskInfo queryTaskInforByRef(String ref) {
        return nativeQueryTaskInforByRef(ref);
    }

    public static void pauseAll() {
        nativePauseAll();
    }

    public static void resumeAll() {
        nativeResumeAll();
    }

    public static void deleteAll() {
        nativeDeleteAll();
    }

    /**
     * The value reaches the native side as given; this method does no range check.
     */
    public static void setMaxRate(int max_rate_kbps) {
        nativeSetMaxRate(max_rate_kbps);
    }

    public static String getDownloadVer() {
        return nativeGetDownloadVer();
    }

    public static int getHttpVer() {
        return nativeGetHttpVer();
    }

    /**
     * Logs the current thread first, so the logs show which thread delivered the event; with no
     * listener the event is only logged.
     */
    private static void onDownloadComplete(String reference_url) {
        Log.d(TAG, "native onDownloadComplete ref: " + reference_url + " thread name: "
                + Thread.currentThread().getName() + "  thread id: " + Thread.currentThread().getId());
        if (callback != null) {
            callback.onDownloadComplete(reference_url);
        }
    }

    /**
     * Passes refUrl and localPath to the listener together, in the order they arrived.
     */
    private static void onMergeComplete(String refUrl, String localPath) {
        Log.d(TAG, "native onMergeComplete refUrl: " + refUrl + " localPath: " + localPath + " thread name: "
                + Thread.currentThread().getName() + "  thread id: " + Thread.currentThread().getId());
        if (callback != null) {
            callback.onMergeComplete(refUrl, localPath);
        }
    }

    /**
     * Logs at error level even when no listener is set, and maps to the listener's onDownloadError
     * with the same three arguments.
     */
    private static void onError(String reference_url, int error_id, String info) {
        Log.e(TAG, "native onError ref:" + reference_url + " errorCode: " + error_id + " errorDescribe: " + info
                + " thread name: " + Thread.currentThread().getName() + "  thread id: "
                + Thread.currentThread().getId());
        if (callback != null) {
            callback.onDownloadError(reference_url, error_id, info);
        }
    }

    private static native void nativeQueryTaskInfors(ArrayList<DownloadTaskInfo> taskInfors);

    private static native DownloadTaskInfo nativeQueryTaskInforByRef(String ref);

    private static native boolean nativeCreateTask(String ref_url, String filepath);

    private static native boolean nativeCreateMergeTask(String ref_url, String hashId, String local_url);

    private static native boolean nativePauseTask(String ref);

    private static native boolean nativeResumeTask(String ref);

    private static native boolean nativeDeleteTask(String ref, boolean deleteFile);

    private static native void nativeDoInit(String str);

    private static native void nativeUnInit();

    private static native void nativeSetMaxRate(int rate);

    private static native void nativePauseAll();

    private static native void nativeResumeAll();

    private static native void nativeDeleteAll();

    private static native String nativeGetDownloadVer();

    private static native int nativeGetHttpVer();
}
