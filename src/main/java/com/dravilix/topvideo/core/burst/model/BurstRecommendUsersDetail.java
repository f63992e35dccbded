/*
 * Card data for a recommended users row, filled by Jackson; toString prints the title and the
 * whole user list.
 */
package com.dravilix.topvideo.core.burst.model;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

/**
 * A recommended users card of the burst feed: the block title (main_title, main_url, icon) and up
 * to four users.
 */
public class BurstRecommendUsersDetail implements BaseJsonData {
    public String main_title;
    public String main_url;
    public String icon;
    /**
     * Null when the JSON has no list key, so readers must check it before iterating.
     */
    public List<BurstRecommendUser> list;

    @Override
    public String toString() {
        return "BurstRecommendUsersDetail{main_title='" + main_title + "', list=" + list + '}';
    }
}
