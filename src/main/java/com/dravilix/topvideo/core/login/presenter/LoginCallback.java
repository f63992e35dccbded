/*
 * Implemented by the login view; LoginUserPresenter calls it on the main thread and passes a
 * localized message as msg on errors.
 */
package com.dravilix.topvideo.core.login.presenter;

import com.dravilix.topvideo.core.burst.model.ToastModel;
import com.dravilix.topvideo.core.login.constants.LoginType;
import com.dravilix.topvideo.core.login.model.UserInfo2;

public interface LoginCallback {
	void onLoginSuccess(LoginType loginType, int code,UserInfo2 userInfo, ToastModel toastModel);
	void onLoginError(LoginType loginType, int code, String msg);
}
