/*
 * Results of ModifyUserPresenter, delivered on the main thread; the CODE constants are implicitly
 * static final, and CODE_DUPLICATE_NICK selects onDuplicateNick.
 */
package com.dravilix.topvideo.core.login.presenter;

import com.dravilix.topvideo.core.login.model.Profile;

public interface ModifyUserCallback {
	public static int CODE_SUCCESS = 1;
	public static int CODE_NETWORK_ERROR = 2;
	public static int CODE_DUPLICATE_NICK = 3;

	void onRequestError(int status, int errorType);
	void onModifyError(int status, String reason);
	void onModifySuccess(Profile profile);
	void onDuplicateNick(int status,String recNick);
}
