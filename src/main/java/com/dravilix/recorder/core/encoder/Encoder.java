/*
 * Base for MediaCodec encoders that run on their own HandlerThread and write into a shared
 * MediaMuxerWrapper. The constructor registers with the muxer, starts the thread and binds a
 * Handler, so each request method only posts a message that handleMessage runs in order on that
 * thread. MSG_PREPARE calls the subclass prepare, notifies the listener and marks the encoder
 * prepared; MSG_STOP then calls startRecording; MSG_RELEASE calls stopRecording, notifies the
 * listener and quits the looper. feedEncoder pushes input buffers while running, and drainEncoder
 * moves encoded output into the muxer, adding the track on the first format change.
 */
package com.dravilix.recorder.core.encoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dravilix.base.utils.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/** MediaCodec 视频 音频实现逻辑 */
@TargetApi(18)
public abstract class Encoder extends HandlerThread implements Handler.Callback {
    private static final String TAG = "MediaEncoder";
    private static final boolean DEBUG = true;

    /**
     * Both callbacks are called from handleMessage; an exception thrown by either is logged and
     * swallowed, so it cannot abort the prepare or release step.
     */
    public static interface EncoderListener {
        /**
         * 编码器初始化完成后,在编码线程中回调
         *
         * @param encoder 已初始化的编码器
         */
        public void onPrepared(final Encoder encoder);
        /**
         * 编码器停止后,在编码线程中回调
         */
        public void onStopped(final Encoder encoder);
    }

    /**
     * Created by the subclass prepare; release flushes, stops, releases and nulls it.
     */
    protected android.media.MediaCodec mediaCodec;
    /**
     * In microseconds, so each dequeue call blocks for at most 10 ms.
     */
    protected static final int TIMEOUT_US = 10000;
    // MediaCodec编码时的输出缓冲区
    protected android.media.MediaCodec.BufferInfo bufferInfo;

    /**
     * Set once end of stream has been signalled; the subclass prepare resets it to false.
     */
    protected boolean eosSent;
    private final EncoderListener listener;
    /**
     * Track id returned by muxer.addTrack on the first format change and passed to every
     * writeSampleData call.
     */
    protected int trackIndex;
    /**
     * Both the input wait in feedEncoder and the drain loop exit as soon as this is false; release
     * clears it, and so does the drain loop when it sees end of stream.
     */
    protected volatile boolean running;
    protected volatile boolean stopping;

    private Handler handler;
    /**
     * Guards prepared and the MSG_STOP check; subclasses also hold it while changing GL state or
     * stopping.
     */
    protected final Object lock = new Object();
    private volatile boolean prepared = false;

    /**
     * Timestamp of the last sample written to the muxer; getPtsUs never returns less than this.
     */
    private long lastPtsUs = 0;

    /**
     * Held weakly, so every use fetches it and checks for null first.
     */
    protected final WeakReference<MediaMuxerWrapper> muxerRef;

    /**
     * True once this encoder's track is added and the muxer is running; a second format change
     * then throws, and release stops the muxer only when this is set.
     */
    protected boolean muxerStarted;
    protected static final int MSG_PREPARE = 1;
    protected static final int MSG_STOP = 2;
    protected static final int MSG_SET_TEXTURE = 3;
    protected static final int MSG_FRAME = 4;
    protected static final int MSG_RELEASE = 5;

    /**
     * 构造MediaCodec的工作线程
     * @param muxer Muxer合成器
     * @param listener 编码器初始化/停止回调
     */
    public Encoder(final MediaMuxerWrapper muxer, final EncoderListener listener) {
        super("MediaEncoder Thread.");
        // Both checks come before addEncoder, so a rejected encoder is never registered with the
        // muxer.
        if (listener==null) throw new NullPointerException("MediaEncoderListener is null");
        if (muxer == null) throw new NullPointerException("MediaMuxerWrapper is null");
        muxerRef = new WeakReference<MediaMuxerWrapper>(muxer);
        muxer.addEncoder(this);
        this.listener = listener;

        // start must come before getLooper, which waits until the new thread has created its
        // looper.
        start();	// 启动工作线程

        handler = new Handler(getLooper(), this);
        prepared = false;
    }

    // ----------------------------------------------------------------------------
    /** 请求初始化编码器 */
    void requestPrepare() {
        handler.sendEmptyMessage(MSG_PREPARE);
    }

    /**
     * 请求开始录制,会等待编码器初始化完成
     */
    void requestStop() {
        // Posts MSG_STOP; handleMessage answers it with startRecording, not stopRecording.
        handler.sendEmptyMessage(MSG_STOP);
    }

    /** 停止录制并结束工作线程 */
    void requestRelease() {
        // MSG_RELEASE runs stopRecording, then onStopped, then ends the looper.
        handler.sendEmptyMessage(MSG_RELEASE);
    }

    /**
     * 设置用于编码的纹理
     *
     * @param shared_context 共享的EGL Context
     * @param tex_id 纹理id
     */
    void requestSetTextureId(final EGLContext shared_context, final int tex_id) {
        // The texture id travels in arg1 and the EGL context in obj; arg2 is not read.
        handler.sendMessage(handler.obtainMessage(MSG_SET_TEXTURE, tex_id, -1, shared_context));
    }

    /**
     * frame of Surface
     * @param tex_matrix 纹理变换矩阵
     */
    void requestFrame(final float[] tex_matrix) {
        // The array is not copied here; it is read only when the encoder thread handles the
        // message.
        handler.sendMessage(handler.obtainMessage(MSG_FRAME, tex_matrix));
    }

    /**
     * 得到生成的文件的路径
     */
    public String getOutputPath() {
        final MediaMuxerWrapper muxer = muxerRef.get();
        // Returns null once the muxer has been garbage collected.
        return muxer != null ? muxer.getOutputPath() : null;
    }

    // ----------------------------------------------------------------------------
    @Override
    public boolean handleMessage(final Message msg) {
        // An exception from any case is logged and swallowed, and true is always returned, so the
        // looper keeps running until MSG_RELEASE quits it.
        try {

            switch (msg.what) {
                case MSG_PREPARE:
                    // bufferInfo must exist before prepare and drainEncoder use it; release sets
                    // it back to null.
                    bufferInfo = new android.media.MediaCodec.BufferInfo();
                    prepare();	// 初始化编码器
                    if (listener!=null)
                        try {
                            listener.onPrepared(this);
                        } catch (final Exception e) {
                            Log.e(TAG, "prepare:", e);
                        }
                    // Reached only if prepare did not throw; a throw leaves prepared false, and
                    // later MSG_STOP messages are then dropped because no MSG_PREPARE is pending.
                    synchronized (lock) {
                        prepared = true;
                        lock.notifyAll();
                    }
                    break;

                case MSG_STOP:
                    // Runs only once MSG_PREPARE has marked the encoder prepared, then turns
                    // recording on. Re-queued behind a pending MSG_PREPARE, else skipped.
                    synchronized (lock) {
                        if (!prepared) {
                            if (handler.hasMessages(MSG_PREPARE)) handler.sendEmptyMessage(MSG_STOP);
                            break;
                        }
                    }
                    startRecording();
                    break;

                case MSG_SET_TEXTURE:
                    onSetTextureId((EGLContext)msg.obj, msg.arg1);
                    break;

                case MSG_FRAME:
                    onFrameAvailable((float[])msg.obj);
                    break;

                case MSG_RELEASE:	// request stop recording
                    // stopRecording drains and releases first, so onStopped sees a finished
                    // encoder; quit then ends the thread, and later messages are not handled.
                    stopRecording();
                    if (listener!=null)
                        try {
                            listener.onStopped(this);
                        } catch (final Exception e) {
                            Log.e(TAG, "stopped:", e);
                        }
                    getLooper().quit();
                    break;

            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return true;
    }

    /**
     * 初始化编码器
     *
     * @throws IOException
     */
    abstract void prepare() throws IOException;

    /**
     * for video
     * @param shared_context 共享的EGL Context
     * @param tex_id 纹理id
     */
    void onSetTextureId(final EGLContext shared_context, final int tex_id) { }

    /**
     * for video
     * @param tex_matrix 纹理变换矩阵
     */
    void onFrameAvailable(final float[] tex_matrix) { }

    /** 开始转码 */
    abstract void startRecording();

    /**
     * 停止录制
     */
    abstract void stopRecording();

    /** 释放编码器 */
    protected void release() {
        Log.d(TAG, "release mMuxerStarted :" + muxerStarted);
        // Clearing running first makes any feed or drain loop on this encoder exit.
        running = false;
        if (mediaCodec != null) {
            try {
                // All four steps share one try, so if flush or stop throws the rest are skipped
                // and mediaCodec stays non-null.
                mediaCodec.flush();
                mediaCodec.stop();
                mediaCodec.release();
                mediaCodec = null;
            } catch (final Throwable e) {
                Log.e(TAG, "failed releasing MediaCodec", e);
            }
        }
        // Only an encoder that got the muxer started asks it to stop.
        if (muxerStarted) {
            final MediaMuxerWrapper muxer = muxerRef != null ? muxerRef.get() : null;
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (final Throwable e) {
                    Log.e(TAG, "failed stopping muxer", e);
                }
            }
        }
        bufferInfo = null;
    }

    /**
     * 向编码器输入数据,length<=0时发送结束标记
     *
     * @param inputBuffer 输入数据,可为null
     * @param length 数据长度
     * @param presentationTimeUs 时间戳
     */
    protected void feedEncoder(ByteBuffer inputBuffer, int length, long presentationTimeUs) {
        if (!running) {
            return;
        }
        // Indices returned by dequeueInputBuffer index into this array.
        final ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
        int inputBufferIndex;
        // 等待可用的输入缓冲区,录制停止时退出
        do {
            // Each dequeue waits up to TIMEOUT_US; a negative index means no buffer is free yet,
            // so it retries until one frees or running clears.
            if (!running) {
                return;
            }
            inputBufferIndex = mediaCodec.dequeueInputBuffer(TIMEOUT_US);
        } while (inputBufferIndex < 0);
        final ByteBuffer inputBufferNew = inputBuffers[inputBufferIndex];
        inputBufferNew.clear();
        // With a null buffer nothing is copied, and only length decides what is queued.
        if (inputBuffer != null) {
            inputBufferNew.put(inputBuffer);
        }

        // A length of 0 or less queues an empty buffer flagged end of stream, as sendEndOfStream
        // does with null and 0.
        if (length <= 0) {
            // send EOS
            eosSent = true;
            Log.i(TAG, "send BUFFER_FLAG_END_OF_STREAM");
            mediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, presentationTimeUs, android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            mediaCodec.queueInputBuffer(inputBufferIndex, 0, length, presentationTimeUs, 0);
        }
    }

    /**
     * 向编码器发送结束标记
     */
    protected void sendEndOfStream() {
        if (DEBUG) Log.d(TAG, "sending EOS to encoder");
        // getPtsUs keeps the EOS timestamp from falling before the last written sample.
        feedEncoder(null, 0, getPtsUs());
    }

    /**
     * 将编码器的输出写入合成器
     *
     * isEOS为true时先发送结束标记,并循环读取直到转码结束
     */
    public void drainEncoder(final boolean isEOS) {
        if (DEBUG) Log.d(TAG, "drainEncoder(" + isEOS + ")");
        if (isEOS) {
            sendEndOfStream();
        }

        // Nothing is drained when the muxer is gone; the method only logs a warning.
        final MediaMuxerWrapper muxer = muxerRef.get();
        if (muxer != null) {
            ByteBuffer[] encoderOutputBuffers = mediaCodec.getOutputBuffers();	// 获得编码时的输出缓冲区
            // Without EOS the loop leaves on the first timeout; with EOS it keeps polling until
            // the end flag arrives or running clears.
            while (running) {
                final int encoderStatus = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);	// 取出已编码的输出缓冲区
                if (encoderStatus == android.media.MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (!isEOS) break;	// out of while
                    if (DEBUG) Log.d(TAG, "no output available, spinning to await EOS");
                } else if (encoderStatus == android.media.MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {// 输出缓冲区发生变化
                    encoderOutputBuffers = mediaCodec.getOutputBuffers();// 重新获取一次输出缓冲区
                } else if (encoderStatus == android.media.MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {// MediaCodec编码格式改变时，MediaMuxer后开始合成
                    // should happen before receiving buffers, and should only happen once
                    if (muxerStarted) {
                        throw new RuntimeException("format changed twice");
                    }
                    final MediaFormat newFormat = mediaCodec.getOutputFormat();
                    Log.d(TAG, "encoder output format changed: " + newFormat);

                    // 通知合成线程有一路新的媒体数据写入
                    trackIndex = muxer.addTrack(newFormat);

                    // 合成器未启动时,等待其启动
                    if (!muxer.start()) {
                        // When start returns false, polls isStarted under the muxer's monitor
                        // every 100 ms, returning early if running clears.
                        synchronized (muxer) {
                            while (!muxer.isStarted()) {
                                if (!running) {
                                    return;
                                }
                                try {
                                    muxer.wait(100);
                                } catch (final InterruptedException e) {
                                    // ignore
                                }
                            }
                        }
                    }

                    muxerStarted = true;
                } else if (encoderStatus < 0) {
                    Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
                } else {
                    final ByteBuffer encodeData = encoderOutputBuffers[encoderStatus];	// 获得编码后的媒体数据
                    if (encodeData == null) {
                        throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                    }
                    // Codec config data is not written as a sample; zeroing size skips the write,
                    // but the buffer is still released below.
                    if ((bufferInfo.flags & android.media.MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        if (DEBUG) Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                        bufferInfo.size = 0;
                    }

                    if (bufferInfo.size != 0) {
                        if (!muxerStarted) {
                            throw new RuntimeException("muxer hasn't started");
                        }

                        // write encoded data to muxer
                        // 移动当前读写指针
                        encodeData.position(bufferInfo.offset);
                        encodeData.limit(bufferInfo.offset + bufferInfo.size);

                        // 合成并写入文件
                        muxer.writeSampleData(trackIndex, encodeData, bufferInfo);
                        lastPtsUs = bufferInfo.presentationTimeUs;
                        if (DEBUG) Log.d(TAG, "sent " + bufferInfo.size + " bytes to muxer, ts=" + bufferInfo.presentationTimeUs);
                    }

                    // 将之前获得的编码缓存空间归还给MediaCodec
                    mediaCodec.releaseOutputBuffer(encoderStatus, false);

                    // 遇到合成结束标记,return
                    if ((bufferInfo.flags & android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // An end flag met while not draining for EOS leaves the loop but keeps
                        // running true.
                        if (!isEOS) {
                            Log.w(TAG, "reached end of stream unexpectedly");
                            break;      // out of while
                        } else {
                            if (DEBUG) Log.d(TAG, "end of stream reached");
                        }
                        running = false;
                        break;      // out of while
                    }
                }
            }
        } else {
            Log.w(TAG, "muxer is unexpectedly null");
        }
    }

    /**
     * Takes monotonic time in microseconds and raises it to lastPtsUs when smaller, so timestamps
     * never go backwards; e.g. now 900 and last 1000 gives 1000.
     */
    protected long getPtsUs() {
        long result = System.nanoTime() / 1000L;
        if (result < lastPtsUs)
            result += (lastPtsUs - result);
        return result;
    }

}
