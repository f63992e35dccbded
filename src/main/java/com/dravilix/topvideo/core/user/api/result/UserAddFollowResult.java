/*
 * Two public fields and no logic; when unset they read as false and 0.
 */
package com.dravilix.topvideo.core.user.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * Reply of an add-follow request; reason is a number that is handed on as the result code.
 */
public class UserAddFollowResult implements BaseJsonData {
    public boolean ok;
    public int reason;
}
