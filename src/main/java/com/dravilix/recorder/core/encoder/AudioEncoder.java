/*
 * Feeds mono 16-bit microphone audio into an AAC MediaCodec. prepare creates and starts the codec
 * from the configured sample rate and bit rate. startRecording launches a capture thread that
 * reads PCM chunks and, under lock, passes each to feedEncoder and drainEncoder. stopRecording
 * sets stopping, joins the thread, runs a final drainEncoder(true) and calls release. The shared
 * lock and the stopping flag keep the capture thread from feeding the codec once stopping is set.
 * The codec field, flags and the feed, drain, timestamp and release logic come from the base
 * Encoder.
 */
package com.dravilix.recorder.core.encoder;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.dravilix.base.utils.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC encoder fed from the microphone (AudioRecord, 16-bit mono PCM) on its own capture thread.
 */
@TargetApi(18)
public class AudioEncoder extends Encoder {
    private static final String TAG = "MediaAudioEncoder";
    private static final String MIME_TYPE = "audio/mp4a-latm";
    /**
     * One AAC frame holds 1024 samples per channel; at 2 bytes per mono sample, each read is 2048
     * bytes.
     */
    private static final int SAMPLES_PER_FRAME = 1024;

    private int sampleRate = 44100;
    private int bitRate = 64000;
    private Thread captureThread;

    public AudioEncoder(MediaMuxerWrapper muxerWrapper, EncoderListener listener) {
        super(muxerWrapper, listener);
    }

    /**
     * Read in prepare.
     */
    public void configure(int sampleRate, int bitRate) {
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
    }

    @Override
    void prepare() throws IOException {
        Log.i(TAG, "prepare: ");
        // Clears the per-run fields before a new codec is created, so the encoder can be prepared
        // again.
        trackIndex = -1;
        eosSent = false;
        muxerStarted = false;
        // A channel count of 1 matches the mono AudioRecord that capture opens.
        final MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, sampleRate, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
    }

    @Override
    void startRecording() {
        running = true;
        captureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                capture();
            }
        }, "AudioEncoderCapture");
        captureThread.start();
    }

    private void capture() {
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // At least four 2048-byte chunks (8192 bytes), even when the platform minimum is smaller.
        int bufferSize = Math.max(minBufferSize, SAMPLES_PER_FRAME * 2 * 4);
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // Returns without feeding anything; the finally block still releases the AudioRecord.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "AudioRecord not initialized");
                return;
            }
            final ByteBuffer buffer = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME * 2);
            audioRecord.startRecording();
            while (running && !stopping) {
                buffer.clear();
                int read = audioRecord.read(buffer, SAMPLES_PER_FRAME * 2);
                if (read > 0) {
                    // read fills the direct buffer without moving its position, so the position is
                    // set to read and flip makes bytes 0..read readable.
                    buffer.position(read);
                    buffer.flip();
                    synchronized (lock) {
                        // Checked again under the lock. stopRecording sets stopping under the same
                        // lock, so no chunk is fed once stopping has been set.
                        if (!stopping && mediaCodec != null) {
                            feedEncoder(buffer, read, getPtsUs());
                            drainEncoder(false);
                        }
                    }
                }
            }
            audioRecord.stop();
        } catch (Throwable e) {
            Log.e(TAG, "capture:", e);
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
    }

    @Override
    void stopRecording() {
        synchronized (lock) {
            // A second stop, or a stop before startRecording, returns at once.
            if (!running || stopping) {
                return;
            }
            stopping = true;
        }
        if (captureThread != null) {
            try {
                // Waits at most 1 s for capture to end; the final drain and release go ahead
                // either way.
                captureThread.join(1000);
            } catch (InterruptedException e) {
                Log.w(TAG, "stopRecording interrupted");
            }
            captureThread = null;
        }
        synchronized (lock) {
            try {
                // An exception here is only logged, so release still runs.
                drainEncoder(true);
            } catch (Throwable t) {
                Log.e(TAG, "stopRecording:", t);
            }
        }
        release();
    }
}
