/*
 * Plain JSON data for a prize attached to an uploaded media entry. It holds the prize's status,
 * tips, link, name and icon, named show types, and a delete flag read through isDelEnabled.
 */
package com.dravilix.topvideo.core.upload.data;

import com.dravilix.base.utils.json.BaseJsonData;

public class PrizeInfo implements BaseJsonData {
    public static final String KEY = "UPLOAD_PRIZE";
    /**
     * 有奖上传状态
     * */
    public String prize_status;
    public int prize_showtype;
    public String prize_tips;
    public String prize_url;
    public String prize_name;
    public String prize_icon;
    public int del_enabled;

    /**
     * Named show types with codes 1 and 2.
     */
    public static final class ShowType{
        public static final int TYPE_FIRST = 1;
        public static final int TYPE_SECOND = 2;
    }

    /**
     * Deletion is enabled for every value except 1. For example, a del_enabled of 0 or 2 gives
     * true, and 1 gives false.
     */
    public boolean isDelEnabled(){
        return (del_enabled != 1) ? true : false;
    }

    @Override
    public String toString() {
        return "PrizeInfo[" +
                "prize_showtype=" + prize_showtype +
                ",prize_tips=" + prize_tips +
                ", prize_url=" + prize_url +
                ",prize_name=" + prize_name +
                ", prize_status=" + prize_status +
                ",prize_icon=" + prize_icon +
                ", del_enabled=" + del_enabled +
                "]";
    }
}
