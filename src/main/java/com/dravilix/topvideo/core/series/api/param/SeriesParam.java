/*
 * Request parameters for a series: module_id, sid and id fields, all left null by the constructor,
 * which only sets up BasePostParams2 from the Context.
 */
package com.dravilix.topvideo.core.series.api.param;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dravilix.topvideo.base.http.entity.BasePostParams2;

public class SeriesParam extends BasePostParams2 {
    @JsonProperty("module_id")
    public String moduleId;
    public String sid;
    public String id;

    public SeriesParam(Context context) {
        super(context);
    }
}
