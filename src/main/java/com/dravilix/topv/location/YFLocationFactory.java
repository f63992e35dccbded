/*
 * Creates the location provider through a private type enum whose only constant, Baidu, is also
 * the default. Each call builds a new BaiduLocator bound to the given context, and nothing is
 * cached, so every caller gets and owns a separate locator.
 */
package com.dravilix.topv.location;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.location.locate.LocationFunction;
import com.dravilix.topvideo.core.location.locate.baidu.BaiduLocator;

public class YFLocationFactory {

	public static final String TAG = "YFLocationFactory";
	
	private enum YFLocationType {
		Baidu,
	}
	private static final YFLocationType DEFAULT_TYPE = YFLocationType.Baidu;
	
	public static LocationFunction getDefaultLocation(Context context) {
		return getLocation(context, DEFAULT_TYPE);
	}
	
	public static LocationFunction getLocation(Context context, YFLocationType type) {
		LocationFunction locationFunction = null;
		switch (type) {
		case Baidu:
			locationFunction = new BaiduLocator(context);
			break;
			
		default:
			Log.e(TAG, "LocationFuctionImpl which you select type is not implemented!");
			break;
		}
		return locationFunction;
	}
	
}
