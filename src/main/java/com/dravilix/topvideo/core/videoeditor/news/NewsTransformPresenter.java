/*
 * Exports the final news video. On a worker thread it builds the overlay PNG from the template
 * background and the captured title, then hands MediaTranscoder the source video, the template
 * music and the overlay as a 480 by 480 watermark. The transcoder reports back through this class
 * as its TranscodeListener, and each callback is re-posted to the main thread for the
 * NewsTransformListener.
 */
package com.dravilix.topvideo.core.videoeditor.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.dravilix.base.image.ImageLoader;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.utils.ThreadUtils;
import com.dravilix.recorder.core.config.WaterMarkConfig;
import com.dravilix.recorder.core.transcode.MediaTranscoder;
import com.dravilix.recorder.core.transcode.TranscodeListener;
import com.dravilix.recorder.core.transcode.TranscodeParams;
import com.dravilix.topvideo.core.videoeditor.news.model.NewsTemplateItem;

/**
 * 快闪转码器
 */
public class NewsTransformPresenter implements TranscodeListener {
	public static final String TAG = "NewsTransformPresenter";

	private Context context;
	private MediaTranscoder transcoder;
	private NewsTransformListener listener;
	private Handler mainHandler;

	/**
	 * Registers itself with the transcoder, so every transcoder event passes through the callbacks
	 * below.
	 */
	public NewsTransformPresenter(Context context) {
		this.context = context;
		transcoder = new MediaTranscoder();
		transcoder.setListener(this);
		mainHandler = new Handler(context.getMainLooper());
	}

	public void setListener(NewsTransformListener l) {
		listener = l;
	}

	/**
	 * cover must be the bitmap from captureTitle, sized in screen pixels, because buildWatermark
	 * scales it by OUTPUT_SIZE / screen width. cropType 1 matches the crop used in the preview.
	 */
	public void startTransform(final String srcVideo, final String destVideo, final Bitmap cover,
			final NewsTemplateItem template, final int flipType) {
		Log.d(TAG, "transform srcVideo=" + srcVideo
				+ " destVideo=" + destVideo);
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "transform start");
				String setWaterMark = buildWatermark(template, cover);
				Log.d(TAG, "transform setWaterMark=" + setWaterMark);
				TranscodeParams params = new TranscodeParams();
				params.srcPath = srcVideo;
				params.dstPath = destVideo;
				params.flipType = flipType;
				params.cropType = 1;
				// The template music is passed as the audio source with no offset, so it starts
				// from its beginning.
				params.audioUri = NewsFileHelper.getBgmPath(context, template.bgm);
				params.audioOffset = 0;
				WaterMarkConfig m = new WaterMarkConfig();
				m.path = setWaterMark;
				// The watermark is the full 480 square overlay with zero top and right margins.
				m.width = 480;
				m.height = 480;
				m.marginTop = 0;
				m.marginRight = 0;
				params.watermark = m;
				transcoder.transcode(params);
				Log.d(TAG, "transform end");
			}
		});
	}

	public void cancelTransform() {
		transcoder.stop();
	}

	public void release() {
		if (transcoder != null) {
			transcoder.release();
		}
	}

	/**
	 * Loads the background at OUTPUT_SIZE and computes the screen-to-template ratio, so that the
	 * title drawn at template coordinates matches its preview position. It returns null when the
	 * template has no effectConfig.
	 */
	private String buildWatermark(NewsTemplateItem template, Bitmap cover) {
		Log.d(TAG, "makeNewsOverlay");
		Bitmap background = ImageLoader.loadBitmap(context,
				template.background, NewsConstants.OUTPUT_SIZE,
				NewsConstants.OUTPUT_SIZE);
		float ratio = NewsConstants.OUTPUT_SIZE * 1f
				/ DisplayUtils.getScreenWidth(context);
		return NewsOverlayMaker.makeOverlay(template.id, background, cover,
				ratio, template.effectConfig);
	}

	/**
	 * The listener is read when the posted runnable runs, so clearing it drops events that are
	 * still pending.
	 */
	@Override
	public void onComplete() {
        Log.d(TAG, "onTranscodeComplete");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
	}

	@Override
	public void onError(int errorCode) {
        Log.d(TAG, "onTranscodeError errorCode=" + errorCode);
        final int resultCode = errorCode;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTransformFail(resultCode);
                }
            }
        });
	}

	@Override
	public void onProgress(int progress) {
        Log.d(TAG, "onTranscodeProgress progress=" + progress);
        final int transcodeProgress = progress;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(transcodeProgress);
                }
            }
        });
	}
}
