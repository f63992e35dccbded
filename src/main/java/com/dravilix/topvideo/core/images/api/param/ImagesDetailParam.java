/*
 * Request parameters for an image detail lookup: BasePostParams2 built from the Context plus the
 * md identifier.
 */
package com.dravilix.topvideo.core.images.api.param;

import android.content.Context;

import com.dravilix.topvideo.base.http.entity.BasePostParams2;

public class ImagesDetailParam extends BasePostParams2 {
    public String md;

    public ImagesDetailParam(Context context, String md) {
        super(context);
        this.md = md;
    }
}
