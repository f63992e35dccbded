/*
 * Wraps the updated profile and reuses LoginResult.Profile, so both replies share one profile
 * shape.
 */
package com.dravilix.topvideo.core.login.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

public class ModifyUserResult implements BaseJsonData {
    public LoginResult.Profile profile; // 最新的用户信息

}
