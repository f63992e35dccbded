/*
 * Chooses the POI searcher implementation. The one-argument create uses the Baidu default. The
 * two-argument form switches on the private PoiType enum and returns null, with an error log, for
 * any type that has no branch.
 */
package com.dravilix.topvideo.core.location.poi;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.location.poi.baidu.BaiduPoiSearcher;

public class YFPoiFactory {
	private static final String TAG = "YFPoiFactory";
	
	private static final PoiType DEFAULT_TYPE = PoiType.Baidu;
	
	public static PoiSearcher create(Context context){
		return create(context,DEFAULT_TYPE);
	}
	public static PoiSearcher create(Context context,PoiType type){
		PoiSearcher searcher = null;
		switch (type) {
		case Baidu:
			searcher = new BaiduPoiSearcher(context);
			break;
		default:
			Log.e(TAG, "PoiSearchImpl which you select type is not implemented!");
			break;
		}
		return searcher;
	}
	
	private enum PoiType{
		Baidu;
	}
	
}
