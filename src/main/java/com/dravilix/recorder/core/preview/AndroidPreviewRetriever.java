/*
 * Implements the preview retriever on the platform MediaMetadataRetriever, which is created with
 * the object and kept for its lifetime. setDataSource opens the url on it; the size, duration and
 * bitrate getters parse its metadata strings; captureFrameAt converts a position in seconds to
 * microseconds for getFrameAtTime. Frame rate is read instead from a short-lived PreviewWrapper
 * session opened on the remembered url, so setDataSource must come first. releaseRetriever frees
 * the platform object.
 */
package com.dravilix.recorder.core.preview;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.dravilix.base.utils.Log;

public class AndroidPreviewRetriever extends VideoPreviewRetriever {

	public static final String TAG = "AndroidPreviewRetriever";
	private MediaMetadataRetriever retriever;
	/**
	 * Remembered only so getFrameRate can open its own native session on the same source.
	 */
	private String url;

	public AndroidPreviewRetriever() {
		retriever = new MediaMetadataRetriever();
	}

	@Override
	public void setDataSource(String url) {
		Log.d(TAG, "setDataSource url=" + url);
		try {
			if (retriever != null) {
				this.url = url;
				retriever.setDataSource(url);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getWidth() {
		// A missing key makes extractMetadata return null, and Integer.valueOf then throws
		// NumberFormatException, which is not caught here; the same holds for height and bitrate.
		return Integer.valueOf(retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
	}

	@Override
	public int getHeight() {
		return Integer.valueOf(retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
	}

	@Override
	protected void releaseRetriever() {
		Log.d(TAG, "releaseRetriever");
		try {
			if (retriever != null) {
				retriever.release();
			}
		} catch (IllegalStateException | java.io.IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public double getDuration() {
		// Stays -1 when there is no retriever or the duration key is missing.
		double duration = -1;
		try {
			if (retriever != null) {
				String timeString = retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				if (timeString != null) {
					Log.d(TAG,
							"getVideoDuration timeString = "
									+ Double.parseDouble(timeString));
					// Metadata duration is in milliseconds, so "8000" becomes 8.0 seconds.
					duration = (Double.parseDouble(timeString)) / 1000.0f;
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "getVideoDuration duration = " + duration);
		return duration;
	}

	@Override
	public double getFrameRate() {
		// frame rate is read through a temporary native preview session
		PreviewWrapper wrapper = new PreviewWrapper();
		// The session is opened and released within this call; if setDataSource was never called,
		// url is null here.
		wrapper.startPreview(url);
		double ret = wrapper.getPreviewFrameRate();
		wrapper.releasePreview();
		Log.d(TAG, "getFrameRate frameRate = " + ret);
		return ret;
	}

	@Override
	public double getBitRate() {
		return Integer
				.valueOf(retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
	}

	@Override
	protected Bitmap captureFrameAt(double pos) {
		Log.d(TAG, "getPreviewCaptureAt pos=" + pos);
		Bitmap bitmap = null;
		try {
			double videoLength = getDuration();
			Log.d(TAG, "getPreviewCaptureAt pos=" + pos + ",duration="
					+ videoLength);
			double capturePos = pos;
			// keep the capture position slightly before the end of the video
			if (videoLength - capturePos < 0.005f) {
				capturePos = videoLength - 0.005f ;
			}
			// Seconds to microseconds for getFrameAtTime: 7.995 becomes about 7,995,000, and the
			// cast to long drops any fraction.
			capturePos = capturePos * 1000 * 1000;
			Log.d(TAG, "getPreviewCaptureAt (long)pos=" + (long) capturePos);
			bitmap = retriever.getFrameAtTime((long) capturePos);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
