/*
 * Runs a concat job on a background queue and reports the outcome on the main thread. A single
 * path is copied straight to the output, while several paths go through the native concat. Any
 * throwable during the work leaves the result false. The listener is then called through the
 * main-looper handler with that result.
 */
package com.dravilix.recorder.core.concat;

import android.os.Handler;
import android.os.Looper;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.QueueThreadPool;

public class VideoConcatPresenter {

    public static final String TAG = "VideoConcatPresenter";
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConcatCallback listener;

    public void setListener(ConcatCallback listener) {
        this.listener = listener;
    }

    public void concat(final String inputPaths, final String outputPath) {
        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String[] paths = inputPaths.split("\\|");
                boolean result = false;
                try {
                    // One part needs no merging, so a plain file copy gives the same output.
                    if (paths.length == 1) {
                        String sourceFile = paths[0];
                        long start = System.currentTimeMillis();
                        //复制文件
                        result  = FileUtils.copyFile(sourceFile,outputPath);
                        Log.i(TAG,"copy file use time:" + (System.currentTimeMillis() - start));
                    } else {
                        result = ConcatUtils.concat(inputPaths,outputPath);
                    }

                }catch (Throwable t) {
                    Log.e(TAG,"encode:",t);
                }
                Log.d(TAG,"concat targetFile = " + outputPath + " is suc? " + result);
                final boolean finalResult = result;
                // Posting to mainHandler puts onConcatFinished on the main looper whichever pool
                // thread did the work.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the post runs, so a setListener(null) before
                        // then drops the result.
                        if (listener != null) {
                            listener.onConcatFinished(finalResult);
                        }
                    }
                });
            }
        });
    }

}
