package com.dravilix.recorder.core.encoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGLContext;

import com.dravilix.base.utils.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One MP4 file written by MediaMuxer from the tracks of its encoders (video and audio). The muxer
 * starts once every encoder has added its track and stops when the last one has stopped.
 */
@TargetApi(18)
public class MediaMuxerWrapper {
    private static final String TAG = "MediaMuxerWrapper";

    private final String outputPath;
    private final MediaMuxer mediaMuxer;
    private final List<Encoder> encoders = new ArrayList<Encoder>();
    private VideoEncoder videoEncoder;
    private int startedCount = 0;
    private boolean started = false;
    private volatile boolean recording = false;

    public MediaMuxerWrapper(String outputPath) throws IOException {
        this.outputPath = outputPath;
        mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public String getOutputPath() {
        return outputPath;
    }

    void addEncoder(Encoder encoder) {
        encoders.add(encoder);
        if (encoder instanceof VideoEncoder) {
            videoEncoder = (VideoEncoder) encoder;
        }
    }

    /**
     * Prepares every encoder; each reports onPrepared to its listener.
     */
    public void prepare() {
        for (Encoder encoder : encoders) {
            encoder.requestPrepare();
        }
    }

    /**
     * Starts the encoders (the encoders' "stop" message starts them recording).
     */
    public void startMuxing() {
        recording = true;
        for (Encoder encoder : encoders) {
            encoder.requestStop();
        }
    }

    /**
     * Ends the recording: each encoder drains to end of stream, stops the muxer and reports
     * onStopped.
     */
    public void stopRecording() {
        recording = false;
        for (Encoder encoder : encoders) {
            encoder.requestRelease();
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public void onEglContextReady(EGLContext context, int textureId) {
        if (videoEncoder != null) {
            videoEncoder.requestSetTextureId(context, textureId);
        }
    }

    public void onTexMatrixUpdated(float[] texMatrix) {
        if (videoEncoder != null && recording) {
            videoEncoder.requestFrame(texMatrix);
        }
    }

    synchronized int addTrack(MediaFormat format) {
        if (started) {
            throw new IllegalStateException("muxer already started");
        }
        int track = mediaMuxer.addTrack(format);
        Log.i(TAG, "addTrack: track=" + track + " format=" + format);
        return track;
    }

    /**
     * Called by each encoder once its track is added; the muxer starts with the last one.
     */
    synchronized boolean start() {
        startedCount++;
        if (startedCount == encoders.size()) {
            mediaMuxer.start();
            started = true;
            notifyAll();
            Log.i(TAG, "muxer started");
        }
        return started;
    }

    synchronized boolean isStarted() {
        return started;
    }

    /**
     * Called by each encoder when it is done; the last one stops and releases the muxer.
     */
    synchronized void stop() {
        startedCount--;
        if (startedCount <= 0 && started) {
            mediaMuxer.stop();
            mediaMuxer.release();
            started = false;
            Log.i(TAG, "muxer stopped");
        }
    }

    synchronized void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (started) {
            mediaMuxer.writeSampleData(trackIndex, data, info);
        }
    }
}
