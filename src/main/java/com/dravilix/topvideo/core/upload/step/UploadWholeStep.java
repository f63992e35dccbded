/*
 * Runs each upload task through up to four phases: transcode, status check, file upload and
 * describe. One background worker thread limits how many tasks are in flight at once. startUpload
 * either hands a task to transcoding, whose success callback calls startUpload again, or puts it
 * in pendingQueue and starts the worker if needed. The worker moves tasks into uploadingQueue and
 * starts step one. The callbacks chain the phases: step one leads to step two or, once the file is
 * on the server, to step three; step two loops back to step one; step three ends the task.
 * finishUpload removes a task from uploadingQueue and wakes the worker through LOCK, which guards
 * pendingQueue and the worker's start and exit. Failures go to handleStepError, which either
 * retries from step one or marks the task FAIL.
 */
package com.dravilix.topvideo.core.upload.step;

import android.content.Context;
import android.text.TextUtils;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.base.utils.upload.NetModeUtils;
import com.dravilix.topvideo.core.upload.data.State;
import com.dravilix.topvideo.core.upload.data.TranscodeInfo;
import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;
import com.dravilix.topvideo.core.upload.step.callback.UploadStepListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadWholeStep {

    private static final String TAG = "UploadWholeStep";

    /**
     * Phase numbers are passed to the listener. Step one's callback reports PHASE_STEP_TWO success
     * when the status shows the file is already uploaded.
     */
    public static final int PHASE_TRANSCODE = 0;
    public static final int PHASE_STEP_ONE = 1;
    public static final int PHASE_STEP_TWO = 2;
    public static final int PHASE_STEP_THREE = 3;

    /**
     * The pause before retrying after a step-one failure, in milliseconds, used by Thread.sleep.
     */
    private static final int RETRY_DELAY_MS = 5 * 1000;

    /**
     * A static monitor, so every UploadWholeStep instance in the process waits on and notifies the
     * same object.
     */
    private static final Object LOCK = new Object();
    private Context context;

    private String userId;

    private TranscodeStep uploadManager;

    private GetStatusStep stepOneStep;

    private UploadFileStep stepTwoStep;

    private UploadMediaInfoStep stepThreeStep;

    private int maxRetryTimes = 3;
    /**
     * The worker sets this to true when it starts. stopUpload or the worker's own exit sets it to
     * false. startUpload waits on LOCK until it becomes true.
     */
    private volatile boolean running = false;
    private Thread uploadThread;

    /**
     * LinkedList is not thread-safe, and every access to it here is made while holding LOCK.
     * uploadingQueue is also read without the lock, for its size in the loop and in
     * getRunningInfos.
     */
    private LinkedList<UploadBurstInfo> pendingQueue = new LinkedList<UploadBurstInfo>();
    private CopyOnWriteArrayList<UploadBurstInfo> uploadingQueue = new CopyOnWriteArrayList<UploadBurstInfo>();

    private UploadWholeStepListener listener;

    /**
     * Static, so setMaxConcurrent on any instance changes the limit for all of them.
     */
    private static int MAX_CONCURRENT = 1;

    private Runnable uploadRunnable = new Runnable() {

        @Override
        public void run() {

            // Sets the flag and wakes startUpload, which blocks after starting the thread until it
            // sees running.
            synchronized (LOCK) {
                running = true;
                LOCK.notifyAll();
            }

            while (running) {
                // Example with MAX_CONCURRENT 1: while one task is in uploadingQueue, the size is
                // 1, which is not less than 1, so the worker takes the waiting branch.
                if (uploadingQueue.size() < MAX_CONCURRENT) {
                    UploadBurstInfo uploadInfo = null;
                    synchronized (LOCK) {
                        uploadInfo = pendingQueue.poll();
                        if (uploadInfo != null && running) {
                            // 在无网络或者无wifi情况下仅开启wifi上传，不允许上传
                            if (!NetworkUtils.isNetworkAvailable(context) || (!NetworkUtils.isWifi(context) && "just wifi".equals(uploadInfo.netMode))) {
                                uploadInfo.state = State.UploadState.NET_CONFLICT;
                                notifyStateChanged(uploadInfo);
                                continue;
                            }
                            
                            uploadingQueue.add(uploadInfo);
                        } else if (running && !uploadingQueue.isEmpty()) {
                            try {
                                LOCK.wait();
                            } catch (Exception e) {
                                Log.e(TAG, "Start upload exception : ", e);
                            }
                            continue;
                        } else {
                            break;
                        }
                    }

                    // Each dequeued task starts with the full retry budget. Step one is started
                    // after LOCK is released.
                    uploadInfo.retryTimes = 0;
                    startStepOne(uploadInfo);

                    Log.i(TAG, "currentUploads size : " + uploadingQueue.size());
                } else {
                    synchronized (LOCK) {
                        try {
                            Log.i(TAG, "Wait start upload.");
                            // The size is checked again under the lock, so a finishUpload that
                            // removed a task before the lock was taken is not missed by waiting.
                            if (uploadingQueue.size() >= MAX_CONCURRENT) {
                                LOCK.wait();
                            }
                            Log.i(TAG, "start loop upload.");
                        } catch (Exception e) {
                            Log.e(TAG, "Start upload exception : ", e);
                        }
                    }
                }
            }
            Log.i(TAG, "stop upload.");

            synchronized (LOCK) {
                // The worker only exits once uploadingQueue is empty or after stopUpload. running
                // is reset so the next startUpload starts a new thread.
                uploadingQueue.clear();
                running = false;
            }
        }
    };

    private UploadStepListener transcodeCallback = new UploadStepListener() {

        @Override
        public void onStateChanged(UploadBurstInfo uploadInfo) {
            Log.i(TAG, "Step pre uploadInfo : " + uploadInfo);
            // After a successful transcode the task re-enters startUpload. Because its state is
            // now SUCCESS_TRANSCODE, the transcode branch is skipped and the task is queued.
            if (State.UploadState.SUCCESS_TRANSCODE == uploadInfo.state) {
                notifyStepSuccess(PHASE_TRANSCODE, uploadInfo);
                startUpload(uploadInfo);
            } else {
                notifyStateChanged(uploadInfo);
            }
        }

        @Override
        public void onError(UploadBurstInfo uploadInfo) {
            // Transcode errors are only reported. There is no retry, and the queues are untouched.
            if (null != listener) {
                listener.onStepError(PHASE_TRANSCODE, uploadInfo);
            }
        }
    };

    private UploadStepListener stepOneCallback = new UploadStepListener() {

        @Override
        public void onStateChanged(UploadBurstInfo uploadInfo) {
            Log.i(TAG, "Step one uploadInfo : " + uploadInfo);
            
            // UPLOAD_SUCESS from the status check means the file is already stored, so the upload
            // is skipped and reported as a PHASE_STEP_TWO success.
            if (State.UploadState.UPLOAD_SUCESS == uploadInfo.state) {
                notifyStepSuccess(PHASE_STEP_TWO, uploadInfo);
                startStepThree(uploadInfo);
            } else {
                notifyStepSuccess(PHASE_STEP_ONE, uploadInfo);
                startStepTwo(uploadInfo);
            }
        }

        @Override
        public void onError(UploadBurstInfo uploadInfo) {
            Log.i(TAG, "Step one error.");
            handleStepError(PHASE_STEP_ONE, uploadInfo);
        }
    };

    private UploadStepListener stepTwoCallback = new UploadStepListener() {

        @Override
        public void onStateChanged(UploadBurstInfo uploadInfo) {
            // After the file upload, the task goes back to step one, whose status check then leads
            // to step three. WAIT states are ignored, and other states are forwarded with retries
            // reset.
            if (State.UploadState.UPLOAD_SUCESS == uploadInfo.state) {
                Log.i(TAG, "Step two uploadInfo : " + uploadInfo);
                uploadInfo.retryTimes = 0;
                
                startStepOne(uploadInfo);
            } else if (State.UploadState.WAIT != uploadInfo.state ){
                uploadInfo.retryTimes = 0;
                notifyStateChanged(uploadInfo);
            }
        }

        @Override
        public void onError(UploadBurstInfo uploadInfo) {
            Log.i(TAG, "Step two error.");
            handleStepError(PHASE_STEP_TWO, uploadInfo);
        }
    };

    private UploadStepListener stepThreeCallback = new UploadStepListener() {

        @Override
        public void onStateChanged(UploadBurstInfo uploadInfo) {
            Log.i(TAG, "Step three uploadInfo : " + uploadInfo);
            // UploadMediaInfoStep calls onStateChanged only after setting FINISH, so this is the
            // normal end of a task.
            notifyStepSuccess(PHASE_STEP_THREE, uploadInfo);
            finishUpload(uploadInfo);
        }

        @Override
        public void onError(UploadBurstInfo uploadInfo) {
            Log.i(TAG, "Step three error.");
            handleStepError(PHASE_STEP_THREE, uploadInfo);
        }
    };

    public UploadWholeStep(Context context) {
        // Only the application context is kept, so this object does not hold on to an activity.
        this.context = context.getApplicationContext();
        // The transcoder comes from TranscodeStep.getInstance, while the three upload steps are
        // created per instance.
        uploadManager = TranscodeStep.getInstance(this.context);
        stepOneStep = new GetStatusStep(this.context);
        stepTwoStep = new UploadFileStep(this.context);
        stepThreeStep = new UploadMediaInfoStep(this.context);
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setMaxConcurrent(int count) {
        MAX_CONCURRENT = count;
    }

    public void setMaxRetryTimes(int count) {
        maxRetryTimes = count;
        // The same limit is passed to the file upload step.
        stepTwoStep.setRetryCount(maxRetryTimes);
    }

    public List<UploadBurstInfo> getUploadList() {
        // Returns the transcoder's list, not this runner's queues.
        return uploadManager.getTranscodeInfos();
    }

    /**
     * The tasks waiting for or going through the steps, as the runner holds them.
     */
    public List<UploadBurstInfo> getRunningInfos() {
        // Running tasks are copied without the lock and pending ones are added under it, so
        // running tasks come first in the result.
        List<UploadBurstInfo> infos = new ArrayList<UploadBurstInfo>(uploadingQueue);
        synchronized (LOCK) {
            infos.addAll(pendingQueue);
        }
        return infos;
    }

    public void startUpload(UploadBurstInfo uploadInfo) {

        TranscodeInfo transcodeInfo = (TranscodeInfo) uploadInfo.getUploadData("TRANSCODE_INFO");

        // 判断视频是否视频转码
        if (null != transcodeInfo && State.UploadState.SUCCESS_TRANSCODE != uploadInfo.state) {
            if (new File(transcodeInfo.srcPath).exists()) {
                startTranscode(uploadInfo);
            } else {
                uploadInfo.state = State.UploadState.FAIL_TRANSCODE;
                uploadInfo.faileMessage = "Upload file is not exist.";
                if (null != listener) {
                    listener.onStepError(PHASE_TRANSCODE, uploadInfo);
                }
            }
        } else {
            
            //有可用的网络才可以开始任务
            if(!NetModeUtils.isNetworkAllowed(context, uploadInfo.netMode)){
                Log.i(TAG, "Has not hasNetwork, so can't sart task. id :" + uploadInfo.taskId);
                uploadInfo.state = State.UploadState.NET_CONFLICT;
                notifyStateChanged(uploadInfo);
                return;
            } else {
                Log.i(TAG, "start upload task, taskId = " + uploadInfo.taskId + ", state = " + uploadInfo.state);
            }
            
            long fileSize = uploadInfo.fileSize;
            // A size of 0 or less is read from disk. A missing file is treated as a step-one
            // failure, so handleStepError may retry step one after the 5 s sleep on this caller's
            // thread, or mark the task FAIL.
            if (fileSize <= 0) {
                File uploadFile = new File(uploadInfo.filePath);
                if (uploadFile.exists()) {
                    uploadInfo.fileSize = uploadFile.length();
                } else {
                    uploadInfo.faileMessage = "Upload file is not exist.";
                    handleStepError(PHASE_STEP_ONE, uploadInfo);
                    return;
                }
            }
            synchronized (LOCK) {
                // Duplicates, compared by equals, are ignored while the task is pending or
                // uploading.
                if (uploadingQueue.contains(uploadInfo) || pendingQueue.contains(uploadInfo)) {
                    return;
                }
                Log.d(TAG, "Upload thread is Running: " + running);
                pendingQueue.add(uploadInfo);
                uploadInfo.state = State.UploadState.WAIT;
                notifyStateChanged(uploadInfo);
                LOCK.notifyAll();
                // Waiting until the new thread sets running stops a second startUpload call from
                // starting another worker.
                if (!running) {
                    try {
                        uploadThread = new Thread(uploadRunnable);
                        uploadThread.start();
                        if (!running) {
                            LOCK.wait();
                        }
                    } catch (Exception e1) {
                        Log.e(TAG, "Start upload exception : ", e1);
                    }
                }
            }
        }
    }

    private void startTranscode(UploadBurstInfo uploadInfo) {
        Log.i(TAG, "Start transeformer video step, info : " + uploadInfo);

        if (null != listener) {
            listener.onStepStart(PHASE_TRANSCODE, uploadInfo);
        }
        uploadManager.execute(uploadInfo, transcodeCallback);
    }

    private void startStepOne(UploadBurstInfo uploadInfo) {
        Log.i(TAG, "Start step one, info : " + uploadInfo);
        if (null != listener) {
            listener.onStepStart(PHASE_STEP_ONE, uploadInfo);
        }
        stepOneStep.execute(uploadInfo, stepOneCallback, userId);
    }

    private void startStepTwo(UploadBurstInfo uploadInfo) {
        Log.i(TAG, "Start step two, info : " + uploadInfo);
        if (null != listener) {
            listener.onStepStart(PHASE_STEP_TWO, uploadInfo);
        }
        if (FileUtils.exists(uploadInfo.filePath)) {
            stepTwoStep.execute(uploadInfo, stepTwoCallback);
        } else {
            // Setting retryTimes to maxRetryTimes keeps any earlier faileMessage. handleStepError
            // fails PHASE_STEP_TWO in any case.
            uploadInfo.retryTimes = maxRetryTimes;
            if (TextUtils.isEmpty(uploadInfo.faileMessage)) {
                uploadInfo.faileMessage = "File is not exist!";
            }
            handleStepError(PHASE_STEP_TWO, uploadInfo);
        }
    }

    private void startStepThree(UploadBurstInfo uploadInfo) {
        Log.i(TAG, "Start step three, info : " + uploadInfo);
        if (null != listener) {
            listener.onStepStart(PHASE_STEP_THREE, uploadInfo);

        }
        // userId reaches UploadMediaInfoStep as params[0].
        stepThreeStep.execute(uploadInfo, stepThreeCallback, userId);
    }

    private void finishUpload(UploadBurstInfo uploadInfo) {
        if (null != uploadInfo) {
            // Removal happens before the notify, so the woken worker sees the freed slot. notify
            // wakes only one thread waiting on LOCK.
            uploadingQueue.remove(uploadInfo);
        }
        synchronized (LOCK) {
            LOCK.notify();
        }
    }
    
    /**
     * Stops transcoding and cancels the file upload by taskId, then removes the first equal
     * pending entry. The task is removed from uploadingQueue only when taskId is non-empty.
     */
    public void cancelUpload(UploadBurstInfo uploadInfo){
        synchronized (LOCK) {
            uploadManager.stopTask(uploadInfo);
            stepTwoStep.cancelUpload(uploadInfo.taskId);
            for (int i = 0; i < pendingQueue.size(); i++) {
                UploadBurstInfo info = pendingQueue.get(i);
                if (uploadInfo.equals(info)) {
                    pendingQueue.remove(i);
                    Log.i(TAG, "remove task : " + info);
                    break;
                }
            }
            if(!TextUtils.isEmpty(uploadInfo.taskId)){
                finishUpload(uploadInfo);
            }
        }
    }

    public void stopUpload() {
        synchronized (LOCK) {
            Log.i(TAG, "stopUpload.");
            // Clearing the flag and both queues, then notifying all waiters, lets the worker exit
            // and releases any startUpload still waiting on LOCK.
            running = false;
            stepTwoStep.cancelAll();
            pendingQueue.clear();
            uploadingQueue.clear();
            LOCK.notifyAll();
        }
    }

    private void notifyStepSuccess(int phase, UploadBurstInfo uploadInfo) {
        if (null != listener) {
            listener.onStepSuccess(phase, uploadInfo);
        }
    }

    private void handleStepError(int phase, UploadBurstInfo uploadInfo) {
        // Example with maxRetryTimes 3: failures 1 to 3 retry, and the fourth makes retryTimes 4 >
        // 3, so the task fails. A step-two error, or any error while the worker is not running,
        // fails at once.
        uploadInfo.retryTimes++;

        if (uploadInfo.retryTimes > maxRetryTimes || !running || phase == PHASE_STEP_TWO) {
            uploadInfo.state = State.UploadState.FAIL;
            if (null != listener) {
                listener.onStepError(phase, uploadInfo);
            }
            finishUpload(uploadInfo);

        } else {
            Log.i(TAG, "Try again upload. failedTimes : " + uploadInfo.retryTimes);
            // Retrying continues only on wifi, or when a network is available and netMode is "all
            // net". For example, mobile data with "just wifi" fails the task.
            if(!(NetworkUtils.isWifi(context) || NetworkUtils.isNetworkAvailable(context) && "all net".equals(uploadInfo.netMode))){
                uploadInfo.state = State.UploadState.FAIL;
                if (null != listener) {
                    listener.onStepError(phase, uploadInfo);
                }
                finishUpload(uploadInfo);
                return;
            }
            // Only step-one failures sleep, and they block the thread that called handleStepError
            // for the retry delay. Every retry restarts at step one.
            if (phase == PHASE_STEP_ONE) {
                try {
                    Thread.sleep(RETRY_DELAY_MS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            startStepOne(uploadInfo);
        }
    }

    private void notifyStateChanged(UploadBurstInfo uploadInfo) {
        if (null != listener) {
            listener.onStateChanged(uploadInfo);
        }
    }

    public void setListener(UploadWholeStepListener l) {
        this.listener = l;
    }

    public interface UploadWholeStepListener {

        void onStepStart(int phase, UploadBurstInfo uploadInfo);

        void onStepSuccess(int phase, UploadBurstInfo uploadInfo);

        void onStepError(int phase, UploadBurstInfo uploadInfo);

        void onStateChanged(UploadBurstInfo uploadInfo);
    }

}
