/*
 * Logs the user out only after checking that no reports are waiting to upload. startLogout sets
 * the loggingOut flag and asks UploadReportsTaskMng for a size; the size listener then either
 * reports failure or runs logout, which calls LoginManager.logout and posts success.
 * LoginManager's logout and unbind callbacks are forwarded to the listener on the main looper. The
 * constructor registers with both singletons and detach undoes both.
 */
package com.dravilix.topvideo.core.login.presenter;

import android.app.Activity;
import android.os.Handler;

import com.dravilix.topvideo.core.burst.model.ToastModel;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.constants.LoginType;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.user.notice.UploadReportsTaskMng;

public class LogoutUserPresenter implements com.dravilix.topvideo.core.login.LoginCallback {
	public static final String LOGOUT_USER_PRESENTER_TAG = "LogoutUserPresenter";

	private Activity activity;
	private LogoutCallback listener;
	private Handler handler;
	/**
	 * Volatile because the size callback may run on another thread. It marks that a logout is
	 * waiting, so size results from other sources are ignored.
	 */
	private volatile boolean loggingOut = false;
	private UploadReportsTaskMng.ProgressListener userListener = new UploadReportsTaskMng.ProgressListener() {

		@Override
		public void onSizeResult(final int reportCount, int finishCount) {
			if (loggingOut) {
				// Cleared before branching so one startLogout acts on one size result; later
				// results are ignored until startLogout runs again. finishCount is not used.
				loggingOut = false;
				// pending reports block the logout
				if (reportCount > 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (null != listener) {
								listener.onLogoutFailed();
							}
						}
					});
				} else {
					// Runs on whatever thread delivered the size result; only the listener
					// notification inside logout moves to the main thread.
					logout();
				}
			}
		}
	};

	public LogoutUserPresenter(Activity activity) {
		this.activity = activity;
		this.handler = new Handler(activity.getMainLooper());
		LoginManager.getInstance(this.activity.getApplicationContext()).setListener(this);
		UploadReportsTaskMng.getInstance(this.activity).addSizeListener(userListener);
	}

	public void setListener(LogoutCallback listener) {
		this.listener = listener;
	}

	/**
	 * Reports success once LoginManager.logout has run: its onLogout opens the wait dialog that the
	 * success closes.
	 */
	public void logout() {
		LoginManager.getInstance(activity.getApplicationContext()).logout();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (null != listener) {
					listener.onLogoutSuccess();
				}
			}
		});
	}

	public void startLogout() {
		loggingOut = true;
		UploadReportsTaskMng.getInstance(activity).querySize();
	}

	/**
	 * Undoes both registrations made in the constructor and drops the listener, so posted tasks
	 * that run afterwards notify nobody.
	 */
	public void detach() {
		LoginManager.getInstance(activity.getApplicationContext()).setListener(null);
		this.listener = null;
		UploadReportsTaskMng.getInstance(activity).removeSizeListener(userListener);
	}

	@Override
	public void onLoginSuccess(LoginType loginType, final int from, UserInfo2 userInfo, ToastModel toastModel) {
		// do nothing
	}

	@Override
	public void onLoginError(LoginType loginType, final int from, String errorMsg) {
		// do nothing
	}

	@Override public void onLogout(final LoginType loginType) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (null != listener) {
					listener.onLogout(loginType);
				}
			}
		});
	}

	@Override
	public void onUnbindFailure(final LoginType loginType, final int from, final String reason) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (null != listener) {
					listener.onUnbindFailure(loginType,reason);
				}
			}
		});
	}
}
