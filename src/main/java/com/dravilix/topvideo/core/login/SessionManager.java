/*
 * Keeps the session id and expiry time of the logged-in user, loads them from LoginDbApi when
 * built, and renews them before they expire. A main-looper handler drives renewal:
 * checkAndUpdateSession or updateSession queues MSG_RENEW, and requestSession then sends
 * UserLoginApi.renewSession with this object as the listener. onResponse hands the result to
 * resetSession, which caches the session, writes it to the database and queues MSG_POST_UPDATE one
 * minute before the new expiry, so the cycle repeats. Scheduling only happens when the process
 * name equals PACKAGE_NAME, and mRequesting stops requests from overlapping.
 */
package com.dravilix.topvideo.core.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.dravilix.base.utils.CommonUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.base.utils.network.NetworkUtils;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.TopVideoApplication;
import com.dravilix.topvideo.core.login.api.UserLoginApi;
import com.dravilix.topvideo.core.login.api.param.RenewSessionParam;
import com.dravilix.topvideo.core.login.api.result.RenewSessionResult;
import com.dravilix.topvideo.core.login.constants.LoginType;
import com.dravilix.topvideo.core.login.model.SessionData;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.login.store.LoginDbApi;
import com.dravilix.topvideo.core.social.OauthInfo;
import com.dravilix.topvideo.utils.DeviceUtils;
import com.dravilix.topvideo.utils.ToastUtil;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registered as the HttpResponseListener of renewal requests, so their results arrive in
 * onResponse.
 */
public class SessionManager implements HttpResponseListener {
	private static final String LOG_TAG = "SessionManager";

	/**
	 * updateSession and reacquireSession compare the current process name with this value, and do
	 * nothing in any other process.
	 */
	private static final String PACKAGE_NAME = "com.dravilix.topvideo";
	
	/**
	 * handleSessionAction matches these strings: EXPIRED schedules a renewal and RELOGIN schedules
	 * a forced logout.
	 */
	private static final String RELOGIN_ACTION = "SES-RELOGIN";
	private static final String EXPIRED_ACTION = "SES-EXPIRED";

	/**
	 * A session counts as due once 60,000 ms or less remain, and resetSession plans the next
	 * renewal this far ahead of expiry.
	 */
	private static final long MIN_EXPIRE_TIME = 60 * 1000; //milliseconds
	/**
	 * Pending messages are removed before a new one is sent, so calls that arrive within this
	 * delay collapse into one.
	 */
	private static final long RENEW_DELAY = 1000; //milliseconds
	
	private static final int MSG_RENEW = 1;
	private static final int MSG_REACQUIRE = 2;
	private static final int MSG_POST_UPDATE  = 3;
	
	/**
	 * Created lazily by getInstance and cleared by release.
	 */
	private static SessionManager sInstance = null;
	
	private Context mContext;
	private Handler mHandler;
	
	private LoginDbApi mDbApi;
	
	/**
	 * volatile, so a value set on the main thread by resetSession's posted Runnable, or by
	 * onLogout, is seen by getSession on other threads.
	 */
	private volatile SessionData mSessionData;
	
	/**
	 * True from the moment a renewal is sent until onResponse runs; requestSession skips sending
	 * while it is set.
	 */
	private AtomicBoolean mRequesting = new AtomicBoolean(false);
	
	private SessionManager(Context context) {
		mContext = context;
		// Bound to the main looper, so every MSG_* step and the posted session write run on the
		// main thread.
		mHandler = new SessionHandler(Looper.getMainLooper());
		mDbApi = new LoginDbApi(context);
		Log.d(LOG_TAG,"SessionManager init process: "+ CommonUtils.getCurrentProcessName(context));
		String enUserId = LoginManager.getInstance(context).getUserId();
		Log.d(LOG_TAG,"SessionManager init enUserId: "+ enUserId);
		// Null when no row is stored for this user; checkAndUpdateSession below treats that case
		// separately.
		mSessionData = mDbApi.getSessionData(enUserId);
		Log.d(LOG_TAG,"SessionManager init mSessionData: "+ mSessionData+" process: "+ CommonUtils.getCurrentProcessName(context));
		// Building the singleton can schedule a renewal right away if the stored session is
		// missing or close to expiry.
		checkAndUpdateSession(mSessionData);
	}
	
	public static SessionManager getInstance(Context context) {
		if(sInstance == null) {
			sInstance = new SessionManager(context.getApplicationContext());
		}
		return  sInstance;
	}
	
	public static void release() {
		if(sInstance != null) {
			// Drops pending messages and runnables so a released instance schedules nothing
			// further; the next getInstance reloads from the database.
			sInstance.cancelMessages();
			sInstance = null;
		}
	}

	/**
	 * Reads the session id straight from the database for the user that UserInfoProvider returns,
	 * without using the singleton's cache. Returns null when either lookup finds nothing.
	 */
	public static String getSessionFromOtherProcess(Context context){
		String sessionId = null;
		Log.d(LOG_TAG,"getSessionFromOtherProcess process: "+ CommonUtils.getCurrentProcessName(context));
		UserInfo2 userInfo2 = UserInfoProvider.getInstance(context).getUserInfo();
		Log.d(LOG_TAG,"getSessionFromOtherProcess userInfo:"+userInfo2);
		if(userInfo2 != null){
			LoginDbApi dbApi = new LoginDbApi(context);
			SessionData sessionData = dbApi.getSessionData(userInfo2.getEncryptedUserId());
			Log.d(LOG_TAG,"getSessionFromProvider sessionData:"+sessionData);
			if(sessionData != null){
				sessionId = sessionData.sessionId;
			}
		}
		return sessionId;
	}
	
	private void cancelMessages() {
		if(mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}
	
	/**
	 * Returns the cached id as it was before any renewal; with update true it can only schedule
	 * one, so the caller may still get the old id.
	 */
	public String getSession(boolean update) {
		Log.d(LOG_TAG,"getSession mSessionData: "+ mSessionData);
		String session = mSessionData != null ? mSessionData.sessionId: null;
		if(update) {
			checkAndUpdateSession(mSessionData);
		}
		return session;
	}
	
	/**
	 * Example: with expireTime 30,000 ms ahead, interval is 30,000 ≤ 60,000, so updateSession
	 * runs; with 300,000 ms ahead nothing happens. A null session triggers a renewal only while
	 * logged in.
	 */
	private void checkAndUpdateSession(SessionData sessionData) {
		Log.d(LOG_TAG,"checkAndUpdateSession sessionData: "+ sessionData);
		if(sessionData != null) {
			long currTime =  System.currentTimeMillis();
			long interval = sessionData.expireTime - currTime;
			Log.d(LOG_TAG,"checkAndUpdateSession isExpire currTime: "+currTime+" interval: "+interval+" interval MIN_EXPIRE_TIME: "+MIN_EXPIRE_TIME);
			if(interval <= MIN_EXPIRE_TIME) {
				updateSession();
			}
		}else if(LoginManager.getInstance(mContext).isLoggedIn()) {
			Log.d(LOG_TAG,"checkAndUpdateSession is null");
			updateSession();
		}
	}
	
	/**
	 * Removing any pending MSG_RENEW first means several calls within RENEW_DELAY produce a single
	 * request.
	 */
	public void updateSession() {
		String processName = CommonUtils.getCurrentProcessName(mContext);
		Log.d(LOG_TAG,"updateSession processName: "+ processName);
		if(PACKAGE_NAME.equals(processName)) {
			Log.d(LOG_TAG,"updateSession");
			mHandler.removeMessages(MSG_RENEW);
			mHandler.sendEmptyMessageDelayed(MSG_RENEW, RENEW_DELAY);
		}
	}
	
	/**
	 * Also cancels pending renew and post-update messages, so no renewal can run after the session
	 * has been declared invalid.
	 */
	public void reacquireSession() {
		String processName = CommonUtils.getCurrentProcessName(mContext);
		Log.d(LOG_TAG,"reacquireSession processName: "+ processName);
		if(PACKAGE_NAME.equals(processName)) {
			Log.d(LOG_TAG,"reacquireSession");
			mHandler.removeMessages(MSG_RENEW);
			mHandler.removeMessages(MSG_REACQUIRE);
			mHandler.removeMessages(MSG_POST_UPDATE);
			mHandler.sendEmptyMessageDelayed(MSG_REACQUIRE, RENEW_DELAY);
		}
	}
	
	/**
	 * The isLoggedIn check means a second reacquire after logout shows no toast and does nothing.
	 */
	private void performReacquireSession() {
		boolean isLogin = LoginManager.getInstance(mContext).isLoggedIn();
		Log.d(LOG_TAG,"performReacquireSession isLogin: "+ isLogin);
		if(isLogin) {
			ToastUtil.createToast(mContext, R.string.yf_session_invalid, Toast.LENGTH_SHORT);
	        LoginManager.getInstance(mContext).logout();
		}
	}
	
	/**
	 * Nothing is sent when offline, when a request is in flight, or when the user, account map,
	 * platform name or matching account entry is missing.
	 */
	private void requestSession() {
		boolean networkConnected = NetworkUtils.isNetworkConnected(mContext);
		Log.d(LOG_TAG,"requestSession networkConnected: "+ networkConnected);
		if(networkConnected) {
			if(mRequesting.get()) {
				Log.d(LOG_TAG,"requestSession ing....");
			} else {
				UserInfo2 userInfo2 = LoginManager.getInstance(mContext).getUserInfo();
				LoginType loginType = userInfo2 != null ? userInfo2.getLoginType() : null;
				String userId = userInfo2 != null ? userInfo2.getUserId() : null;
				Log.d(LOG_TAG,"requestSession loginType: "+ loginType+ " userId: "+ userId);
				Map<LoginType, OauthInfo> info = userInfo2 != null ? userInfo2.getSocialAccounts() : null;
				if(info != null && loginType != null) {
					OauthInfo oauthInfo = info.get(loginType);
					String authType = LoginUtil.toPlatformName(loginType);
					Log.d(LOG_TAG,"requestSession authType:"+ authType+" oauthInfo: "+ oauthInfo);
					if(!StringUtils.isEmpty(authType) && oauthInfo != null) {
						// Set before sending, so a MSG_RENEW delivered meanwhile is skipped;
						// onResponse clears it.
						mRequesting.set(true);
						RenewSessionParam param = new RenewSessionParam(oauthInfo.getOauthId(), DeviceUtils.getUuid(mContext), oauthInfo.getToken());
						UserLoginApi.renewSession(mContext, param, authType, userId, this);
					}
				}
			}
		}
	}
	
	/**
	 * Goes through getInstance with the application context, so the action reaches whichever
	 * singleton is current.
	 */
	public void handleSessionAction(String action) {
		if(EXPIRED_ACTION.equals(action)) {
			SessionManager.getInstance(TopVideoApplication.getAppContext()).updateSession();
		} else if(RELOGIN_ACTION.equals(action)) {
			SessionManager.getInstance(TopVideoApplication.getAppContext()).reacquireSession();
		}
	}
	
	/**
	 * expirePeriod is in seconds. The current user name is passed as the owner, so resetSession's
	 * owner check passes whenever a name is set.
	 */
	protected void onLogin(String session, int expirePeriod) {
		Log.d(LOG_TAG,"onLogin expireTime: "+ expirePeriod);
		resetSession(session, expirePeriod, LoginManager.getInstance(mContext).getUserName());
	}
	
	/**
	 * Stores the session only when it is non-empty and userId equals the current user name;
	 * otherwise it just cancels pending renewals.
	 */
	private void resetSession(String session, int expirePeriod, String userId) {
		// Cancelled first so an older timer can't renew a session that is about to be replaced.
		mHandler.removeMessages(MSG_RENEW);
		mHandler.removeMessages(MSG_POST_UPDATE);
		String currUserId = LoginManager.getInstance(mContext).getUserName();
		Log.d(LOG_TAG,"resetSession userId: "+ userId+ " currUserId: "+ currUserId);
		if(!StringUtils.isEmpty(session) && !StringUtils.isEmpty(currUserId) && StringUtils.isEqual(currUserId, userId)) {
			// The multiplication by 1000L is done in long, so large second counts don't overflow
			// int.
			long span = expirePeriod * 1000L;
			long expireTime = System.currentTimeMillis() + span;
			Log.d(LOG_TAG,"resetSession expirePeriod: "+expirePeriod+" expireTime: "+expireTime);
			final SessionData data = new SessionData(session, expireTime);
			// The cached value changes on the main thread later, while the database write below
			// happens at once on the calling thread.
			mHandler.post(new Runnable() {
                @Override
                public void run() {
                	mSessionData = data;
                }
            });
			// Keyed by getUserId, the same key the constructor reads with.
			boolean result = mDbApi.updateSessionData(LoginManager.getInstance(mContext).getUserId(), data);
			Log.d(LOG_TAG,"resetSession save: "+ result);
			// Example: expirePeriod 3600 gives span 3,600,000 and renewTime 3,540,000 ms. A period
			// of 60 s or less gives a delay of zero or less, which Handler runs as soon as
			// possible.
			long renewTime = span - MIN_EXPIRE_TIME;
			Log.d(LOG_TAG,"resetSession  renewTime: "+renewTime);
			mHandler.sendEmptyMessageDelayed(MSG_POST_UPDATE, renewTime);
		}
	}
	
	/**
	 * Clears only the cached session; the stored row and any queued messages remain.
	 */
	protected void onLogout() {
		Log.d(LOG_TAG,"onLogout");
		mSessionData = null;
	}
	
	@Override
	public void onResponse(String requestKey, int state, Object result,
			int responseCode, Request request,
			Map<String, String> responseHeaders) {
		// The tag is passed to resetSession as the owner, and the result is dropped if it doesn't
		// match the current user name.
		Object tag = request.getTag();
		Log.d(LOG_TAG,"onResponse state: "+state+" result: "+ result+ " tag: "+ tag);
		// Only state 1 with a non-null result and a String tag updates the session.
		if(state == 1 && result != null && tag != null && tag instanceof String) {
			//update session info
			RenewSessionResult data = (RenewSessionResult) result;
			resetSession(data.session_id, data.session_expire, (String) tag);
		}
		// Cleared after every response, failed or not, so the next MSG_RENEW can send again.
		mRequesting.set(false);
	}

	
	/**
	 * MSG_POST_UPDATE goes back through updateSession, so the timed renewal is debounced and
	 * limited to the main process like any other.
	 */
	class SessionHandler extends Handler {

		public SessionHandler(Looper looper) {
			super(looper);
		}

		@Override
        public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_RENEW:
				requestSession();
				break;
			case MSG_REACQUIRE:
				performReacquireSession();
				break;
			case MSG_POST_UPDATE:
				Log.d(LOG_TAG,"post delay update session");
				updateSession();
				break;
			default:
			}
		}
		
	}
}
