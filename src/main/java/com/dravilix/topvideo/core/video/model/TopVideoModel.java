/*
 * List entry of type video whose info line combines the source name, a relative post time and
 * counts from its TopVideoDetail. The caller's view type decides which counts are shown.
 */
package com.dravilix.topvideo.core.video.model;

import android.content.Context;

import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.R;

public class TopVideoModel extends TopModel {
    private static final String TAG = "TopVideoModel";
    public TopVideoDetail detail;

    public TopVideoModel() {
        setDataType(DATA_TYPE_VIDEO);
    }

    @Override
    public String toString() {
        return super.toString() + "TopVideoModel{" +
                "detail=" + detail +
                '}';
    }

    @Override
    public String getInfoString(Context context, int viewType) {
        String ret = "";
        if(context != null && detail != null) {
            String posttime;
            if(detail.postTime > 0) {
                // The cast widens before the multiply: postTime 1,000,000,000 times 1000 is 1e12,
                // which wraps in int arithmetic but fits in long.
                posttime = StringUtils.formatRelativeTime(context, (long) detail.postTime * 1000); // postTime is in sec
            } else {
                // A postTime of 0 or less shows the minute-inside string with 1 instead of a
                // relative time.
                posttime = context.getString(R.string.yf_topv_minute_inside, 1);
            }
            // 0 gives info2 with the play count, and VIEW_TYPE_NO_IMAGE gives info7 with the play
            // and comment counts. Every other value, including the big, small and multi image
            // types, gives info8 with only the comment count.
            if(viewType == 0) {
                ret = context.getString(R.string.yf_topv_item_info2, detail.sourceName, posttime, StringUtils.formatNumber(detail.playTimes, "0.#"));
            } else if(viewType == TopModel.VIEW_TYPE_NO_IMAGE) {
                ret = context.getString(
                        R.string.yf_topv_item_info7,
                        detail.sourceName,
                        posttime,
                        StringUtils.formatNumber(detail.playTimes, "0.#"),
                        StringUtils.formatNumber(detail.commentCount, "0.#")
                );
            } else {
                ret = context.getString(
                        R.string.yf_topv_item_info8,
                        detail.sourceName,
                        posttime,
                        StringUtils.formatNumber(detail.commentCount, "0.#")
                );
            }
        }
        // Stays empty when context or detail is null.
        return ret;
    }

    @Override
    public String getTitle() {
        return detail != null ? detail.title : null;
    }
}
