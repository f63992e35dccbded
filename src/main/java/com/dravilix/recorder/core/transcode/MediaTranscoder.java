/*
 * Runs one native transcode job through CodecJniWrapper. transcode() creates the task, reads the
 * source width, height and flip type with NativePreviewRetriever, and scales them to the output
 * size. It then registers an optional watermark, replacement audio and tail logo, and finally
 * initialises and starts the job, in that fixed order. Native events come back through
 * onNativeEvent and are forwarded to the TranscodeListener in listener. stop() ends and destroys
 * the task, while release() frees the wrapper and the retriever, so transcode() must not run after
 * release().
 */
package com.dravilix.recorder.core.transcode;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.recorder.codec.jni.CodecJniWrapper;
import com.dravilix.recorder.codec.jni.NativeEventListener;
import com.dravilix.recorder.core.config.WaterMarkConfig;
import com.dravilix.recorder.core.preview.NativePreviewRetriever;
import com.dravilix.recorder.util.RecorderUtils;

/**
 * 功 能：媒体转码器
 * 
 */
public class MediaTranscoder implements NativeEventListener {

    private static final String TAG = "MediaTranscode";

    /**
     * Event codes matched in onNativeEvent; only these three are forwarded, and any other code is
     * dropped.
     */
    private static final int EVENT_COMPLETE = 0x0501;

    private static final int EVENT_ERROR = 0x0502;

    private static final int EVENT_PROGRESS = 0x0503;

    /**
     * The constructor registers this object with the wrapper, which is how native events reach
     * onNativeEvent.
     */
    private CodecJniWrapper jniWrapper = new CodecJniWrapper();
    private TranscodeListener listener;
    /**
     * Used only to read the source's width, height and flip type; release() sets it to null.
     */
    private NativePreviewRetriever mediaReader;

    public MediaTranscoder() {
        jniWrapper.setNativeEventListener(this);
        mediaReader = new NativePreviewRetriever();

    }

    public void setListener(TranscodeListener listener) {
        this.listener = listener;
    }

    /**
     * The listener and retriever are kept, and each transcode() call creates a fresh task with
     * createTranscodeTask.
     */
    public void stop() {
        Log.d(TAG, "stop");
        jniWrapper.stopTranscode();
        jniWrapper.destroyTranscodeTask();
    }

    /**
     * Drops the listener, so any event arriving afterwards is ignored by onNativeEvent.
     */
    public void release() {
        Log.d(TAG, "release");
        jniWrapper.release();
        listener = null;
        if (mediaReader != null) {
            mediaReader.release();
            mediaReader = null;
        }

    }

    /**
     * 开始转码
     *
     * @param params
     */
    public void transcode(TranscodeParams params) {
        // Missing params or an empty path returns silently, with no listener callback.
        if (params == null || StringUtils.isEmpty(params.srcPath) || StringUtils.isEmpty(params.dstPath)) {
            return;
        }

        // Flip type 8 is passed to native as 12, and every other value goes through unchanged;
        // this mutates the caller's params object.
        if (params.flipType == 8) {
            params.flipType = 12;
        }

        // 初始化
        long startMicrosecond = params.startTimeMs * 1000l;
        // The int millisecond value is multiplied by a long literal, so the result is computed in
        // long: 3,000,000 ms becomes 3,000,000,000 µs, which is beyond int range.
        long endMicrosecond = params.endTimeMs * 1000l;
        Log.d(TAG, "transcode create: " + jniWrapper.createTranscodeTask(params.srcPath, params.dstPath, startMicrosecond,
                endMicrosecond));
        // The source is probed before scaling because the output size depends on its real
        // dimensions and flip type.
        mediaReader.setDataSource(params.srcPath);
        int originWidth = mediaReader.getWidth();
        int originHeight = mediaReader.getHeight();
        int originFlipType = mediaReader.getFlipType();

        // The maximum edge is taken from params.maxSize.
        int[] size = RecorderUtils.scaleSize(new int[]{originWidth, originHeight}, params.maxSize, originFlipType,
                params.cropType);
        // The scaled width and height also serve as the reference frame for watermark and tail
        // logo positions below.
        int expectWidth = size[0];
        int expectHeight = size[1];

        Log.d(TAG, "transcode : originWidth" + originWidth + " originHeight=" + originHeight + "\nexpectWidth=" + expectWidth
                + " expectHeight=" + expectHeight + "\noriginFlipType=" + originFlipType + " expectFlipType=" + params.flipType +
                " cropType=" + params.cropType);
        // 设置水印
        WaterMarkConfig waterMarkConfig = params.watermark;

        if (waterMarkConfig != null && !StringUtils.isEmpty(waterMarkConfig.path)) {
            Log.d(TAG, "transcode watermark: " + waterMarkConfig.toString());
            // Positions are computed against the scaled output size, not the source size.
            jniWrapper.nativeTranscodeAddWaterMark(waterMarkConfig.path, waterMarkConfig.getWaterMarkX(expectWidth),
                    waterMarkConfig.getWaterMarkY(expectHeight));
        }

        // 设置音轨
        if (!StringUtils.isEmpty(params.audioUri)) {
            Log.d(TAG, "transcode  mSwitchAudioUri" + params.audioUri);
            jniWrapper.nativeTranscodeSwitchAudio(params.audioUri, params.audioOffset);
        }

        WaterMarkConfig tailLogo = params.tailLogo;
        if (tailLogo != null && !StringUtils.isEmpty(tailLogo.path)) {
            Log.d(TAG, "transcode  TailLogo" + tailLogo.toString());
            jniWrapper.nativeTranscodeAddWMTail(tailLogo.path, tailLogo.getWaterMarkX(expectWidth), tailLogo.getWaterMarkY
                    (expectHeight));
        }

        // initTask comes after all optional overlays and audio are registered, and before
        // startTranscode.
        Log.d(TAG, "transcode init: " + jniWrapper.initTask(expectWidth, expectHeight, params.bitrate, params.flipType,
                params.frameRate));
        int startResult = jniWrapper.startTranscode();

        // A non-zero start result is reported synchronously through onError, while completion and
        // progress for a successful start arrive later via onNativeEvent.
        if (startResult != 0) {
            listener.onError(startResult);
        }
        Log.d(TAG, "transcode startResult: " + startResult);
    }

    @Override
    public void onNativeEvent(int what, int arg1, int arg2) {
        // Events received while no listener is set are discarded.
        if (listener != null) {
            switch (what) {
                case EVENT_COMPLETE:
                    listener.onComplete();
                    break;
                case EVENT_ERROR:
                    // arg2 carries the error code or progress value for both cases, and arg1 is
                    // not used.
                    listener.onError(arg2);
                    break;
                case EVENT_PROGRESS:
                    listener.onProgress(arg2);
                    break;
                default:
                    break;
            }
        }
    }
}
