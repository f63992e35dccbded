/*
 * LogoutUserPresenter posts every call here through its main-looper Handler, so implementations
 * run on the UI thread.
 */
package com.dravilix.topvideo.core.login.presenter;

import com.dravilix.topvideo.core.login.constants.LoginType;

/**
 * Events for the logout screen.
 */
public interface LogoutCallback {
	void onLogoutFailed();
	void onLogout(LoginType loginType);
	void onUnbindFailure(LoginType loginType, String reason);
	void onLogoutSuccess();
}
