/*
 * Records through the platform MediaRecorder using the shared camera. onPrepare creates the
 * recorder; startEncode unlocks the camera and configures MPEG-4 output with H.264 video and AAC
 * audio; stopEncode stops it, relocks the camera and reports the file as finished; onRelease frees
 * the recorder. startEncode uses mediaRecorder without a null check, so onPrepare must run first.
 * Errors reported by the recorder reset it, and cancelEncode does nothing.
 */
package com.dravilix.recorder.core.system;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.View;

import com.dravilix.base.utils.Log;
import com.dravilix.recorder.core.BaseRecorder;
import com.dravilix.recorder.core.CameraWrapper;

public class MediaSystemRecorder extends BaseRecorder implements MediaRecorder.OnErrorListener {

    public static final String TAG = "MediaSystemRecorder";

    private MediaRecorder mediaRecorder;
    private String outputFile;

    private CameraWrapper cameraWrapper;

    public MediaSystemRecorder(Context context) {
        super(context);
    }

    @Override
    protected void onPrepare(View surfaceView, CameraWrapper cameraWrapper) {
        this.cameraWrapper = cameraWrapper;
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setOnErrorListener(this);
    }

    @Override
    protected int startEncode(String pssFileName) {
        // Stays 1 unless every step through start() succeeds. Any Throwable is logged and leaves
        // it at 1.
        int suc = 1;
        Log.d(TAG, "startEncode file : " + pssFileName);

        try {
            outputFile = pssFileName;

            // Returns the recorder to its idle state so it can be configured again after a
            // previous recording.
            mediaRecorder.reset();
            // The camera must be unlocked before MediaRecorder.setCamera can use it. stopEncode
            // locks it again.
            cameraWrapper.getCamera().unlock();
            mediaRecorder.setCamera(cameraWrapper.getCamera());
            // MediaRecorder's state machine requires sources before the output format, and the
            // format before sizes, encoders and the output file. Reordering these calls makes them
            // throw.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoSize(params.getVideoWidth(), params.getVideoHeight());
            mediaRecorder.setAudioEncodingBitRate(params.getAudioBitRate());
            mediaRecorder.setVideoEncodingBitRate(params.getVideoBitRate());
            mediaRecorder.setVideoFrameRate(params.getFrameRate());
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioSamplingRate(params.getAudioSampleRate());
            // The channel count is fixed at stereo and does not come from params.
            mediaRecorder.setAudioChannels(2);
            mediaRecorder.setOutputFile(pssFileName);
            Log.i(TAG, "cameraWrapper.rtation : " + params.getOrientation());
            // Writes a rotation hint into the MP4. The frames themselves are not rotated.
            mediaRecorder.setOrientationHint(params.getOrientation());

            mediaRecorder.prepare();
            mediaRecorder.start();
            suc = 0;
        } catch (Throwable e) {
            Log.e(TAG, e.toString(), e);
        }

        return suc;
    }

    @Override
    protected int stopEncode() {
        Log.d(TAG, "stopEncode");
        if (mediaRecorder != null) {
            try {
                // Listeners are cleared first so an error raised while stopping does not reach
                // onError's reset.
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setPreviewDisplay(null);
                mediaRecorder.setOnInfoListener(null);
                // stop() throws a RuntimeException when no valid data was recorded, for example
                // when it is called right after start. The exception is caught and logged.
                mediaRecorder.stop();
            } catch (Throwable e) {
                e.printStackTrace();
                Log.e(TAG, "stopRecord Throwable: " + e.toString(), e);
            }
        }

        Camera camera = cameraWrapper.getCamera();
        Log.e(TAG, "camera lock ");
        if (camera != null) {
            try {
                // Gives the camera back to this process after MediaRecorder held it. A failure is
                // only logged.
                camera.lock();
            } catch (RuntimeException e) {
                Log.e(TAG, "camera.lock RuntimeException e: " + e.toString());
                e.printStackTrace();
            } catch (Error e) {
                Log.e(TAG, "stopRecord error e: " + e.toString(), e);
            }
        }

        // Reached even when stop failed, so listeners always receive the path.
        notifyEncodeFinished(outputFile);
        Log.e(TAG, "end stopRecord. ");

        return 0;
    }

    @Override
    protected void onRelease() {
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            try {
                mediaRecorder.release();
            } catch (IllegalStateException e) {
                Log.w(TAG, "stopRecord", e);
            } catch (Exception e) {
                Log.w(TAG, "stopRecord", e);
            }
        }
        // Cleared so that a later stopEncode skips the recorder.
        mediaRecorder = null;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Log.e(TAG, "onError MediaRecorder: " + mr + " what: " + what + " extra: " + extra);
        if (mr != null) {
            try {
                // Returns the recorder to its initial state. startEncode already calls reset and
                // configures everything again, so recording can restart afterwards.
                mr.reset();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Log.e(TAG, "onError IllegalStateException e: " + e.toString());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onError Exception e: " + e.toString());
            }
        }
    }

    @Override
    public void cancelEncode(String path) {

    }
}
