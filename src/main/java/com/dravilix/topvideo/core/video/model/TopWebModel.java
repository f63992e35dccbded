/*
 * List entry of type web that shows its TopWebDetail's title, and an info line made of a relative
 * post time and a read count.
 */
package com.dravilix.topvideo.core.video.model;

import android.content.Context;

import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;

public class TopWebModel extends TopModel {
    private static final String TAG = "TopWebModel";
    public TopWebDetail detail;

    public TopWebModel() {
        setDataType(DATA_TYPE_WEB);
    }

    @Override
    public String toString() {
        return super.toString() + "TopWebModel{" +
                "detail=" + detail +
                '}';
    }

    @Override
    public String getInfoString(Context context, int viewType) {
        if(context != null && detail != null) {
            // postTime times 1000 goes to formatRelativeTime, and 0 or less falls back to the
            // minute-inside string with 1. There is no site-name variant, so info5 is always used.
            String posttime = detail.postTime > 0 ? StringUtils.formatRelativeTime(context, detail.postTime * 1000) : context.getString(R.string.yf_topv_minute_inside, 1);
            return context.getString(R.string.yf_topv_item_info5, posttime, StringUtils.formatNumber(detail.readTimes, "0.#"));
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
