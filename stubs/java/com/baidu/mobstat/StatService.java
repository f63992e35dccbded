// Stand-in for the Baidu mobile statistics SDK (com.baidu.mobstat, not served). Nothing is reported: page
// visits are logged with their duration.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatService {
    private static final String TAG = "StatService";
    private static final Map<String, Long> pageStarts = new HashMap<String, Long>();

    public static synchronized void onPageStart(Context context, String pageName) {
        pageStarts.put(pageName, System.currentTimeMillis());
    }

    public static synchronized void onPageEnd(Context context, String pageName) {
        Long start = pageStarts.remove(pageName);
        if (start != null) {
            Log.d(TAG, "page " + pageName + " " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
