/*
 * Callbacks for the news video transcode; NewsTransformPresenter delivers them on the main thread.
 */
package com.dravilix.topvideo.core.videoeditor.news;

/**
 * 快闪转码回调
 */
public interface NewsTransformListener {
	void onComplete();

	void onProgress(int progress);

    void onTransformFail(int errorCode);
}
