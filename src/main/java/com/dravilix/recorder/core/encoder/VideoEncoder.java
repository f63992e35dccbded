/*
 * Encodes OpenGL textures to H.264 ("video/avc") through a MediaCodec input surface. prepare picks
 * the first AVC encoder, configures size, rates and a one-second key-frame interval, and creates
 * the input surface. onSetTextureId builds an EGL core sharing the caller's context and a renderer
 * onto that surface. Each frame first drains pending output, then draws the texture with its
 * matrix, stamps it and swaps it into the codec. stopRecording drains to end of stream under lock,
 * and release then frees codec, muxer, GL objects and surface.
 */
package com.dravilix.recorder.core.encoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.view.Surface;

import com.dravilix.base.utils.Log;
import com.dravilix.recorder.gles.EglCore;
import com.dravilix.recorder.gles.GlRenderer;
import com.dravilix.recorder.gles.TextureDrawer;

import java.io.IOException;

/**
 * 视频编码器
 *
 * 特别注意{@link MediaCodec#createInputSurface()}只能用于API 18以上的版本
 *
 */
@TargetApi(18)
public class VideoEncoder extends Encoder {
    private static final boolean VERBOSE = true;
    private static final String TAG = "MediaVideoEncoder";
    private static final String MIME_TYPE = "video/avc";
    //可识别的颜色格式:Surface输入
    protected static int[] recognizedColorFormats = new int[] {
            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
    };

    /**
     * Requested frame size; the TextureDrawer is always sized with these, even when the codec
     * frame is square.
     */
    private final int width, height;
    /**
     * When set, the codec frame is min(width, height) on both sides, e.g. 720x1280 becomes
     * 720x720.
     */
    private final boolean square;
    /**
     * Both rates must be set through setRates before prepare runs; otherwise 0 goes into the
     * format.
     */
    private int frameRate;
    private int bitRate;

    /**
     * Texture drawn on every frame; each MSG_SET_TEXTURE replaces it.
     */
    private volatile int textureId;		// 图像处理结束glTexture id
    private Surface inputSurface;
    private GlRenderer glRenderer;
    private EglCore eglCore;
    private TextureDrawer textureDrawer;

    public VideoEncoder(MediaMuxerWrapper muxerWrapper, EncoderListener listener, final int width, final int height, final boolean backgroundBeauty) {
        super(muxerWrapper, listener);
        Log.i(TAG, "MediaVideoEncoder, width:" + width + ", height:" + height);
        this.width = width;
        this.height = height;
        square =  backgroundBeauty;
    }

    public void setRates(int frameRate, int bitRate) {
        this.frameRate = frameRate;
        this.bitRate = bitRate;
    }

    @Override
    void prepare() throws IOException {
        Log.i(TAG, "prepare: ");
        // Resets per-session state before a new codec is built.
        trackIndex = -1;
        eosSent = false;
        muxerStarted = false;

        final MediaCodecInfo videoCodecInfo = selectVideoCodec(MIME_TYPE);
        // With no AVC encoder it returns and mediaCodec stays null, yet MSG_PREPARE still marks
        // the encoder prepared.
        if (videoCodecInfo == null) {
            Log.e(TAG, "Unable to find an appropriate codec for " + MIME_TYPE);
            return;
        }
        Log.i(TAG, "selected codec: " + videoCodecInfo.getName());

        final MediaFormat format; 
        if( square ){
            int bg_square = Math.min(width, height);
            format= MediaFormat.createVideoFormat(MIME_TYPE, bg_square, bg_square);
        }else{
            format= MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        }
        // selectColorFormat yields COLOR_FormatSurface when the codec lists it, else 0.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                videoCodecInfo == null ? MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface : selectColorFormat(videoCodecInfo, MIME_TYPE));
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);//关键帧间隔1秒
        if (VERBOSE) Log.i(TAG, "format: " + format);
        // MediaCodec requires this order: configure, then createInputSurface, then start.
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mediaCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        inputSurface = mediaCodec.createInputSurface();// 注意API-18才开始支持

        mediaCodec.start();
    }

    @Override
    void onSetTextureId(final EGLContext shared_context, final int tex_id) {
        synchronized (lock) {
            textureId = tex_id;
            Log.i(TAG, "doSetTextureId textureId:" + tex_id);
            // The first call creates the EGL core and a renderer on the input surface; later calls
            // free the old drawer and core and rebind the same renderer to a new core sharing the
            // new context.
            if (glRenderer == null) {
                eglCore = new EglCore(shared_context, 1);
                glRenderer = new GlRenderer(eglCore, inputSurface, true);
            } else {
                //释放旧的EGL环境后重新创建
                glRenderer.releaseEglSurface();
                textureDrawer.release(false);
                eglCore.release();
                eglCore = null;

                eglCore = new EglCore(shared_context, 1);
                glRenderer.recreate(eglCore);
            }
            Log.i(TAG, "[" + glRenderer.getWidth() + "X" + glRenderer.getHeight() + "]");
            //将图像处理的EGL Context和本地编码的MediaCodec的EGL Context连接
            glRenderer.makeCurrent();
            // Built after makeCurrent, so it is created while the new context is current.
            textureDrawer = new TextureDrawer();
            textureDrawer.setSize(width, height);

        }
    }

    @Override
    void onFrameAvailable(final float[] tex_matrix) {
        // Any failure is logged and only that frame is lost; the thread keeps going.
        try {
            // Frames that arrive before the first texture is set are dropped.
            if (glRenderer != null) {
                //将图像处理的EGL Context和本地编码的MediaCodec的EGL Context连接
                glRenderer.makeCurrent();
                // Draining first hands finished output to the muxer before this frame is
                // submitted; with isEOS false it returns on the first timeout, and it does nothing
                // before startRecording sets running.
                drainEncoder(false);
                textureDrawer.draw(textureId, tex_matrix);
                // 设置当前帧的时间戳
                glRenderer.setPresentationTime(System.nanoTime());
                // 提交到编码器的Surface
                glRenderer.swapBuffers();
            }
        } catch (final Throwable e) {
            Log.e(TAG,"doFrameavailable:",e);
        }
    }

    @Override
    void startRecording() {
        // Only enables the drain loop; frames still reach the surface through onFrameAvailable.
        running = true;
    }

    @Override
    void stopRecording() {
        synchronized (lock) {
            // stopping makes any repeat call return early; running false does too, e.g. when
            // recording never started.
            if (!running || stopping) {
                return;
            }
            Log.i(TAG, "doStopRecord");
            stopping = true;
            try {
                drainEncoder(true);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // Runs outside the lock and even when the drain threw, since the catch is inside.
        release();
    }

    @Override
    protected void sendEndOfStream() {
        Log.d(TAG, "sending EOS to encoder");
        mediaCodec.signalEndOfInputStream();
        eosSent = true;
    }

    @Override
    protected void release() {
        Log.i(TAG, "release:");
        super.release();
        Log.i(TAG, "release opengl.");
        if (glRenderer != null) {
            glRenderer.release();
            glRenderer =  null;
        }
        if (textureDrawer != null) {
            textureDrawer.release(false);
            textureDrawer = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }

    /**
     * select the first codec that match a specific MIME type
     *
     * @param mimeType MIME类型
     * @return 匹配的编码器,没有时返回null
     */
    protected final static MediaCodecInfo selectVideoCodec(final String mimeType) {
        if (VERBOSE) Log.v(TAG, "selectVideoCodec:");

        // get the list of available codecs
        final int numCodecs = MediaCodecList.getCodecCount();
        // Walks codecs in list order and returns the first encoder declaring the MIME type,
        // compared without case.
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {	// skip decoder
                continue;
            }
            // select first codec that match a specific MIME type
            final String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    if (VERBOSE) Log.i(TAG, "codec:" + codecInfo.getName() + ",MIME=" + types[j]);
                    return codecInfo;
                }
            }
        }
        return null;
    }

    /**
     * select color format available on specific codec and we can use.
     *
     * @return 0 if no colorFormat is matched
     */
    protected final static int selectColorFormat(final MediaCodecInfo codecInfo, final String mimeType) {
        if (VERBOSE) Log.i(TAG, "selectColorFormat: ");
        int result = 0;
        final MediaCodecInfo.CodecCapabilities caps;
        try {
            // Priority is raised only around getCapabilitiesForType and restored in finally, even
            // if the lookup throws.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            caps = codecInfo.getCapabilitiesForType(mimeType);
        } finally {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        }
        int colorFormat;
        // Takes the first listed format that isRecognizedFormat accepts.
        for (int i = 0; i < caps.colorFormats.length; i++) {
            colorFormat = caps.colorFormats[i];
            if (isRecognizedFormat(colorFormat)) {
                if (result == 0)
                    result = colorFormat;
                break;
            }
        }
        if (result == 0)
            Log.e(TAG, "couldn't find a good color format for " + codecInfo.getName() + " / " + mimeType);
        return result;
    }

    /**
     * color formats that we can use in this class
     *
     * @param colorFormat 颜色格式
     * @return 是否为可识别的颜色格式
     */
    private final static boolean isRecognizedFormat(final int colorFormat) {
        if (VERBOSE) Log.i(TAG, "isRecognizedViewoFormat:colorFormat=" + colorFormat);
        // A null table counts as empty, so every format is rejected.
        final int n = recognizedColorFormats != null ? recognizedColorFormats.length : 0;
        for (int i = 0; i < n; i++) {
            if (recognizedColorFormats[i] == colorFormat) {
                return true;
            }
        }
        return false;
    }

}
