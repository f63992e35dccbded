/*
 * Logged-in user's record: profile fields, login type, group, mobile number, linked social
 * accounts and timing values. The user id is kept only in encrypted form; getUserId and setUserId
 * decrypt and encrypt through EncryptUtils with CryptConfig.secretKey1002, while the encrypted
 * accessors pass the stored text through unchanged. updateFromProfile and toProfile move the eight
 * shared profile fields to and from a Profile.
 */
package com.dravilix.topvideo.core.login.model;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.login.constants.Gender;
import com.dravilix.topvideo.core.login.constants.LoginType;
import com.dravilix.topvideo.core.social.OauthInfo;

import java.util.Map;

public class UserInfo2 {
	public static final String USER_INFO_TAG = "UserInfo";
	private String nickName;
	private String avatar;
	private String birthday;
	private Gender gender = Gender.Unknown;
	private String sign;
	private String tags;
	private long expires;
	/**
	 * Holds the id as encrypted text: setUserId encrypts before storing and getUserId decrypts on
	 * every call, so no field of this class keeps the plain id.
	 */
	private String encryptedUserId;
	private String realName;
	private String location;
	private LoginType loginType;
	private int group;
	private String mobile;
	/**
	 * Keyed by login type; the setter stores the given map reference and the getter returns that
	 * same reference, so later changes to the map show up here.
	 */
	private Map<LoginType, OauthInfo> socialAccounts;
	private String homeImg;
	private String remark;
	private long lastLoginTime;

	public LoginType getLoginType() {
		return loginType;
	}

	public void setLoginType(LoginType loginType) {
		this.loginType = loginType;
	}

	public static String getUserInfoTag() {
		return USER_INFO_TAG;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	/**
	 * Decrypts with the same key setUserId encrypts with, so a value set by setUserId round-trips;
	 * a value from setEncryptedUserId must have been encrypted with that key to decode.
	 */
	public String getUserId() {
		Log.d(USER_INFO_TAG, "getUserId userId=" + encryptedUserId);
		return EncryptUtils.decrypt(encryptedUserId, CryptConfig.secretKey1002);
	}

	public void setUserId(String userId) {
		Log.d(USER_INFO_TAG, "setUserId userId=" + userId);
		encryptedUserId = EncryptUtils.encrypt(userId, CryptConfig.secretKey1002);
	}

	public void setEncryptedUserId(String encryptUserId) {
		Log.d(USER_INFO_TAG, "getUserId encryptUserId=" + encryptUserId);
		this.encryptedUserId = encryptUserId;
	}

	public String getEncryptedUserId() {
		Log.d(USER_INFO_TAG, "getUserId getEncryptUserId=" + encryptedUserId);
		return encryptedUserId;
	}

	public long getExpires() {
		return expires;
	}

	public void setExpires(long expires) {
		this.expires = expires;
	}

	public Map<LoginType, OauthInfo> getSocialAccounts() {
		return socialAccounts;
	}

	public void setSocialAccounts(Map<LoginType, OauthInfo> socialAccounts) {
		this.socialAccounts = socialAccounts;
	}

	public String getHomeImg() {
		return homeImg;
	}

	public void setHomeImg(String homeImg) {
		this.homeImg = homeImg;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public int getGroup() {
		return group;
	}

	/**
	 * True only when group is exactly 1; the default 0 gives false.
	 */
	public boolean isGroupOne() {
		return group == 1;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Overwrites the eight profile fields from profile, nulls included; user id, login type, group
	 * and the other account fields are left alone. A null profile throws NullPointerException on
	 * the first getter.
	 */
	public void updateFromProfile(Profile profile) {
		this.avatar = profile.getAvatar();
		this.birthday = profile.getBirthday();
		this.gender = profile.getGender();
		this.location = profile.getLocation();
		this.nickName = profile.getNickName();
		this.realName = profile.getRealName();
		this.sign = profile.getSign();
		this.tags = profile.getTags();
	}

	/**
	 * Builds a new Profile from the same eight fields; its status stays 0, so isActive on the
	 * result returns false.
	 */
	public Profile toProfile() {
		Profile profile = new Profile();
		profile.setAvatar(avatar);
		profile.setBirthday(birthday);
		profile.setGender(gender);
		profile.setLocation(location);
		profile.setNickName(nickName);
		profile.setRealName(realName);
		profile.setSign(sign);
		profile.setTags(tags);
		return profile;
	}

	/**
	 * Prints the stored encrypted id under the label userId, not the decrypted one, and leaves out
	 * socialAccounts and remark.
	 */
	@Override
	public String toString() {
		return "UserInfo userId = " + encryptedUserId + ",nickName = " + nickName + ",expires=" + expires
				+ ",realName=" + realName + ",avatar=" + avatar + ",homeImg=" + homeImg + ",lastLoginTime="
				+ lastLoginTime + ",birthday=" + birthday + ",location=" + location + ",sign=" + sign + ",tags="
				+ tags + ",gender=" + gender + ",loginType=" + loginType + ",group=" + group + ",mobile=" + mobile;
	}
}
