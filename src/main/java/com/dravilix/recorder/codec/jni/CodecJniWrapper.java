/*
 * Loads the native library when the class is initialized and ties one native session to each
 * instance. The constructor calls nativeSetup, release calls nativeRelease, and mNativeContext
 * carries the handle between native calls. The transcode calls are private natives behind public
 * methods that return the native int codes unchanged. Preview, shot, watermark and audio calls are
 * public natives used directly. Native code calls back into postEventFromNative, which forwards
 * each event to the current listener.
 */
package com.dravilix.recorder.codec.jni;

import com.dravilix.base.utils.Log;

/**
 * Bridge to the native codec library: one instance holds one native session (preview, transcode
 * or shot transcode task); native code reports events through postEventFromNative.
 */
public class CodecJniWrapper {

    private static final String TAG = "CodecJniWrapper";

    private static final String CODEC_LIB_NAME = "recordercodec";

    static {
        // Runs before any native method of the class can be called. If the library cannot be
        // found, UnsatisfiedLinkError is thrown here.
        System.loadLibrary(CODEC_LIB_NAME);
    }

    /**
     * Native session handle, set and read by the native side.
     */
    private long mNativeContext;

    /**
     * Volatile because postEventFromNative may read it on a native thread while
     * setNativeEventListener writes it on another.
     */
    private volatile NativeEventListener listener;

    public CodecJniWrapper() {
        nativeSetup();
    }

    public void setNativeEventListener(NativeEventListener listener) {
        this.listener = listener;
    }

    public void release() {
        nativeRelease();
    }

    /**
     * Returns the native result code unchanged; the same holds for the other transcode wrappers
     * below.
     */
    public int createTranscodeTask(String srcPath, String dstPath, long startUs, long endUs) {
        return nativeCreateTranscodeTask(srcPath, dstPath, startUs, endUs);
    }

    public int initTask(int width, int height, int bitrate, int flipType, int frameRate) {
        return nativeInitTranscodeTask(width, height, bitrate, flipType, frameRate);
    }

    public int startTranscode() {
        return nativeStartTranscode();
    }

    public int stopTranscode() {
        return nativeStopTranscode();
    }

    public int destroyTranscodeTask() {
        return nativeDestroyTranscodeTask();
    }

    /**
     * Called by the native side, possibly from its own thread.
     */
    private void postEventFromNative(int eventCode, int subCode, int retCode) {
        Log.d(TAG, "postEventFromNative what=" + eventCode + " arg1=" + subCode + " arg2=" + retCode);
        // Read once into a local, so a concurrent setNativeEventListener(null) cannot clear it
        // between the check and the call.
        NativeEventListener l = listener;
        if (l != null) {
            l.onNativeEvent(eventCode, subCode, retCode);
        }
    }

    private native void nativeSetup();

    private native void nativeRelease();

    // preview
    public native int nativeStartPreview(String url);

    public native int nativeStopPreview();

    public native double nativeGetPreviewDuration();

    public native double nativeGetPreviewFrameRate();

    public native int nativeGetPreviewWidth();

    public native int nativeGetPreviewHeight();

    public native int nativeGetPreviewFlipType();

    public native int nativeSetPreviewImg(double pos, int flipType, int clipType);

    public native int nativeGetPreviewImgData(byte[] outData, int maxSize);

    // transcode
    private native int nativeCreateTranscodeTask(String srcPath, String dstPath, long startUs, long endUs);

    private native int nativeInitTranscodeTask(int width, int height, int bitrate, int flipType, int frameRate);

    private native int nativeStartTranscode();

    private native int nativeStopTranscode();

    private native int nativeDestroyTranscodeTask();

    public native int nativeTranscodeAddWaterMark(String path, int x, int y);

    public native int nativeTranscodeSwitchAudio(String audioUri, int offset);

    public native int nativeTranscodeAddWMTail(String path, int x, int y);

    // shot transcode (soft codec recording)
    public native int nativeCreateShotTranscoderTask(String outputPath);

    public native int nativeStartShotTranscode();

    public native int nativeStopShotTranscode();

    public native int nativeSetShotInVideo(int width, int height, int encodeProfileId);

    public native int nativeSetShotInAudio(int sampleRate, int channelCount, int bitsPerSample);

    public native int nativeSetShotOutVideo(int width, int height, float frameRate, int bitRate, int flip,
                                            int encodeProfileId);

    public native int nativeSetShotOutAudio(int sampleRate, int channelCount, int bitsPerSample);

    public native int nativeDeliverFrame(int streamIndex, byte[] data, int dataType, int length, long ptsUs);

    public native int nativeAddWaterMark2ShotTask(String path, int x, int y);

    // concat
    public static native boolean nativeCreateConcatTask(String concatPaths, String targetPath);
}
