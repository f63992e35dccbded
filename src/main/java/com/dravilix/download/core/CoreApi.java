/*
 * Extends the task operations with setup, teardown, a listener for native events, and a version
 * string.
 */
package com.dravilix.download.core;

import com.dravilix.download.core.network.KeyValue;

public interface CoreApi extends TaskOperations {
	void init(KeyValue KeyValue);
	void release();
	void setListener(DownloadListener2 listener);
	String getVersion();
}
