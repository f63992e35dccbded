/*
 * Base of the JSON POST bodies. The Context constructor fills both uid and hwid from
 * DeviceUtils.getUuid, while the no-argument constructor leaves both null.
 */
package com.dravilix.topvideo.base.http.entity;

import android.content.Context;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.utils.DeviceUtils;

/**
 * Fields every POST body carries: the device id, filled in from the context.
 */
public class BasePostParams implements BaseJsonData {

    public String uid;
    public String hwid;

    public BasePostParams() {
    }

    public BasePostParams(Context context) {
        uid = DeviceUtils.getUuid(context);
        hwid = DeviceUtils.getUuid(context);
    }
}
