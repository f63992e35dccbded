/*
 * Tracks which page is on screen and reports each visit as a page event with start and end times
 * in seconds and the page shown before it. onPageStart closes any unfinished current page and
 * makes the new page current, and onPageEnd stamps the end and sends the event through
 * StatEventFactory. Every method locks the class, so calls from different threads run one at a
 * time.
 */
package com.dravilix.topvideo.core.stat;

import android.content.Context;
import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.TopVideoApplication;

public class StatPageManager {
    private static final String TAG = "StatPageManager";

    private static PageRecord currentPage;
    private static PageRecord previousPage;
    
    /**
     * One visit: the name and sub-id identify the page, and ended marks that its event has been
     * sent.
     */
    public static class PageRecord {
        private String pageName;
        private String pageSub;
        private long startTime;
        private long endTime;
        private boolean ended;

        public String getName() {
            return pageName;
        }

        public String getId() {
            return pageSub;
        }
    }

    /** The page now shown, or null when none is. */
    public synchronized static PageRecord currentPage() {
        return currentPage;
    }
    
    public synchronized static void onPageStart(String pageName, String pageSub) {
        if (currentPage != null) {
            if (!currentPage.ended) {
                // Uses the application context because this call receives none.
                onPageEnd(TopVideoApplication.getAppContext(), currentPage.pageName, currentPage.pageSub);
            }
            // Restarting the page that is already current drops it, so it does not become its own
            // previous page.
            if (buildPageKey(pageName, pageSub).equals(buildPageKey(currentPage.pageName, currentPage.pageSub))) {
                currentPage = null;
            }
        }

        Log.i(TAG, "onPageStart " + pageName);
        // previousPage becomes the record being left, or null on the first page or after a restart
        // of the same page.
        previousPage = currentPage;
        PageRecord pageRecord = new PageRecord();
        pageRecord.pageName = pageName;
        pageRecord.pageSub = pageSub;
        pageRecord.startTime = System.currentTimeMillis() / 1000;
        currentPage = pageRecord;
    }

    /**
     * Only the current page can be ended: a null current page or a different name and sub-id is
     * logged and ignored. The record stays current after ending.
     */
    public synchronized static void onPageEnd(Context context, String pageName, String pageSub) {
        if (currentPage == null
                || !buildPageKey(pageName, pageSub).equals(buildPageKey(currentPage.pageName, currentPage.pageSub))) {
            Log.e(TAG, "current is null or id is not current page id : " + pageName + (currentPage == null ? "" : ", currentPage:" + currentPage.pageName));
            return;
        }

        Log.i(TAG, "onPageEnd " + pageName);
        currentPage.endTime = System.currentTimeMillis() / 1000;
        currentPage.ended = true;
        StatEventFactory.triggerPageEvent(context, currentPage.pageName, currentPage.pageSub, previousPage == null ? "" : previousPage.pageName,
                previousPage == null ? "" : previousPage.pageSub, currentPage.startTime, currentPage.endTime);
    }
    
    private static String buildPageKey(String pageName, String pageSub) {
        // Empty or null parts are dropped: ("detail", "42") gives "detail&42" and ("detail", null)
        // gives "detail", so pages that differ only by an empty sub-id match.
        return (TextUtils.isEmpty(pageName) ? "" : pageName) + (TextUtils.isEmpty(pageSub) ? "" : "&" + pageSub);
    }

}
