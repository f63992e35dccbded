/*
 * Java front end for native short-video transcoding. Each instance owns one CodecJniWrapper,
 * registers itself as the wrapper's event listener, and forwards every call to a native method,
 * returning the native int result unchanged. In this program the caller creates the task for an
 * output path, sets the input and output audio and video formats, starts, delivers frames, and
 * finally stops and releases. Native events are relayed to a ShotTranscodeListener together with
 * this instance's output path, so an owner of several transcoders can tell which one an event
 * belongs to.
 */
package com.dravilix.recorder.core.encode;

import com.dravilix.recorder.codec.jni.CodecJniWrapper;
import com.dravilix.recorder.codec.jni.NativeEventListener;

/**
 * Transcoder for short video,it is a wrapper of JNI.
 */
public class ShotTranscoder implements NativeEventListener {

    public static final String TAG = "SoftCodecJni";

    /**
     * lastOuputPath is the path given to the constructor. The three codes are passed through
     * exactly as native code reports them.
     */
    public interface ShotTranscodeListener {
        void onTranscodeEvent(String lastOuputPath, int eventCode, int subCode, int retCode);
    }

    public static final int 	MODE_NONE                           = 0;
    public static final int 	MODE_FIRST                          = 0x00000001;
    public static final int 	MODE_SECOND                         = 0x00000001;
    public static final int 	MODE_THIRD                          = 0x00000002;
    public static final int 	MODE_FOURTH                         = 0x00000004;
    public static final int 	MODE_FIFTH                          = 0x00000008;
    public static final int 	FLAG_OFF                             = 0x00000000;
    public static final int 	FLAG_ON                              = 0x00000001;
    public static final int 	FLAG_ACTIVE                          = 0x00000001;
    /**
     * Passed by SoftCodecRecorder as the profile of the incoming camera video.
     */
    public static final int     ENCODE_PROFILE_ID                   = 26;

    /**
     * SoftCodecRecorder compares incoming event codes with this value to detect that a transcoder
     * has finished.
     */
    public static final int 	CODE_TRANSCODE_FINISHED              = 0x00000601;//运行结束

    private ShotTranscodeListener listener;
    private String outputPath;
    private CodecJniWrapper jniWrapper;

    /**
     * The listener is registered before setListener can be called, so events arriving earlier are
     * dropped by the null check in onNativeEvent.
     */
    public ShotTranscoder(String outputPath) {
        this.outputPath = outputPath;

        jniWrapper = new CodecJniWrapper();
        jniWrapper.setNativeEventListener(this);
    }

    public String getOutputPath() {
        return this.outputPath;
    }

    public void setListener(ShotTranscodeListener listener) {
        this.listener = listener;
    }

    /**
     * SoftCodecRecorder passes the same path here that it gave the constructor, so events and
     * lookups refer to one file.
     */
    public int createTranscoderTask(String pssFile) {
        return jniWrapper.nativeCreateShotTranscoderTask(pssFile);
    }

    public int startTranscode() {
        return jniWrapper.nativeStartShotTranscode();
    }

    public int stopTranscode() {
        return jniWrapper.nativeStopShotTranscode();
    }

    /**
     * 设置输入视频流相关信息。
     * @param videoWidth 输入视频流宽度（像素）
     * @param videoHeight 输入视频流高度（像素）
     * @param encodeProfiledID 原始编码profile
     */
    public int setShotInVideo(int videoWidth, int videoHeight, int encodeProfiledID) {
        return jniWrapper.nativeSetShotInVideo(videoWidth, videoHeight, encodeProfiledID);
    }

    public int setShotInAudio(int sampleRate, int channelCount, int bitsPerSample) {
        return jniWrapper.nativeSetShotInAudio(sampleRate, channelCount, bitsPerSample);
    }

    /**
     * 设置输出视频相关信息
     * @param videoWidth 输出视频流宽度
     * @param videoHeight 输出视频流高度
     * @param videoFrameRate 视频流帧率
     * @param videoBitRate 视频流码率
     * @param flip 镜像
     * @param encodeProfileID 导出编码方式编号
     */
    public int setShotOutVideo(int videoWidth, int videoHeight, float videoFrameRate,
                               int videoBitRate, int flip, int encodeProfileID) {
        return jniWrapper.nativeSetShotOutVideo(videoWidth, videoHeight, videoFrameRate,
                videoBitRate, flip, encodeProfileID);
    }

    /**
     * 设置输出音频相关信息
     * @param samplesPerSec 音频样本率
     * @param channelCount 音频通道个数
     * @param bitsPerSample 样本id
     */
    public int setShotOutAudio(int samplesPerSec, int channelCount, int bitsPerSample) {
        return jniWrapper.nativeSetShotOutAudio(samplesPerSec, channelCount, bitsPerSample);
    }

    /**
     * The first native argument selects the stream: 0 for video here and 1 for audio below. Audio
     * frames pass 0 as the data type.
     */
    public int deliverVideoFrame(byte[] videoData, int videoDataType, int length, long ptsUs) {
        return jniWrapper.nativeDeliverFrame(0, videoData, videoDataType, length, ptsUs);
    }

    public int deliverAudioFrame(byte[] audioData, int length, long ptsUs) {
        return jniWrapper.nativeDeliverFrame(1, audioData, 0, length, ptsUs);
    }

    public int addWaterMark(String picturePath, int x, int y) {
        return jniWrapper.nativeAddWaterMark2ShotTask(picturePath, x, y);
    }

    /**
     * The listener is detached before the native side is freed, so no event is forwarded during or
     * after teardown.
     */
    public void release() {
        jniWrapper.setNativeEventListener(null);
        jniWrapper.release();
    }

    /**
     * Events are discarded when no ShotTranscodeListener has been set.
     */
    @Override
    public void onNativeEvent(int nativeEventCode, int subCode, int retCode) {
        if (listener != null) {
            listener.onTranscodeEvent(outputPath, nativeEventCode, subCode, retCode);
        }
    }
}
