/*
 * Requests a verification code for a receiver and turns the response into one VerifyListener
 * callback. requestVerify passes the shared mRequestListener to VerifyCodeApi. The response is
 * reported to whichever listener is set when it arrives, or dropped if none is set.
 */
package com.dravilix.topvideo.core.login;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.topvideo.core.api.json.encrypt.BaseFullDataResult;
import com.dravilix.topvideo.core.login.api.VerifyCodeApi;
import com.dravilix.topvideo.core.login.api.result.VerifyResult;

public class VerifyControl {

	private static final String LOG_TAG = "VerifyControl";
	
	public interface VerifyListener {
		
		/**
		 * get verify result
		 * @param success
		 * @param result
		 */
		public void onVerifyResult(boolean success, VerifyResult result);
	}
	
	private Context mContext;
	private VerifyListener mListener;
	
	public VerifyControl(Context context) {
		// Stores the application context, so the object doesn't keep an Activity alive while a
		// request is pending.
		mContext = context.getApplicationContext();
	}
	
	public void requestVerify(int verifyType, String receiver) {
		VerifyCodeApi.getVerifyCode(mContext, verifyType, receiver, mRequestListener);
	}
	
	public void setListener(VerifyListener listener) {
		mListener = listener;
	}
	
	private OnRequestListener mRequestListener = new OnRequestListener() {
		
		@Override
		public void onResponse(String requestKey, int resultCode, Object result, int type) {
			Log.i(LOG_TAG, "onResponse type:" + type + ", result:" + result);
			if (mListener != null) {
				boolean userInit = false;
				String reason = VerifyErrors.ERR_NETWORK;
				VerifyResult verifyResult = null;
				// Only resultCode 1 with a BaseFullDataResult counts; success then takes the
				// response's ok flag and the reason its reason text. Any other response reports
				// false with ERR_NETWORK.
				if (resultCode == 1 && result != null && result instanceof BaseFullDataResult) {
					BaseFullDataResult res = (BaseFullDataResult) result;
					verifyResult = (VerifyResult) res.getData();
					userInit = res.ok;
					reason = res.reason;
				}
				Log.i(LOG_TAG, "reason:"+reason);
				if (verifyResult == null) {
					// The listener always receives a non-null result that carries the reason, even
					// when no data came back.
					verifyResult = new VerifyResult();
				}
				verifyResult.reason = reason;
				mListener.onVerifyResult(userInit, verifyResult);
			}
		}
	};
	
	public static class VerifyErrors {

		public static final String ERR_AGAIN = "ERROR_AGAIN";
		
		public static final String ERR_NETWORK = "ERROR_NETWORK";
		
		public static final String ERR_FORMAT = "ERR.FORMART";
	}
}
