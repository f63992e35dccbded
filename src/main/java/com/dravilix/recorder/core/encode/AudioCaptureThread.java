/*
 * Records 16-bit PCM from the default audio source on a dedicated thread and passes each filled
 * buffer to a listener until the thread is interrupted or a read throws. run() sizes the buffer
 * from the platform minimum, creates the AudioRecord, polls up to five times for initialization,
 * starts recording, then loops on blocking reads, and on exit stops and releases the recorder. The
 * sample rate and channel config are read once inside run(), so their setters must be called
 * before start().
 */
package com.dravilix.recorder.core.encode;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.dravilix.base.utils.Log;

/**
 * Capture audio data as byte[] from microphone.
 */
public class AudioCaptureThread extends Thread {

    public static final String TAG = "AudioRecorder";

    /**
     * Granularity for rounding the capture buffer up when the platform minimum exceeds the default
     * size.
     */
    public static final int BLOCK_SIZE = 2048;

    public static final int MIN_FRAME_RATE = 25;

    /**
     * Callbacks run on the capture thread. onAudioData receives the same reused array every time,
     * and only its first size bytes are valid.
     */
    public interface AudioCaptureListener {
        void onAudioData(byte[] buffer, int size);
        void onRecordError();
    }

    private AudioRecord audioRecord = null;
    private AudioCaptureListener listener;
    private int sampleRate = 44100;
    private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;

    public AudioCaptureThread(AudioCaptureListener audioCaptureListener) {
        listener = audioCaptureListener;
    }

    public void setChannelConfig(int channelConfig) {
        this.channelConfig = channelConfig;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Override
    public void run() {
        int size;
        boolean errorOccur = false;
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        Log.d(TAG, " audio thread start!!");

        // getMinBufferSize reports an unsupported rate/channel/encoding combination as a negative
        // error code, which is why the next check treats negatives as failure.
        int mMinBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                channelConfig, AudioFormat.ENCODING_PCM_16BIT);

        if (mMinBufferSize < 0) {
            if (listener != null) {
                listener.onRecordError();
            }
            return;
        }

        // Default capture size in bytes, equal to 25 blocks of 2048.
        int targetSize = 51200;

        if (targetSize < mMinBufferSize) {
            // Rounds the minimum up to the next whole block and doubles it. For example, a minimum
            // of 60000 gives (29 + 1) * 2048 * 2 = 122880 bytes.
            targetSize = (mMinBufferSize / BLOCK_SIZE + 1) * BLOCK_SIZE * 2;
        }

        Log.d(TAG, " audio thread mMinBufferSize=" + mMinBufferSize);

        // An interrupt that arrives during setup skips creating the native recorder entirely.
        if (isInterrupted()) {
            return;
        }
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRate,
                channelConfig, AudioFormat.ENCODING_PCM_16BIT, targetSize);

        // Waits at most five 100 ms naps, about half a second, for the recorder to become
        // initialized.
        int checkState = 5;
        while (audioRecord.getState() != AudioRecord.STATE_INITIALIZED
                && !isInterrupted() && checkState > 0) {
            Log.d(TAG, " audio thread ==== mAudioRecord.getState() =" + audioRecord.getState());
            try {
                sleep(100L);
                checkState--;
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag cleared by sleep so that the loop condition and the
                // later isInterrupted checks see it.
                Thread.currentThread().interrupt();
            }
        }

        // recorder failed to initialize
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            errorOccur = true;
        }

        Log.d(TAG, " audio thread mAudioRecord.getState() =" + audioRecord.getState());
        if (!isInterrupted()) {
            try{
                audioRecord.startRecording();
            }catch (IllegalStateException e){
                e.printStackTrace();
                if (listener != null) {
                    listener.onRecordError();
                }
                errorOccur = true;
            }
        }

        byte[] bufferFrame = new byte[targetSize];
        try {
            while (!isInterrupted() && !errorOccur) {
                // Blocks until data is available. A zero or negative result is an error code, so
                // it is skipped and the loop keeps reading.
                size = audioRecord.read(bufferFrame, 0, targetSize);
                if (size > 0 && listener != null) {
                    listener.onAudioData(bufferFrame, size);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            if (listener != null) {
                listener.onRecordError();
            }
            errorOccur = true;
        }

        Log.d(TAG, " audio thread stop!! isErrorOccur =" + errorOccur);
        if (audioRecord != null) {
            // stop() throws IllegalStateException on a recorder that never initialized, so it is
            // called only in that state. release() runs in every case.
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * Only adds a log line. The read loop notices the interrupt after its current blocking read
     * returns, and run() then frees the recorder.
     */
    @Override
    public void interrupt() {
        Log.d(TAG, "audio thread interrupt");
        super.interrupt();
    }
}
