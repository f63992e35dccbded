/*
 * Holds the current user id and token in static fields for the life of the process, with no
 * persistence. clear resets both to null, which is also their state before any setter runs.
 */
package com.dravilix.topvideo.core.setting;

/**
 * 用于保存UserId 和 UserToken
 */
public class UserSession {

    private static String userId = null;
    private static String userToken = null;

    public static void setUserId(String userId) {
        UserSession.userId = userId;
    }

    public static void setUserToken(String userToken) {
        UserSession.userToken = userToken;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getUserToken() {
        return userToken;
    }

    public static void clear() {
        UserSession.userId = null;
        UserSession.userToken = null;
    }

}
