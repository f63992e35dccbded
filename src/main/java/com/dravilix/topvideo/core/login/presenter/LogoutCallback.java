package com.dravilix.topvideo.core.login.presenter;

import com.dravilix.topvideo.core.login.constants.LoginType;

/**
 * Events for the logout screen; login start and failure come from bind attempts.
 */
public interface LogoutCallback {
	void onLogoutFailed();
	void onLoginStart(LoginType loginType);
	void onLoginFailed(LoginType loginType, String reason);
	void onLogoutSuccess();
}
