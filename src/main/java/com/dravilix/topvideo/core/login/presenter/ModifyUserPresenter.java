/*
 * Sends a profile edit to the server and reports the outcome on the main thread. modifyUser builds
 * a ModifyUserParam and passes it to UserLoginApi.updateUserInfo with the shared requestListener.
 * That listener decrypts the response data, updates the LoginManager profile on success and calls
 * at most one ModifyUserCallback method per response. clearListener stops delivery to the listener
 * without cancelling a request in flight.
 */
package com.dravilix.topvideo.core.login.presenter;

import android.content.Context;
import android.os.Handler;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.http.OnRequestListener;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.LoginUtil;
import com.dravilix.topvideo.core.login.api.UserLoginApi;
import com.dravilix.topvideo.core.login.api.param.ModifyUserParam;
import com.dravilix.topvideo.core.login.api.result.DuplicateNickResult;
import com.dravilix.topvideo.core.login.api.result.ModifyUserResult;
import com.dravilix.topvideo.core.login.constants.Gender;
import com.dravilix.topvideo.core.login.model.Profile;
import com.dravilix.topvideo.utils.DeviceUtils;

public class ModifyUserPresenter {
	public static final String MODIFY_USER_PRESENTER_TAG = "ModifyUserPresenter";
	private Context context;
	private Handler handler;
	private ModifyUserCallback listener;
	private OnRequestListener requestListener = new OnRequestListener() {
		@Override
		public void onResponse(String tag, int resultType, Object data, int requestType) {
			// resultType 1: request succeeded
			if (resultType == 1 && data != null) {
				BaseResult resultData = (BaseResult) data;
				if (resultData.ok) {
					// The payload arrives encrypted with CryptConfig.secretKey1002 and is
					// decrypted before Jackson parses it into ModifyUserResult.
					String dataStr = EncryptUtils.decrypt(resultData.data,CryptConfig.secretKey1002);
					Log.d(MODIFY_USER_PRESENTER_TAG, " mModifyUserRequestListener data = " + dataStr);
					final ModifyUserResult userResult = JacksonUtils.shareJacksonUtils().parseJson2Obj(dataStr, ModifyUserResult.class);
					// A payload that does not parse leaves the listener with no callback for this
					// request.
					if (null != userResult) {
						Log.d(MODIFY_USER_PRESENTER_TAG, "mModifyUserRequestListener " + userResult.profile.toString());
						final Profile profile = LoginUtil.convertProfile(userResult.profile);
						handler.post(new Runnable() {
							@Override
							public void run() {
								// LoginManager is updated before, and independently of, the
								// listener check, so the stored profile changes even after
								// clearListener.
								LoginManager.getInstance(context.getApplicationContext()).updateProfile(profile);
								if (null != listener) {
									listener.onModifySuccess(profile);
								}
							}
						});
					}
				} else {
					// LoginUtil maps the reason text to a code; only CODE_DUPLICATE_NICK gets the
					// suggested nickname from the decrypted data, every other code passes the raw
					// reason on.
					final int errorCode = LoginUtil.errorCodeFromReason(((BaseResult) data).reason);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (null != listener) {
								if (errorCode == ModifyUserCallback.CODE_DUPLICATE_NICK) {
									String dataStr = EncryptUtils.decrypt(((BaseResult) data).data,CryptConfig.secretKey1002);
									Log.d(MODIFY_USER_PRESENTER_TAG, " mModifyUserRequestListener data = " + dataStr);
									DuplicateNickResult result = JacksonUtils.shareJacksonUtils().parseJson2Obj(dataStr, DuplicateNickResult.class);
									listener.onDuplicateNick(errorCode, result.rec_nick);
								} else {
									listener.onModifyError(errorCode, ((BaseResult) data).reason);
								}
							}
						}
					});
				}
			} else {
				// Reached when resultType is not 1 or data is null; the status is then
				// CODE_NETWORK_ERROR and resultType is passed as the error type.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (null != listener) {
							listener.onRequestError(ModifyUserCallback.CODE_NETWORK_ERROR, resultType);
						}
					}
				});
			}
		}
	};

	public ModifyUserPresenter(Context context) {
		this.context = context;
		this.handler = new Handler(context.getMainLooper());
	}

	public void setListener(ModifyUserCallback listener) {
		this.listener = listener;
	}

	public void clearListener() {
		this.listener = null;
	}

	public void modifyUser(String userId, String nickName, String sign, String avatarUrl, Gender gender) {
		ModifyUserParam param = new ModifyUserParam();
		// Null or empty nickName and avatarUrl are not copied, leaving those fields as
		// ModifyUserParam sets them; sign is copied as given, even when empty.
		if (!StringUtils.isEmpty(nickName)) {
			param.nick = nickName;
		}
		param.sign = sign;
		param.user_id = userId;
		if (!StringUtils.isEmpty(avatarUrl)) {
			param.avatar = avatarUrl;
		}
		// gender must not be null because getData is called on it.
		param.gender = gender.getData();
		param.hwid = DeviceUtils.getUuid(context);
		UserLoginApi.updateUserInfo(context, param, requestListener);
	}
}
