/*
 * Request parameters for one live stream's detail: BasePostParams2 built from a Context, with the
 * id sent under the JSON key live_id.
 */
package com.dravilix.topvideo.core.live.api.param;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dravilix.topvideo.base.http.entity.BasePostParams2;

public class LiveDetailParam extends BasePostParams2 {
    @JsonProperty("live_id")
    public String liveId;

    public LiveDetailParam(Context context, String liveId) {
        super(context);
        this.liveId = liveId;
    }
}
