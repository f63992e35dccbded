/*
 * Persistence contract for LoginUser: save or update one, read the most recent one, and clear
 * them.
 */
package com.dravilix.topvideo.core.login.db;

import com.dravilix.topvideo.core.login.model.LoginUser;

/**
 * 本地保存的登录用户及其平台信息。
 */
public interface LoginDatabase {

	void addOrUpdateLoginUserAndInfo(LoginUser loginUser, boolean isRefreshLoginInfo);

	LoginUser getLastLoginUser();

	int clearLoginUser();
}
