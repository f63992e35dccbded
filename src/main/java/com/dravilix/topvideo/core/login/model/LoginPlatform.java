package com.dravilix.topvideo.core.login.model;

/**
 * 登录平台
 */
public enum LoginPlatform {
	/**
	 * Constant names are the strings accepted by UserInfo.setLoginPlatform(String).
	 */
	Official,// 官方账号
	SinaWeibo;// 新浪微博
}
