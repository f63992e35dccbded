/*
 * Sends "banner" statistics events for category ads on the headline and disclosed pages. Each
 * display, close or click call checks the ad and its info, fills a StatEventBuilder with the ad
 * id, page name and the ad's cid as page id, and hands the event to StatEventFactory. Displays are
 * reported once per ad for the life of the manager, tracked in categoryAds, while closes and
 * clicks are sent on every call.
 */
package com.dravilix.topvideo.core.stat;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.stat.SendType;
import com.dravilix.stat.StatEvent;
import com.dravilix.topvideo.core.category.model.CategoryAd;
import com.dravilix.topvideo.core.category.model.CategoryAdInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CategoryAdStatManager {
    public static final String TAG = "CategoryAdStatManager";
    
    private Context context;
    /**
     * Holds the ads whose display has been handled; it grows for as long as this manager is kept
     * and is never cleared.
     */
    private List<CategoryAd> categoryAds = new ArrayList<CategoryAd>();
    
    public CategoryAdStatManager(Context context) {
        this.context = context;
    }
    
    public void statDisplay(CategoryAd ad, String page) {
        // Matching uses CategoryAd.equals through List.contains. The ad is recorded before its
        // info is checked, so an ad first seen without info is not reported on later calls either.
        if (ad != null && !categoryAds.contains(ad)) {
            categoryAds.add(ad);
            CategoryAdInfo info = ad.getInfo();
            if (info != null) {
                Log.d(TAG, "stat displayCategoryAd " + ad.toString());
                // The info id becomes id, and the ad's cid, as a string, becomes pageid.
                new StatEventBuilder().setId(String.valueOf(info.getId())).setPage(page).setPageId(String.valueOf(ad.getCid())).send(context);
            }
        }
    }
    
    /**
     * There is no duplicate check, so every call sends a close event with op "2".
     */
    public void statClose(CategoryAd ad, String page) {
        if (ad != null) {
            CategoryAdInfo info = ad.getInfo();
            if (info != null) {
                Log.d(TAG, "stat closeCategoryAd " + ad.toString());
                new StatEventBuilder().setId(String.valueOf(info.getId())).setPage(page).setPageId(String.valueOf(ad.getCid())).sendWithOp(context, StatEventBuilder.OP_CLOSE);
            }
        }
    }
    
    /**
     * There is no duplicate check, so every call sends a click event with op "1".
     */
    public void statClick(CategoryAd ad, String page) {
        if (ad != null) {
            CategoryAdInfo info = ad.getInfo();
            if (info != null) {
                Log.d(TAG, "stat clickCategoryAd " + ad.toString());
                new StatEventBuilder().setId(String.valueOf(info.getId())).setPage(page).setPageId(String.valueOf(ad.getCid())).sendWithOp(context, StatEventBuilder.OP_CLICK);
            }
        }
    }
    
    /**
     * These shorthands fix the page to PageName.HEADLINE or PageName.DISCLOSED.
     */
    public void statHeadlineDisplay(CategoryAd ad) {
        statDisplay(ad, PageName.HEADLINE);
    }
    
    public void statHeadlineClose(CategoryAd ad) {
        statClose(ad, PageName.HEADLINE);
    }
    
    public void statHeadlineClick(CategoryAd ad) {
        statClick(ad, PageName.HEADLINE);
    }
    
    public void statDisclosedDisplay(CategoryAd ad) {
        statDisplay(ad, PageName.DISCLOSED);
    }
    
    public void statDisclosedClose(CategoryAd ad) {
        statClose(ad, PageName.DISCLOSED);
    }
    
    public void statDisclosedClick(CategoryAd ad) {
        statClick(ad, PageName.DISCLOSED);
    }
    
    /**
     * Collects the fields of one banner event; each instance is built, sent once and dropped.
     */
    private static class StatEventBuilder {
        public static final String OP_CLICK = "1";
        public static final String OP_CLOSE = "2";
        
        /**
         * Event id shared by display, close and click events; the op field tells them apart, and
         * display events carry none.
         */
        public static final String BANNER = "banner";
        
        public static final String ID = "id";
        public static final String PAGE = "page";
        public static final String PAGE_ID = "pageid";
        public static final String S_TM = "s_tm";
        public static final String OP = "op";
        public static final String O_TM = "o_tm";
        
        private String id;
        private String page;
        private String pageId;
        private String op;
        private String startTime;
        private String endTime;
        
        public StatEventBuilder() {
            
        }
        
        public StatEventBuilder setId(String id) {
            this.id = id;
            return this;
        }
        
        public StatEventBuilder setPage(String page) {
            this.page = page;
            return this;
        }
        
        public StatEventBuilder setPageId(String pageId) {
            this.pageId = pageId;
            return this;
        }
        
        /**
         * Builds a display event with id, page, pageid and the current time as s_tm, using send
         * type When_Quit.
         */
        public void send(Context context) {
            startTime = String.valueOf(StatEventFactory.getCurrentTime());
            StatEvent event = new StatEvent();

            event.setSendType(SendType.When_Quit);
            event.setSendNetworkType(65536);

            event.eventId = BANNER;
            // The insertion order of the LinkedHashMap fixes the parameter order.
            LinkedHashMap<String, Object> detail = new LinkedHashMap<String, Object>();
            StatEventFactory.putNonNullValueIntoMap(detail, ID, id);
            StatEventFactory.putNonNullValueIntoMap(detail, PAGE, page);
            StatEventFactory.putNonNullValueIntoMap(detail, PAGE_ID, pageId);
            StatEventFactory.putNonNullValueIntoMap(detail, S_TM, startTime);
            event.setParamList(detail);
            event.setStatEventKey(event.createStatEventKey());
            StatEventFactory.triggerStatEvent(context, event);
        }
        
        /**
         * Builds a close or click event like send, but it carries op and the current time as o_tm
         * instead of s_tm.
         */
        public void sendWithOp(Context context, String op) {
            this.op = op;
            endTime = String.valueOf(StatEventFactory.getCurrentTime());
            StatEvent event = new StatEvent();

            event.setSendType(SendType.When_Quit);
            event.setSendNetworkType(65536);

            event.eventId = BANNER;
            LinkedHashMap<String, Object> detail = new LinkedHashMap<String, Object>();
            StatEventFactory.putNonNullValueIntoMap(detail, ID, id);
            StatEventFactory.putNonNullValueIntoMap(detail, PAGE, page);
            StatEventFactory.putNonNullValueIntoMap(detail, PAGE_ID, pageId);
            StatEventFactory.putNonNullValueIntoMap(detail, OP, this.op);
            StatEventFactory.putNonNullValueIntoMap(detail, O_TM, endTime);
            event.setParamList(detail);
            event.setStatEventKey(event.createStatEventKey());
            StatEventFactory.triggerStatEvent(context, event);
        }
        
    }
}
