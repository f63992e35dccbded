/*
 * Adds no fields; both constructors only delegate, so its JSON carries the same uid and hwid.
 */
package com.dravilix.topvideo.base.http.entity;

import android.content.Context;

/**
 * Base of the newer POST bodies; carries the same device fields as {@link BasePostParams}.
 */
public class BasePostParams2 extends BasePostParams {

    public BasePostParams2() {
    }

    public BasePostParams2(Context context) {
        super(context);
    }
}
