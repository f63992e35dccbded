/*
 * Implements the retriever over one PreviewWrapper session that setDataSource opens and
 * releaseRetriever closes, with the metadata getters forwarding to it. captureFrameAt asks the
 * native side to prepare the frame at a position with the current flip and clip types. It then
 * copies the encoded image bytes out, reads their bounds and decodes them with a sample size
 * chosen from maxPixels, in the configured Config. The setters affect only captures made after
 * them.
 */
package com.dravilix.recorder.core.preview;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;

import com.dravilix.base.utils.BitmapUtils;
import com.dravilix.base.utils.Log;

public class NativePreviewRetriever extends VideoPreviewRetriever {

	public static final String TAG = "NativePreviewRetriever";
	/**
	 * Pixel budget for decoded frames; the default is 480 × 480 = 230,400.
	 */
	private int maxPixels;
	private BitmapFactory.Options decodeOptions;
	/**
	 * Both option objects are reused across captures: boundsOptions only measures, and
	 * decodeOptions produces the bitmap.
	 */
	private BitmapFactory.Options boundsOptions;
	private Config config;
	private PreviewWrapper wrapper;
	private int flipType;
	private int clipType;

	public NativePreviewRetriever() {
		clipType = 1;
		flipType = 0;
		maxPixels = 480 * 480;
		config = Config.RGB_565;
		decodeOptions = null;
		boundsOptions = null;
		wrapper = new PreviewWrapper();
		boundsOptions = new BitmapFactory.Options();
		boundsOptions.inJustDecodeBounds = true;
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inJustDecodeBounds = false;
		decodeOptions.inPreferredConfig = config;
	}

	@Override
	public void setDataSource(String url) {
		int ret = wrapper.startPreview(url);
		Log.d(TAG, "VideoPreviewRetriever createPreviewTask=" + ret);
	}

	public void setMaxPixels(int maxPixels) {
		this.maxPixels = maxPixels;
	}

	/**
	 * The decode reads the options object, not the field, so both must change together.
	 */
	public void setConfig(Config config) {
		this.config = config;
		decodeOptions.inPreferredConfig = config;
	}

	public void setClipType(int clipType) {
		this.clipType = clipType;
	}

	public void setFlipType(int flipType) {
		this.flipType = flipType;
	}

	/**
	 * Reads the flip type from the native session, not the value stored by setFlipType.
	 */
	public int getFlipType() {
		return wrapper.getPreviewFlipType();
	}

	@Override
	public int getWidth() {
		return wrapper.getPreviewWidth();
	}

	@Override
	public int getHeight() {
		return wrapper.getPreviewHeight();
	}

	@Override
	protected void releaseRetriever() {
		int ret = wrapper.releasePreview();
		Log.d(TAG, "releaseRetriever ret=" + ret);
	}

	@Override
	public double getDuration() {
		return wrapper.getPreviewDuration();
	}

	@Override
	public double getFrameRate() {
		return wrapper.getPreviewFrameRate();
	}

	@Override
	public double getBitRate() {
		return wrapper.getPreviewBitRate() * 1000;
	}

	@Override
	protected Bitmap captureFrameAt(double pos) {
		long startTime = System.currentTimeMillis();
		Bitmap bitmap = null;
		double capturePos = pos;
		try {
			double videoLength = getDuration();
			// Applies the same end clamp as the platform retriever, keeping the position about
			// 0.005 s before the duration.
			if (videoLength - capturePos < 0.005f) {
				capturePos = videoLength - 0.005f ;
			}
			Log.d(TAG, "getPreviewCaptureAt pos=" + capturePos + " duration="
					+ videoLength + " flipType=" + flipType);
			// The result is used as the byte size of the prepared image; zero or a negative value
			// (-1 with no session) leaves the bitmap null.
			int retSize = wrapper.setPreviewPos(capturePos, flipType, clipType);
			if (retSize > 0) {
				byte[] imgData = new byte[retSize];
				wrapper.getPreviewData(imgData, retSize);
				// The bounds pass fills outWidth and outHeight without allocating pixels, so the
				// sample size can be computed before the real decode.
				BitmapFactory.decodeByteArray(imgData, 0, retSize, boundsOptions);
				decodeOptions.inSampleSize = BitmapUtils.computeSampleSize(
						boundsOptions.outWidth, boundsOptions.outHeight, -1,
						maxPixels);
				bitmap = BitmapFactory.decodeByteArray(imgData, 0, retSize,
						decodeOptions);
			}
		} catch (Exception e) {
			// Any exception leaves the bitmap null; the elapsed time is still logged.
			e.printStackTrace();
		}
		Log.d(TAG, "captureFrameAt pos=" + capturePos + " take "
				+ (System.currentTimeMillis() - startTime));
		return bitmap;
	}

}
