/*
 * List entry of type series whose detail is a TopSeriesDetail; TopTopicModel and TopCategoryModel
 * reuse it and only change dataType.
 */
package com.dravilix.topvideo.core.video.model;

import android.content.Context;

import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;

public class TopSeriesModel extends TopModel {
    private static final String TAG = "TopSeriesModel";
    public TopSeriesDetail detail;

    public TopSeriesModel() {
        setDataType(DATA_TYPE_SERIES);
    }

    @Override
    public String toString() {
        return super.toString() + "TopSeriesModel{" +
                "detail=" + detail +
                '}';
    }

    @Override
    public String getInfoString(Context context, int viewType) {
        if(context != null && detail != null) {
            // postTime is a long, so the multiply by 1000 cannot overflow int; a value of 0 or
            // less shows the minute-inside string with 1 instead.
            String posttime = detail.postTime > 0 ? StringUtils.formatRelativeTime(context, detail.postTime * 1000) : context.getString(R.string.yf_topv_minute_inside, 1);
            // With no site name, info5 takes only time and read count; otherwise info6 puts the
            // site name first.
            if(StringUtils.isEmpty(detail.siteName)) {
                return context.getString(R.string.yf_topv_item_info5, posttime, StringUtils.formatNumber(detail.readTimes, "0.#"));
            } else {
                return context.getString(R.string.yf_topv_item_info6, detail.siteName, posttime, StringUtils.formatNumber(detail.readTimes, "0.#"));
            }
        } else {
            // Missing context or detail gives an empty string, not null.
            return "";
        }
    }

    @Override
    public String getTitle() {
        return detail != null ? detail.title : null;
    }
}
