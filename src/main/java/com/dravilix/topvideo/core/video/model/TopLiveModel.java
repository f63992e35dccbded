/*
 * Wraps a TopLiveDetail as a feed item of data type 6. The title gets a live label prefix, the
 * info line shows only the read count, and isLiving reports whether liveStatus is 1.
 */
package com.dravilix.topvideo.core.video.model;

import android.content.Context;

import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;

/**
 *内容model
 */
public class TopLiveModel extends TopModel {
    
    public TopLiveDetail detail;
    
    /**
     * Prefixed by getTitle; getSimpleTitle returns the bare title without it.
     */
    private static final String liveLabel = "【直播】";
 
    public TopLiveModel(){
         setDataType(6);
    }

    @Override
    public String toString() {
        return "TopLiveModel{" +
                "detail=" + detail +
                '}';
    }

    @Override
    public String getInfoString(Context context, int feedsType) {
        // feedsType is ignored, so live items show the same info line in every feed.
        return getLiveInfo(context);
    }

    @Override
    public String getTitle() {
        // A missing detail still yields the label on its own.
        return (detail != null ? (liveLabel + detail.title): liveLabel);
    }

    public String getPicUrl() {
        return detail != null && detail.picList != null && detail.picList.length > 0 ? detail.picList[0] : "";
    }

    public String getSimpleTitle(){
        // Returns null rather than an empty string when detail is missing, unlike the other
        // accessors.
        return detail != null ? detail.title : null;
    }

    public boolean isLiving(){
        return detail != null && detail.liveStatus == 1;
    }

    /**
     * 获取直播信息
     */
    public String getLiveInfo(Context context) {
        if(context == null) return "";
        // The read count falls back to 0 when detail is null, so any non-null context gets a
        // string.
        return context.getString(R.string.yf_live_read_times, StringUtils.formatNumber(detail != null ? detail.readTimes : 0, "0.#"));
    }

    public String getUrl() {
        return detail != null ? detail.url : "";
    }
    
}
