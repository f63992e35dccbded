package com.dravilix.topvideo.utils;

import android.os.Handler;
import android.os.Looper;

import com.dravilix.base.utils.CommonThreadPool;

import java.lang.ref.SoftReference;

import rx.functions.Action0;

public class ThreadUtils {
    /**
     * The soft reference lets the cached handler be reclaimed under memory pressure, and
     * getMainHandler then makes a new one.
     */
    private static SoftReference<Handler> handlerRef;

    public static Handler getMainHandler() {
        Handler mainHandler = null;

        if (handlerRef != null) {
            mainHandler = handlerRef.get();
        }

        // Not synchronised. Two threads may each create a handler, and both post to the main
        // looper.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
            handlerRef = new SoftReference<Handler>(mainHandler);
        }

        return mainHandler;
    }

    public static boolean post(Runnable r) {
        return getMainHandler().post(r);
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return getMainHandler().postDelayed(r, delayMillis);
    }
  public static boolean isMainThread() {
        // Compares thread ids with the main looper's thread.
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }
    /**
     * Runs r on the main thread: at once when called there, else posted.
     */
    public static void runOnUiThread(Runnable r) {
        if (isMainThread()) {
            r.run();
        } else {
            post(r);
        }
    }

    public static void runOnMainThread(Runnable r) {
        runOnUiThread(r);
    }

    public static void post2(Runnable r) {
        runOnUiThread(r);
    }

    /**
     * Runs r on a worker thread.
     */
    public static void execute(Runnable r) {
        new Thread(r, "ThreadUtils").start();
    }

    /**
     * Runs the action on the main thread: at once when called there, else posted.
     */
    public static void runOnUiThread(final Action0 action) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                action.call();
            }
        });
    }

    /**
     * Runs the action on the shared common thread pool.
     */
    public static void runInBackground(final Action0 action) {
        CommonThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                action.call();
            }
        });
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
