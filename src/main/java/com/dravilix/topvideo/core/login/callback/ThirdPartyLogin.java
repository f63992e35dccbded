/*
 * Operations a third-party account handler offers: login, bind and unbind of a platform account,
 * an authorization-validity check, and forwarding of activity results.
 */
package com.dravilix.topvideo.core.login.callback;

import android.app.Activity;
import android.content.Intent;

import com.dravilix.topvideo.core.login.constants.LoginType;

public interface ThirdPartyLogin {
    void login(Activity context, LoginType type);

    void bind(Activity context, LoginType type);

    void unbind(LoginType type);

    boolean isBound(LoginType type);

    void onActivityResult(int requestCode, int responseCode, Intent intent);
}
