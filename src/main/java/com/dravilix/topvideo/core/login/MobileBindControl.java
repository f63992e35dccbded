/*
 * Sends a request to bind a mobile number through MobileBindApi and reports the result to a single
 * Callback, using the server's reason text as the failure reason. On a successful bind it also
 * writes the new number into LoginManager's current user and store.
 */
package com.dravilix.topvideo.core.login;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.login.api.MobileBindApi;

public class MobileBindControl {
	private static final String TAG = "MobileBindControl";
	
	/**
	 * 绑定手机号失败的原因。ERR_VERIFY：验证码不存在或者是有效期过期或者已被使用过。
	 */
	public static class MobileBindErrors {
		public static final String ERR_VERIFY = "ERR.VERIFY"; 
		public static final String ERR_EXISTS_MOBILE = "ERR.EXITSMOBILE"; 
		public static final String ERR_NETWORK = "ERROR_NETWORK";
	}
	
	public interface Callback {
		/**
		 * 
		 * @param isSuc 操作是否成功
		 * @param reason 操作失败的原因,成功取决于服务器返回的，是string类型，如"ERR.VERIFY"，"ERR.EXITSMOBILE"等
		 */
		void onBindResult(boolean isSuc, String reason);
	}
	
	private Context appContext;
	private Callback callback;
	
	public MobileBindControl(Context context) {
		appContext = context.getApplicationContext();
	}
	
	public void bindMobile(final String mobile, String verifyCode, String sessionId) {
        OnRequestListener bindListener = new OnRequestListener() {
			
			@Override
			public void onResponse(String url, int responseCode, Object result, int code) {
				Log.i(TAG,
						new StringBuilder().append("onResponse type:")
								.append(code).append(", result:").append(result)
								.toString());
				// With no callback set, the whole response is skipped, including the LoginManager
				// update, so setCallback must be called before the response arrives.
				if (null != callback) {
					boolean isSuc = false;
					// Failure with ERR_NETWORK is the default for any responseCode other than 1, a
					// null result, or a result that is not a BaseResult.
					String reason = MobileBindErrors.ERR_NETWORK;
					if (responseCode == 1 && result != null && result instanceof BaseResult) {
						BaseResult baseResult = (BaseResult)result;
						isSuc = baseResult.ok;
						// The server's reason is passed through even on success, where it may be
						// null or empty.
						reason = baseResult.reason;
						if (isSuc) {
							LoginManager.getInstance(appContext).updateMobile(mobile);
						}
					}
					Log.i(TAG, new StringBuilder().append("reason:").append(reason).toString());
					callback.onBindResult(isSuc, reason);
				}
				
			}
		};
		MobileBindApi.bindMobile(appContext, mobile, verifyCode, sessionId, bindListener);
    }
    
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
    
   
}
