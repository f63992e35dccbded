/*
 * Receives a user-center result as a success flag plus its data.
 */
package com.dravilix.topvideo.core.user;

import com.dravilix.topvideo.core.user.model.UserCenterData;

public interface UserCenterCallback {
    public void onUserCenterResult(boolean isSuccess, UserCenterData data);
}
