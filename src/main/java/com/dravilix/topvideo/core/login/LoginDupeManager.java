/*
 * Keeps a copy of the last logged-in user, read from LoginDbApi, and refreshes it whenever the
 * user-info content URI or any URI below it changes. The first getInstance builds the singleton,
 * which loads the stored user and registers the observer; release unregisters the observer and
 * drops the instance. When the observer fires, the store is re-read, the cached user is swapped
 * under the OBJECT_TAG lock, and then every Listener is told under the LoginContentObserver class
 * lock. Reads of the user and changes to the listener list take these two separate locks.
 */
package com.dravilix.topvideo.core.login;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.login.model.SessionData;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.login.provider.LoginDbContract.UserInfoColumns;
import com.dravilix.topvideo.core.login.store.LoginDbApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the login user info outside the main process, synced through a content observer.
 */
public class LoginDupeManager {
	public static final String TAG="LoginDupeManager";
	private Context context;
	private LoginDbApi store;
	private UserInfo2 userInfo;

	private static LoginDupeManager instance=null;
	private static final String OBJECT_TAG="LoginDupeManager";
	private List<Listener> listeners=null;
	private LoginContentObserver  userInfoObserver = null;

	public interface Listener{

		public void onUserInfoChanged(UserInfo2 userInfo);
		public void onSessionChanged(SessionData session);
	}
	public static LoginDupeManager getInstance(Context context){
		if(instance==null){
			synchronized (LoginDupeManager.class) {
				if(instance==null){
					// The context from the first caller is kept for the singleton's whole life,
					// and contexts passed by later callers are ignored.
					instance=new LoginDupeManager(context);
				}
			}
		}
		return instance;
	}
	public static void release(){
		if(instance!=null){
			instance.destroy();
		}
		// The instance is cleared even when it was already null, so the next getInstance builds a
		// fresh manager that reloads the store and registers a new observer.
		instance=null;
	}
	private void destroy() {
		unregisterObserver();
	}
	private LoginDupeManager(Context context) {
		this.context=context;
		init();
	}
	private  void init(){
		store = new LoginDbApi(context);
		// This can be null when nothing is stored, in which case getUserName returns an empty
		// string.
		userInfo=store.getLastLoginUserInfo();
		listeners = new ArrayList<Listener>();
		registerObserver();
	}

	public UserInfo2 getUserInfo(){
		// Both getters lock on the string constant OBJECT_TAG, the same lock notifyUserInfoChanged
		// holds while it swaps the user, so a reader never sees the swap half done.
		synchronized (OBJECT_TAG) {
			return userInfo;
		}
		
	}
	public String getUserName(){
		synchronized (OBJECT_TAG) {
			return (userInfo!=null) ? userInfo.getUserId():"";
		}
	}
	private void registerObserver(){
		if(userInfoObserver == null){
			// A no-argument Handler binds to the calling thread's Looper, so the first getInstance
			// must run on a thread that has one; onChange is later delivered on that thread.
			userInfoObserver = new LoginContentObserver(new Handler());
			ContentResolver resolver = store.getContentResolver();
			// Passing true also reports changes to URIs below CONTENT_URI, such as single user
			// rows.
			resolver.registerContentObserver(UserInfoColumns.CONTENT_URI, true, userInfoObserver);
		}
	}

	private void unregisterObserver(){
		if(userInfoObserver != null){
			ContentResolver resolver = store.getContentResolver();
			resolver.unregisterContentObserver(userInfoObserver);
			userInfoObserver = null;
		}
	}
	public void addListener(Listener listener) {
		// The listener list is guarded by the LoginContentObserver class lock, which the notify
		// loops also hold while iterating.
		synchronized (LoginContentObserver.class) {
			listeners.add(listener);
		}
	}

	public void removeListener(Listener listener) {
		 synchronized (LoginContentObserver.class) {
			if(listeners!=null && listeners.size()>0){
				listeners.remove(listener);
			}
		 }
	}
	private void notifyUserInfoChanged(UserInfo2 newInfo){
        Log.d(TAG,"notifyUserInfoDataChanged");
        synchronized (OBJECT_TAG) {
        	userInfo=newInfo;
		}
		synchronized (LoginContentObserver.class) {
			for (Listener listener: listeners) {
				listener.onUserInfoChanged(newInfo);
			}
		}
	}
	private void notifySessionChanged(SessionData session){
		Log.d(TAG,"notifyUserSessionDataChanged");
		synchronized (LoginContentObserver.class) {
			for (Listener listener: listeners) {
				listener.onSessionChanged(session);
			}
		}
		
	}
	private class LoginContentObserver extends ContentObserver {
		public LoginContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			Log.d(TAG,"LoginContentObserver onChange");
			super.onChange(selfChange);
			// The whole last-login user is re-read instead of the changed row alone; a null result
			// clears the cached user and is also passed on to the listeners.
			UserInfo2 userInfo = store.getLastLoginUserInfo();
			notifyUserInfoChanged(userInfo);
		}
	}
	private class SessionContentObserver extends ContentObserver {
		public SessionContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// The session lookup is keyed by the cached user's encrypted id, so nothing is sent
			// while no user is cached.
			if(userInfo != null){
				SessionData sessionData = store.getSessionData(userInfo.getEncryptedUserId());
				notifySessionChanged(sessionData);
			}
		}
	}



}
