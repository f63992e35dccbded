// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): SDK start-up; nothing to load here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
        // No map engine to load: searches are answered locally (see search.poi.PoiSearch).
    }
}
