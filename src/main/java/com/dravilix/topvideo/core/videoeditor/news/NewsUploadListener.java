/*
 * Upload callbacks: byte progress, the parsed server data on success, or an error code.
 */
package com.dravilix.topvideo.core.videoeditor.news;

import com.dravilix.topvideo.core.videoeditor.news.model.NewsUploadData;

/**
 * 快闪上传结果回调
 */
public interface NewsUploadListener {
	void onProgress(long progress);

	void onSuccess(NewsUploadData data);

	void onError(int errorCode);
}
