/*
 * Holds one account linked across several login platforms. Two EnumMaps keyed by LoginPlatform,
 * one of auth ids and one of UserInfo, are kept in step by addUserInfo, which stores the info and
 * copies its authId. The auth id map can also be changed alone through setPlatformAuthId. The
 * getters return the live map and the values view, so changes made through them change this
 * object.
 */
package com.dravilix.topvideo.core.login.model;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * 登录用户：统一用户id、当前使用的登录平台、最后登录时间，以及各平台的授权id和用户信息。
 */
public class LoginUser {
    // 用户ID
    private String userId;

    // 当前使用的登录平台
    private LoginPlatform usePlatform;

    // 最后登录时间
    private String lastLoginTime;

    // 各平台的授权id
    private Map<LoginPlatform, String> platformAuthIds = new EnumMap<LoginPlatform, String>(LoginPlatform.class);

    // 各平台的用户信息
    private Map<LoginPlatform, UserInfo> userInfos = new EnumMap<LoginPlatform, UserInfo>(LoginPlatform.class);

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public LoginPlatform getUsePlatform() {
        return usePlatform;
    }

    public void setUsePlatform(LoginPlatform usePlatform) {
        this.usePlatform = usePlatform;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /**
     * A null auth id removes the platform, so only linked platforms are listed.
     */
    public void setPlatformAuthId(LoginPlatform platform, String authId) {
        // Removes rather than storing null, so getPlatformAuthId gives null alike for a platform
        // never linked and one unlinked here.
        if (authId == null) {
            platformAuthIds.remove(platform);
        } else {
            platformAuthIds.put(platform, authId);
        }
    }

    public String getPlatformAuthId(LoginPlatform platform) {
        return platformAuthIds.get(platform);
    }

    public Map<LoginPlatform, String> getPlatformAuthIdMap() {
        return platformAuthIds;
    }

    /**
     * Also links the info's platform to its auth id.
     */
    public void addUserInfo(UserInfo userInfo) {
        // A second info for the same platform replaces the first. An info whose authId is null
        // unlinks that platform's auth id, while the info stays in userInfos.
        userInfos.put(userInfo.getLoginPlatform(), userInfo);
        setPlatformAuthId(userInfo.getLoginPlatform(), userInfo.authId);
    }

    public Collection<UserInfo> getUserInfos() {
        // The values come in LoginPlatform declaration order, because an EnumMap iterates by
        // ordinal.
        return userInfos.values();
    }

    @Override
    public String toString() {
        // User infos are left out of the text; only the auth id map is printed.
        return "LoginUser [userId=" + userId + ", usePlatform=" + usePlatform + ", lastLoginTime=" + lastLoginTime
                + ", platformAuthIds=" + platformAuthIds + "]";
    }
}
