/*
 * Software-encoding recorder that feeds camera preview frames and microphone PCM into a native
 * ShotTranscoder, one per recording. startEncode builds and configures a transcoder, starts an
 * AudioCaptureThread and turns on buffered preview callbacks. Audio chunks are copied and posted
 * to a worker HandlerThread, while video frames are delivered directly on the preview callback, at
 * most one every 35 ms. Both paths read the current transcoder from shotTranscoder, which
 * stopEncode clears so later frames are dropped. Each transcoder stays in the transcoders list
 * until its finish event, a cancel or onRelease stops and releases it, so an earlier one can still
 * be finishing while a new recording runs.
 */
package com.dravilix.recorder.core.encode;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;

import com.dravilix.base.utils.Log;
import com.dravilix.recorder.core.BaseRecorder;
import com.dravilix.recorder.core.CameraWrapper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SoftCodecRecorder extends BaseRecorder implements Camera.PreviewCallback,
        AudioCaptureThread.AudioCaptureListener, ShotTranscoder.ShotTranscodeListener {

    public static final String TAG = "SoftCodecRecorder";

    public static final String THREAD_NAME = "SoftCodecThread";

    private CameraWrapper cameraWrapper;

    /**
     * The current recording's transcoder, or null after stopEncode. Capture paths copy it to a
     * local before use, so a concurrent stopEncode cannot null it between the check and the call.
     */
    private ShotTranscoder shotTranscoder;

    private AudioCaptureThread audioCapture = null;

    /**
     * A single NV21-sized buffer that is handed back to the camera after every frame.
     */
    private byte[] previewBuffer;

    // 用于控制帧率（camera刷新帧率过于频繁）
    private long lastPreviewNanos = 0;

    // 清理所有的转码器
    private List<ShotTranscoder> transcoders = new CopyOnWriteArrayList<ShotTranscoder>();

    /**
     * Runs audio deliveries one at a time, in the order they were posted.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;

    public SoftCodecRecorder(Context context) {
        super(context);

        // The worker is started at construction and lives until onRelease quits it.
        workerThread = new HandlerThread(THREAD_NAME);
        workerThread.start();

        workerHandler = new Handler(workerThread.getLooper());
    }

    @Override
    protected void onPrepare(View surfaceView, CameraWrapper cameraWrapper) {
        this.cameraWrapper = cameraWrapper;
    }

    @Override
    protected int startEncode(String pssFileName) {
        Log.d(TAG, "startEncode output=" + pssFileName);

        shotTranscoder = new ShotTranscoder(pssFileName);

        int suc = 0;

        shotTranscoder.setListener(this);

        // Every access to the list goes through this monitor, so lookups and removals never
        // interleave with an add.
        synchronized (this) {
            transcoders.add(shotTranscoder);
        }

        int flipType = isMirrored() ? 6 : 1;
        Log.d(TAG, "startEncode flipType=" + flipType);

        suc += shotTranscoder.createTranscoderTask(pssFileName);
        // The return codes are summed, and any nonzero total turns the result of startEncode into
        // 1. For example, five zero results plus a zero from startTranscode return 0.
        suc += shotTranscoder.setShotInVideo(params.getVideoWidth(), params.getVideoHeight(),
                ShotTranscoder.ENCODE_PROFILE_ID);
        suc += shotTranscoder.setShotInAudio(params.getAudioSampleRate(), params.getAudioChannels(), 1);
        suc += shotTranscoder.setShotOutAudio(params.getAudioSampleRate(), params.getAudioChannels(),
                params.getAudioBitRate());
        suc += shotTranscoder.setShotOutVideo(params.getOutputWidth(), params.getOutputHeight(),
                params.getFrameRate(),
                params.getVideoBitRate(),
                flipType,
                1);

        // stopEncode interrupts and clears the capture thread, so each recording gets a fresh one,
        // and a second start without a stop reuses the running thread.
        if (audioCapture == null) {
            audioCapture = new AudioCaptureThread(this);
            audioCapture.setSampleRate(params.getAudioSampleRate());
            audioCapture.setChannelConfig(params.getAudioChannelConfig());
            audioCapture.start();
        }

        if (cameraWrapper.getCamera() != null) {
            Camera.Size size = cameraWrapper.getCamera().getParameters().getPreviewSize();
            int bits = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
            // NV21 uses 12 bits per pixel, so a 1280x720 preview needs 12 * 1280 * 720 / 8 =
            // 1,382,400 bytes.
            previewBuffer = new byte[(bits * size.width * size.height) / 8];
            cameraWrapper.getCamera().addCallbackBuffer(previewBuffer);
            // In buffered mode the camera delivers a frame only while a buffer is queued, which is
            // why onPreviewFrame queues this buffer again.
            cameraWrapper.getCamera().setPreviewCallbackWithBuffer(this);
        }

        suc += shotTranscoder.startTranscode();

        Log.d(TAG, "startEncode suc = " + suc);

        return suc == 0 ? 0 : 1;
    }

    @Override
    protected int stopEncode() {
        // Returns the fixed value 2 on every path.
        int errorCode = 2;
        Log.d(TAG, "stopEncode");
        if (cameraWrapper.getCamera() != null) {
            // Turns off preview callbacks. Clearing the field below makes audio runnables that are
            // already posted find null and drop their data.
            cameraWrapper.getCamera().setPreviewCallback(null);
        }

        if (shotTranscoder != null) {
            // The transcoder remains in the list, where its finish event, a cancel or onRelease
            // later releases it.
            shotTranscoder.stopTranscode();
        }

        shotTranscoder = null;
        Log.d(TAG, "stopEncode suc = " + errorCode);
        if (audioCapture != null) {
            // The capture thread releases its AudioRecord by itself once its loop exits.
            audioCapture.interrupt();
            audioCapture = null;
        }

        return errorCode;
    }

    @Override
    protected void onRelease() {
        Log.d(TAG, "release");
        synchronized (this) {
            // Iterators of a CopyOnWriteArrayList walk a snapshot, so removing elements inside the
            // loop does not throw.
            Iterator it = transcoders.iterator();
            while (it.hasNext()) {
                ShotTranscoder transcoder = (ShotTranscoder) it.next();
                transcoder.stopTranscode();
                transcoder.release();
                transcoders.remove(transcoder);
            }
        }

        if (workerThread != null) {
            // quit() discards audio runnables that have not yet run.
            workerThread.quit();
        }
    }

    @Override
    public void onAudioData(final byte[] buffer, int size) {
        long start = System.nanoTime();
        // The capture thread overwrites its buffer on the next read, so the valid bytes are copied
        // before being handed to another thread.
        final byte mAudioData[] = Arrays.copyOf(buffer, size);
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                ShotTranscoder transcoder = shotTranscoder;
                if (transcoder != null) {
                    // The timestamp is taken when the worker runs the task, not when the audio was
                    // captured.
                    long timeUs = SoftCodecRecorder.currentPtsUs();
                    Log.d(TAG, "onAudioDataReceived start time = " + System.currentTimeMillis());
                    transcoder.deliverAudioFrame(mAudioData, mAudioData.length, timeUs);
                }
            }
        });

        // Measures only the copy and post, and logs at error level when this takes more than 70
        // ms.
        long timeExpenseMs = (long) ((System.nanoTime() - start) * 1.0f / (1000 * 1000));

        if (timeExpenseMs > 70) {
            Log.e(TAG, "onAudioDataReceived spent time = "
                + timeExpenseMs + "    end:" + System.currentTimeMillis());
        } else {
            Log.d(TAG, "onAudioDataReceived spent time = "
                + timeExpenseMs + "    end:" + System.currentTimeMillis());
        }
    }

    @Override
    public void onRecordError() {
        Log.d(TAG, "onAudioRecorderError");
        // Every audio capture failure is reported to the base class with fixed codes.
        notifyError(4, 1);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        long ptsmicroSec = System.nanoTime();
        // Frames arriving within 35 ms of the last accepted one are skipped, which caps delivery
        // at about 28 frames per second (1000 / 35). The timestamp is updated even when no
        // transcoder is active.
        if ((ptsmicroSec - lastPreviewNanos) > 35 * 1000 * 1000) {//大于35ms
            long start = System.nanoTime();
            ShotTranscoder transcoder = shotTranscoder;
            if (transcoder != null) {
                long timeUs = SoftCodecRecorder.currentPtsUs();
                Log.d(TAG, "onPreviewFrame start time = "
                    + System.currentTimeMillis() + "                    ptsus:" + timeUs);
                transcoder.deliverVideoFrame(data, params.getVideoWidth(), data.length, timeUs);

                long timeExpenseMs = (long) ((System.nanoTime() - start) * 1.0f / (1000 * 1000));

                if (timeExpenseMs > 70) {
                    Log.e(TAG, "onPreviewFrame spent time = "
                        + timeExpenseMs + "    end:" + System.currentTimeMillis() + "                    ptsus:" + timeUs);
                } else {
                    Log.d(TAG, "onPreviewFrame spent time = "
                        + timeExpenseMs + "    end:" + System.currentTimeMillis() + "                    ptsus:" + timeUs);

                }
            }
            lastPreviewNanos = ptsmicroSec;
        }
        // Re-queued on every frame, skipped or not, because without it the camera would stop
        // delivering.
        camera.addCallbackBuffer(previewBuffer);
    }

    // ptsUs
    protected static long currentPtsUs() {
        return System.nanoTime() / 1000;
    }

    @Override
    public void onTranscodeEvent(final String lastOuputPath, int eventCode, int subCode, int retCode) {
        if (eventCode == ShotTranscoder.CODE_TRANSCODE_FINISHED) {
            // findTranscoder can return null, for example after a cancel. Then there is nothing
            // to stop or release.
            final ShotTranscoder transcoder = findTranscoder(lastOuputPath);
            synchronized (this) {
                transcoders.remove(transcoder);
            }
            notifyEncodeFinished(lastOuputPath);
            if (transcoder == null) {
                return;
            }
            runAsync(new Runnable() {
                @Override
                public void run() {
                    transcoder.stopTranscode();
                    transcoder.release();
                }
            });
        }
    }

    /**
     * Linear scan by output path. With duplicate paths the last match wins, and a null or empty
     * path yields null.
     */
    private ShotTranscoder findTranscoder(String path) {
        ShotTranscoder transcoder = null;
        synchronized (this) {
            for (ShotTranscoder tc : transcoders) {
                if (!TextUtils.isEmpty(path) && path.equals(tc.getOutputPath())) {
                    transcoder = tc;
                }
            }
        }
        return transcoder;
    }

    @Override
    public void cancelEncode(String path) {
        ShotTranscoder transcoder = findTranscoder(path);
        if (transcoder != null) {
            synchronized (this) {
                transcoders.remove(transcoder);
            }
            transcoder.stopTranscode();
            transcoder.release();
        }
    }

}
