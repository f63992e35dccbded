/*
 * Runs a mobile number and SMS code login through UserLoginApi and turns the response into either
 * Callback.onLoginSuccess, with a UserInfo2 built by LoginUtil.convertToUserInfo, or
 * onLoginFailed, with a number code and the server's reason. LoginManager sets itself as the
 * callback and passes both results on.
 */
package com.dravilix.topvideo.core.login;

import android.content.Context;
import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.topvideo.core.api.json.encrypt.BaseFullDataResult;
import com.dravilix.topvideo.core.burst.model.ToastModel;
import com.dravilix.topvideo.core.login.api.UserLoginApi;
import com.dravilix.topvideo.core.login.api.result.LoginResult;
import com.dravilix.topvideo.core.login.constants.LoginType;
import com.dravilix.topvideo.core.login.model.UserInfo2;

public class MobileLoginControl {
	
	private static final String TAG = "MobileLoginControl";
	private static final String ERR_REGISTER_OAUTH = "ERR.REGISTER_OAUTH";
	private static final String ERR_VERIFY = "ERR.VERIFY";

	public interface Callback {
		void onLoginSuccess(int firstLogin, UserInfo2 user, String sessionId, int sessionExpireTime, ToastModel toastModel);
		void onLoginFailed(int errCode, String errReason);
	}
	
	
	private Callback callback;
	private Context appContext;
	
	public MobileLoginControl(Context context) {
		appContext = context.getApplicationContext();
	}
	
	public void loginMobile(String mobile, String verifyCode){

		OnRequestListener loginListener = new OnRequestListener() {

			@Override
			public void onResponse(String url, int code, Object result, int type) {
				
				boolean isSuc = false;
				String reason = "";
				// The error code is 10 for any non-empty server reason except ERR.VERIFY, which
				// gives 9; it is 6 for a bad response, an empty reason, or an ok result whose
				// conversion throws.
				int errCode = 10;
				
				if (code == 1 && result != null) {
					// The cast is unchecked, so any non-null result of another type throws
					// ClassCastException here.
					BaseFullDataResult<LoginResult> baseResult = (BaseFullDataResult<LoginResult>)result;
					if (baseResult.ok) {
						errCode = 6;
						try {
							LoginResult data = baseResult.getData();
							Log.d(TAG, " loginUser data = " + data);
							UserInfo2 info = LoginUtil.convertToUserInfo(LoginType.Mobile, data);
							// isSuc is set only after conversion succeeds, so an exception from
							// getData or convertToUserInfo falls through and is reported as
							// failure with code 6 and an empty reason.
							isSuc = true;
							if (null != callback) {
				             	// A toast is built only when toast_type is non-zero; otherwise the
				             	// callback receives null.
				             	ToastModel toastModel = data.toast_type != 0 ? new ToastModel(data.toast_type, data.toast) : null;
				                callback.onLoginSuccess(data.login_first, info, data.session_id, data.session_expire, toastModel);
				            }
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						if (!TextUtils.isEmpty(baseResult.reason)) {
							reason = baseResult.reason;
							// ERR.REGISTER_OAUTH is kept at code 10, the same as any other
							// unlisted reason.
							if (!ERR_REGISTER_OAUTH.equals(baseResult.reason)) {
								if (ERR_VERIFY.equals(baseResult.reason)) {
									errCode = 9;
								}
							}
							        
						} else {
							errCode = 6;
						}
					}
				} else {
					errCode = 6;
				}
				if (!isSuc) {
					if (null != callback) { 
						callback.onLoginFailed(errCode, reason);
					}
				}
				
			}
		
		};
		
		UserLoginApi.loginByMobile(appContext, mobile, verifyCode, loginListener);
	}
	
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
