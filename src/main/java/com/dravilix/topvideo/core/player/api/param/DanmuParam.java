/*
 * Request parameters for a video's danmu: BasePostParams2 built from a Context plus the video md.
 */
package com.dravilix.topvideo.core.player.api.param;

import android.content.Context;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.base.http.entity.BasePostParams2;

public class DanmuParam extends BasePostParams2 implements BaseJsonData {
    public String md;

    public DanmuParam(Context context, String md) {
        super(context);
        this.md = md;
    }
}
