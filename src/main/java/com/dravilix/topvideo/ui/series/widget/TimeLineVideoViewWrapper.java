/*
 * Video view wrapper that also remembers the last TopVideoDetail passed to setData and returns it
 * from getTopVideoDetail.
 */
package com.dravilix.topvideo.ui.series.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dravilix.topvideo.core.video.model.TopVideoDetail;
import com.dravilix.topvideo.ui.video.widget.TopVideoViewWrapper;

/**
 * Video cover of a series timeline row; it keeps the bound detail so a tap on the row's text can
 * play the same video.
 */
public class TimeLineVideoViewWrapper extends TopVideoViewWrapper {

    private TopVideoDetail topVideoDetail;

    public TimeLineVideoViewWrapper(Context context) {
        super(context);
    }

    public TimeLineVideoViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeLineVideoViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setData(TopVideoDetail data) {
        // Stored before delegating, so the getter already returns the new detail while the
        // superclass binds it; a null argument is stored as null.
        topVideoDetail = data;
        super.setData(data);
    }

    public TopVideoDetail getTopVideoDetail() {
        return topVideoDetail;
    }
}
