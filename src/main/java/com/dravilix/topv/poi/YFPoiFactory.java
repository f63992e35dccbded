/*
 * Creates the POI searcher through a private type enum whose only constant, Baidu, is also the
 * default. Each call builds a new BaiduPoiSearcher bound to the given context, and nothing is
 * cached, so every caller gets its own searcher.
 */
package com.dravilix.topv.poi;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.location.poi.PoiSearcher;
import com.dravilix.topvideo.core.location.poi.baidu.BaiduPoiSearcher;

public class YFPoiFactory {

	private static final String TAG = "YFPoiFactory";
	
	private enum PoiType {
		Baidu,
	}
	private static final PoiType DEFAULT_TYPE = PoiType.Baidu;
	
	public static PoiSearcher getDefaultPoiSearch(Context context) {
		return getPoiSearch(context, DEFAULT_TYPE);
	}
	
	public static PoiSearcher getPoiSearch(Context context, PoiType type) {
		PoiSearcher poiSearch = null;
		switch (type) {
		case Baidu:
			poiSearch = new BaiduPoiSearcher(context);
			break;
			
		default:
			Log.e(TAG, "PoiSearchImpl which you select type is not implemented!");
			break;
		}
		
		return poiSearch;
		
	}
	
}
