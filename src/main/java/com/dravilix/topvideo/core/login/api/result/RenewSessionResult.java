/*
 * Decoded reply of UserLoginApi.renewSession, read through EncryptJsonParser: a new session id and
 * its expiry.
 */
package com.dravilix.topvideo.core.login.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

public class RenewSessionResult implements BaseJsonData {
    private static final String TAG = "RenewSessionResult";

    public int session_expire;
    public String session_id;
}
