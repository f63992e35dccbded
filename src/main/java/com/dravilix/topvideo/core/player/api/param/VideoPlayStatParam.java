package com.dravilix.topvideo.core.player.api.param;

import android.content.Context;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.base.http.entity.BasePostParams2;

public class VideoPlayStatParam extends BasePostParams2 implements BaseJsonData {
    public String md;
    public long tm;
    public String page;

    public VideoPlayStatParam(Context context) {
        super(context);
        // tm is wall-clock time in microseconds, so it can be compared across devices and reboots.
        tm = System.currentTimeMillis() * 1000;
    }

    @Override
    public String toString() {
        // Prints the params as JSON, which makes debug output match what gets serialized.
        return JacksonUtils.shareJacksonUtils().parseObj2Json(this);
    }
}
