/*
 * Callback through which a PoiSearcher reports a result code together with a result that is null
 * on failure.
 */
package com.dravilix.topvideo.core.location.poi;

public interface PoiListener {
	void onPoiResult(int resultCode,PoiSearchResult result);
}
