/*
 * Holds the fields of a recommended content card as Jackson fills them. The field names are the
 * JSON keys, so they keep the server's snake_case.
 */
package com.dravilix.topvideo.core.burst.model;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * A recommended topic card of the burst feed: the block title (main_title, main_url, icon) and the
 * topic shown in it. tag holds the badges "anonymity", "destroy" and "prize".
 */
public class BurstRecommendContentDetail implements BaseJsonData {
    public String main_title;
    public String main_url;
    public String icon;
    public String title;
    public String img;
    public String url;
    /**
     * These counts stay 0 when their key is missing from the JSON.
     */
    public int member;
    public int reply_count;
    public int video_count;
    /**
     * Null when the server sends no tag array.
     */
    public String[] tag;

    @Override
    public String toString() {
        return "BurstRecommendContentDetail{main_title='" + main_title + "', title='" + title + "', url='" + url + "'}";
    }
}
