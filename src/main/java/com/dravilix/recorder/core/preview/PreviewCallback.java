/*
 * Receives frames captured on the retriever's worker thread, singly or as numbered batches.
 */
package com.dravilix.recorder.core.preview;

import android.graphics.Bitmap;

public interface PreviewCallback {

	void onSingleCaptured(double pos, Bitmap bmp);

	void onMultiCaptured(int index, double pos, Bitmap bmp);

	void onMultiDone(int count);
}
