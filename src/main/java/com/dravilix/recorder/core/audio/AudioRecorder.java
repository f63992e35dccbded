/*
 * Captures microphone audio as 16-bit PCM into the file at path on a background thread. record
 * first writes a 44-byte placeholder, then streams samples while the volatile recording flag is
 * set. stop clears the flag and waits up to two seconds for the thread to end. The WAV header is
 * filled in last, once the data size is known. After an error it is filled in too, with the bytes
 * captured so far. The sample rate and channel setting must be set before start, because record
 * reads them on the capture thread.
 */
package com.dravilix.recorder.core.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.dravilix.base.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a 16-bit PCM WAV file on its own thread; stop completes the header.
 */
public class AudioRecorder {

    private static final String TAG = "AudioRecorder";
    private static final int WAV_HEADER_SIZE = 44;

    private final String path;
    private int sampleRate = 44100;
    private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private volatile boolean recording = false;
    private Thread recordThread;

    public AudioRecorder(String path) {
        this.path = path;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setChannelConfig(int channelConfig) {
        this.channelConfig = channelConfig;
    }

    public void start() {
        // A second start while recording is ignored.
        if (recording) {
            return;
        }
        recording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, TAG);
        recordThread.start();
    }

    public void stop() {
        recording = false;
        if (recordThread != null) {
            try {
                // Waits at most 2 s for the thread to finish and write its header; the reference
                // is dropped either way.
                recordThread.join(2000);
            } catch (InterruptedException e) {
                Log.w(TAG, "stop interrupted");
            }
            recordThread = null;
        }
    }

    private void record() {
        // Any setting other than CHANNEL_IN_MONO is counted as two channels in the header.
        int channels = channelConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            // Fallback when getMinBufferSize reports an error: a tenth of a second of audio. For
            // example, 44100 Hz stereo gives 44100*2*2/10 = 17640 bytes.
            bufferSize = sampleRate * channels * 2 / 10;
        }
        AudioRecord audioRecord = null;
        RandomAccessFile out = null;
        long dataSize = 0;
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new RandomAccessFile(file, "rw");
            // Truncates any older file at this path before writing the placeholder.
            out.setLength(0);
            // Reserves header space so samples start at byte 44; writeHeader seeks back and fills
            // it in.
            out.write(new byte[WAV_HEADER_SIZE]);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            byte[] buffer = new byte[bufferSize];
            while (recording) {
                // A read of zero just loops again; a negative code ends the capture.
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    out.write(buffer, 0, read);
                    dataSize += read;
                } else if (read < 0) {
                    Log.e(TAG, "read error " + read);
                    break;
                }
            }
            audioRecord.stop();
            // Written after the loop, so dataSize is final.
            writeHeader(out, dataSize, channels);
        } catch (Throwable e) {
            Log.e(TAG, "record:", e);
            // what was captured before the error still gets a valid header, never a zeroed one
            if (out != null) {
                try {
                    writeHeader(out, dataSize, channels);
                } catch (IOException e1) {
                    Log.w(TAG, "header failed");
                }
            }
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w(TAG, "close failed");
                }
            }
        }
        Log.d(TAG, "recorded " + dataSize + " bytes into " + path);
    }

    /**
     * RandomAccessFile writes big-endian, so each number is byte-reversed into the little-endian
     * WAV layout. For example, one second of 44100 Hz stereo is 176400 data bytes, which gives a
     * RIFF size of 176436, a byteRate of 176400 and a block align of 4.
     */
    private void writeHeader(RandomAccessFile out, long dataSize, int channels) throws IOException {
        int byteRate = sampleRate * channels * 2;
        out.seek(0);
        out.writeBytes("RIFF");
        // The RIFF size counts everything after the first 8 bytes: 36 header bytes plus the data.
        out.writeInt(Integer.reverseBytes((int) (dataSize + 36)));
        out.writeBytes("WAVE");
        out.writeBytes("fmt ");
        // 16 is the size of the PCM fmt chunk, and the format code 1 that follows marks PCM.
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) channels));
        out.writeInt(Integer.reverseBytes(sampleRate));
        out.writeInt(Integer.reverseBytes(byteRate));
        out.writeShort(Short.reverseBytes((short) (channels * 2)));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataSize));
    }
}
