/*
 * Records to a file by pairing a video encoder and an audio encoder under one muxer, with the GL
 * preview feeding camera frames to the muxer through the GlFrameListener callbacks. startEncode
 * builds the muxer and the encoders, then blocks on a static lock until the encoder listener has
 * seen both encoders prepared. stopEncode stops the muxer and blocks until both encoders have
 * reported stopped. The volatile flags and state codes are shared between these calling threads
 * and the encoder callbacks, and both waits time out after five seconds.
 */
package com.dravilix.recorder.core.mediacodec;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.EGLContext;
import android.view.View;

import com.dravilix.base.utils.Log;
import com.dravilix.recorder.core.BaseRecorder;
import com.dravilix.recorder.core.CameraWrapper;
import com.dravilix.recorder.core.config.RecorderConstants;
import com.dravilix.recorder.core.encoder.AudioEncoder;
import com.dravilix.recorder.core.encoder.Encoder;
import com.dravilix.recorder.core.encoder.MediaMuxerWrapper;
import com.dravilix.recorder.core.encoder.VideoEncoder;
import com.dravilix.recorder.view.CameraGLView;

public class MediaCodecRecorder extends BaseRecorder implements GlFrameListener {
	public static final String TAG = "MediaCodecRecorder";
	public CameraWrapper host;
	private volatile MediaMuxerWrapper muxer;
	private String outputPath;
	private volatile int startState;
	private volatile int stopState;
	private volatile boolean prepared = false;
	private volatile boolean stopped = false;
	/**
	 * Static, so every instance waits on and notifies the same monitor.
	 */
	private static final Object LOCK = new Object();

	public MediaCodecRecorder(Context context) {
		super(context);
	}

	@Override
	protected void onPrepare(View preview, CameraWrapper host) {
		this.host = host;
		((CameraGLView) preview).setVideoFrameRate(params
				.getFrameRate());
	}

	@Override
	protected synchronized int startEncode(String output) {
		try {
			outputPath = output;
			// stays non-zero unless both encoders report ready in time
			startState = 1;
			if (muxer != null && muxer.isRecording()) {
				//need to stop if it is running
				stopEncode();
			}
			prepared = false;
			int videoRotation = params.getOrientation();
			final Camera.Size size = host.getPreviewSize();
			int width = 0;
			int height = 0;
			// At 90 or 270 degrees the preview size is swapped; for example, a 640x480 preview
			// rotated 90 gives a 480x640 encode size.
			if (videoRotation % 180 == 0) {
				width = size.width;
				height = size.height;
			} else {
				width = size.height;
				height = size.width;
			}
			muxer = new MediaMuxerWrapper(output);
			new VideoEncoder(muxer, listener, width, height, true).setRates(
					params.getFrameRate(),
					params.getVideoBitRate());
			new AudioEncoder(muxer, listener).configure(
					params.getAudioSampleRate(),
					params.getAudioBitRate());

			// The encoders report readiness through the listener, which sets prepared and wakes
			// the wait below.
			muxer.prepare();
			synchronized (LOCK) {
				if (!prepared)
					LOCK.wait(5000);
			}

			if (prepared) {
				//here the stream is ready
				muxer.startMuxing();
				stopped = false;
			}
		} catch (Throwable e) {
			Log.e(TAG, e.toString(), e);
		} finally {
			// Because the return sits in finally, any thrown error is logged and the current code
			// is returned instead: 0 after a timely prepare, 1 otherwise.
			return startState;
		}
	}

	private final Encoder.EncoderListener listener = new Encoder.EncoderListener() {
		// Counts encoders prepared minus encoders stopped; reaching two marks the session
		// prepared, and falling back to zero marks it stopped.
		private int readyCount = 0;

		@Override
		public void onPrepared(Encoder encoder) {
			Log.v(TAG, "onPrepared:encoder=" + encoder);
			if (encoder instanceof VideoEncoder) {
				// Once the video encoder is ready, the preview is handed this recorder so it
				// starts forwarding frames.
				View preview = host.getPreviewView();
				if (preview != null && preview instanceof CameraGLView)
					((CameraGLView) preview)
							.setVideoEncoder(MediaCodecRecorder.this);
			}

			synchronized (LOCK) {
				readyCount++;
				if (readyCount >= 2) {
					prepared = true;
					startState = RecorderConstants.STATE_IDLE;
					LOCK.notifyAll();
				}
			}
		}

		@Override
		public void onStopped(Encoder encoder) {
			Log.v(TAG, "onStopped:encoder=" + encoder);
			View preview = host.getPreviewView();
			if ((encoder instanceof VideoEncoder) && (preview != null)
					&& (preview instanceof CameraGLView)) {
				((CameraGLView) preview).setVideoEncoder(null);
			}

			synchronized (LOCK) {
				readyCount--;
				if (readyCount <= 0) {
					stopped = true;
					stopState = RecorderConstants.STATE_IDLE;
					LOCK.notifyAll();
				}
			}
		}
	};

	@Override
	protected synchronized int stopEncode() {
		try {
			// stays non-zero unless both encoders report stopped in time
			stopState = 2;
			if (muxer != null) {
				muxer.stopRecording();
				// Cleared before the wait, so frame callbacks that arrive meanwhile find no muxer
				// and are dropped.
				muxer = null;
			}
			synchronized (LOCK) {
				if (!stopped) {
					LOCK.wait(5000);
				}
			}

		} catch (Throwable e) {
			Log.e(TAG, e.toString(), e);
		} finally {
			// Runs even on a timeout or an error, so listeners hear about the file either way.
			notifyEncodeFinished(outputPath);
			return stopState;
		}
	}

	@Override
	protected void onRelease() {
	}

	@Override
	public void onEglContextReady(EGLContext context, int textureId) {
		// Reads the volatile field once, so a concurrent stopEncode that clears it cannot cause a
		// null dereference between the check and the call.
		final MediaMuxerWrapper m = muxer;
		if (m != null) {
			m.onEglContextReady(context, textureId);
		}
	}

	@Override
	public void onTexMatrixUpdated(int textureId, float[] texMatrix) {
		final MediaMuxerWrapper m = muxer;
		if (m != null) {
			m.onTexMatrixUpdated(texMatrix);
		}
	}

	public void onOutputChanged(String output) {

	}

}
