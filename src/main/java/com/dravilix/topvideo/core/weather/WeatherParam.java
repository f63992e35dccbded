/*
 * POST parameters for a weather request: the base class is built from the Context, and tagId is
 * written to JSON under the name tag_id.
 */
package com.dravilix.topvideo.core.weather;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dravilix.topvideo.base.http.entity.BasePostParams;

public class WeatherParam extends BasePostParams {
    @JsonProperty("tag_id")
    public int tagId;

    public WeatherParam(Context context, int tagId) {
        super(context);
        this.tagId = tagId;
    }
}
