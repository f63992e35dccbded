/*
 * Callbacks, keyed by refUrl, for a task's error, finished merge, and finished download.
 */
package com.dravilix.download.core;

public interface DownloadListener2 {
	void onDownloadError(String refUrl, int errorCode, String errorDescribe);
	void onMergeComplete(String refUrl, String localPath);
	void onDownloadComplete(String refUrl);
}
