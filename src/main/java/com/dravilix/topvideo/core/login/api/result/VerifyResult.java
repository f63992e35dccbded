/*
 * Decoded reply of VerifyCodeApi.getVerifyCode, carrying a verify value and a reason text.
 */
package com.dravilix.topvideo.core.login.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

public class VerifyResult implements BaseJsonData {

    public String verify;
    public String reason;

    /**
     * Prints both fields, and string concatenation shows an unset field as "null".
     */
    @Override
    public String toString() {
        return "VerifyResult[" + "verify=" + verify + ", reason=" + reason + "]";
    }
}
