/*
 * Process-wide singleton over LoginDbApi. getInstance is synchronized and keeps only the
 * application context, so an activity passed in is not held.
 */
package com.dravilix.topvideo.core.login;

import android.content.Context;

import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.login.store.LoginDbApi;

/**
 * Reads the logged-in user straight from the login provider, for processes that do not run the
 * LoginManager of the main process.
 */
public class UserInfoProvider {
    private static UserInfoProvider instance;

    private LoginDbApi dbApi;

    public static synchronized UserInfoProvider getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoProvider(context.getApplicationContext());
        }
        return instance;
    }

    private UserInfoProvider(Context context) {
        dbApi = new LoginDbApi(context);
    }

    /**
     * The user that logged in last, or null when there is none.
     */
    public UserInfo2 getUserInfo() {
        // Queries the database on each call and caches nothing here, so a login made by another
        // process shows up on the next call.
        return dbApi.getLastLoginUserInfo();
    }
}
