/*
 * Reads and writes login records through a ContentResolver: user profiles, social accounts per
 * platform, and sessions, each in its own table keyed by the user_id column. Writers build
 * ContentValues from models with the *Values helpers, and readers turn cursor rows back into
 * models with the parse* helpers. Writes act as upserts: addUserInfo defers to updateUserInfo when
 * the user exists, updateUserInfo inserts accounts that have no row yet, and updateSessionData
 * reads first to choose between update and insert. deleteUserInfo clears all three tables for one
 * user.
 */
package com.dravilix.topvideo.core.login.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.core.login.constants.Gender;
import com.dravilix.topvideo.core.login.constants.LoginType;
import com.dravilix.topvideo.core.login.model.SessionData;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.core.login.provider.LoginDbContract.OAuthColumns;
import com.dravilix.topvideo.core.login.provider.LoginDbContract.SessionColumns;
import com.dravilix.topvideo.core.login.provider.LoginDbContract.UserInfoColumns;
import com.dravilix.topvideo.core.social.OauthInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LoginDbApi {
	public static final String LOG_TAG = "LoginDbApi";
	private ContentResolver mResolver;
	
	public LoginDbApi(Context context) {
		mResolver = context.getContentResolver();
	}
	
	public ContentResolver getContentResolver() {
		return mResolver;
	}
	
	/**
	 * 添加用户资料
	 * @param info
	 * @return
	 */
	public int addUserInfo(UserInfo2 info) {
		// Returns 0 for null info or a failed insert, 1 for a new row, or the updated row count
		// when the user already exists.
		if(info != null) {
			Log.d(LOG_TAG, "addUserInfo userInfo.userId="+info.toString());
			UserInfo2 old = getUserInfoByUserId(info.getEncryptedUserId());
			if(old != null) {
				return updateUserInfo(info);
			} else {
				Uri uri = mResolver.insert(UserInfoColumns.CONTENT_URI, userInfoValues(info));
				int result = uri != null ? 1 : 0;
				// Accounts are written only after the user row was inserted, and each one is
				// inserted without checking for an existing row.
				if(uri != null && info.getSocialAccounts() != null && !info.getSocialAccounts().isEmpty()) {
					Set<LoginType> keys = info.getSocialAccounts().keySet();
					for(LoginType type : keys) {
						OauthInfo oauthInfo = info.getSocialAccounts().get(type);
						addOauthInfo(info.getEncryptedUserId(), type, oauthInfo);
					}
				}
				return result;
			}
		}
		return 0;
	}
	
	public int addOauthInfo(String enUserId, LoginType type, OauthInfo oauthInfo) {
		// Plain insert with no existence check; returns 1 if the provider gave back a Uri, else 0.
		Uri uri = mResolver.insert(OAuthColumns.CONTENT_URI, oauthValues(enUserId, type, oauthInfo));
		return uri != null ? 1 : 0;
	}
	
	
	/**
	 * 删除用户资料
	 * @param enUserId
	 * @return
	 */
	public int deleteUserInfo(String enUserId) {
		Log.d(LOG_TAG, "deleteUserInfo userInfo.userId="+enUserId);
		int result = 0;
		// An empty id deletes nothing and returns 0. Otherwise the returned count covers the
		// session rows only; the profile and account counts are just logged.
		if(!StringUtils.isEmpty(enUserId)) {
			int delete = mResolver.delete(UserInfoColumns.CONTENT_URI, "user_id = ?", new String[] {enUserId});
			Log.d(LOG_TAG, "deleteUserInfo userInfo result: "+delete);
			delete = mResolver.delete(OAuthColumns.CONTENT_URI, "user_id = ?", new String[] {enUserId});
			Log.d(LOG_TAG, "deleteUserInfo oauth result: "+delete);
			result = mResolver.delete(SessionColumns.CONTENT_URI, "user_id = ?", new String[] {enUserId});
			Log.d(LOG_TAG, "deleteUserInfo session result: "+result);
		}
		return result;
	}
	
	
	/**
	 * 更新用户资料
	 * @param info
	 * @return
	 */
	public int updateUserInfo(UserInfo2 info) {
		Log.d(LOG_TAG, "addUserInfo userInfo.userId="+info.toString());
		// The result is the number of profile rows changed; the account writes below don't affect
		// it.
		int result = mResolver.update(UserInfoColumns.CONTENT_URI,
    			userInfoValues(info), "user_id = ?", new String[] {info.getEncryptedUserId()});
		if(info.getSocialAccounts() != null && !info.getSocialAccounts().isEmpty()) {
			// Stored accounts are read once, so each incoming platform is updated if it has a row
			// and inserted if not. Platforms stored but missing from info are kept.
			Map<LoginType, OauthInfo> origins = getOauthInfoByUserId(info.getEncryptedUserId());
			Set<LoginType> keys = info.getSocialAccounts().keySet();
			for(LoginType type : keys) {
				OauthInfo oauthInfo = info.getSocialAccounts().get(type);
				if(origins != null && !origins.isEmpty() && origins.containsKey(type)) {
					updateOauthInfo(info.getEncryptedUserId(), type, oauthInfo);
				} else {
					addOauthInfo(info.getEncryptedUserId(), type, oauthInfo);
				}
			}
		} 
    	return result;
	}
	
	/**
	 * 更新用户头像
	 * @param enUserId
	 * @param avatar
	 * @return
	 */
	public int updateAvatar(String enUserId, String avatar) {
		// Changes only the avatar column; returns 0 if the user has no row.
		ContentValues values = new ContentValues();
		values.put("avatar", avatar);
		int update = mResolver.update(UserInfoColumns.CONTENT_URI,
				values,
				"user_id = ?",
				new String[] {enUserId});
		return update;
	}
	
	/**
	 * 更新用户电话号码
	 * @param enUserId
	 * @param phone
	 * @return
	 */
	public int updateMobile(String enUserId, String phone) {
		// Changes only the mobile column; returns the rows updated.
		ContentValues values = new ContentValues();
		values.put("mobile", phone);
		int update = mResolver.update(UserInfoColumns.CONTENT_URI,
				values,
				"user_id = ?",
				new String[] {enUserId});
		return update;
	}
	
	/**
	 * 更新用户资料
	 * @param info
	 * @return
	 */
	public int updateUserProfile(UserInfo2 info) {
		// Writes only nickname, avatar and sign, and leaves the other profile columns as stored.
		int result = mResolver.update(UserInfoColumns.CONTENT_URI,
    			userProfileValues(info), "user_id = ?", new String[] {info.getEncryptedUserId()});
    	return result;
	}
	
	
	/**
	 * 更新用户社交账号
	 * @param enUserId
	 * @param type
	 * @param oauthInfo
	 * @return
	 */
	public int updateOauthInfo(String enUserId, LoginType type, OauthInfo oauthInfo) {
		// Matches on both user and platform name, so rows for the user's other platforms are left
		// alone.
		return mResolver.update(OAuthColumns.CONTENT_URI, 
				oauthValues(enUserId, type, oauthInfo), 
				"user_id = ? and platform = ?", 
				new String[] {enUserId, type.name()});
	}
	
	/**
	 * 更新用户最后登录时间
	 * @param enUserId
	 * @param time
	 * @return
	 */
	public int updateLastLoginTime(String enUserId,long time) {
		// Returns the number of rows updated, 0 when the user has no row.
		ContentValues values = new ContentValues();
		values.put("last_login_time", time);
		int result = mResolver.update(UserInfoColumns.CONTENT_URI,
				values, "user_id = ?", new String[] {enUserId});
		return result;
	}
	/**
	 * 根据userId获取社交账号信息
	 * @param enUserId
	 * @return
	 */
	public Map<LoginType, OauthInfo> getOauthInfoByUserId(String enUserId) {
		Log.d(LOG_TAG, "getOauthInfoByUserId");
		Cursor cursor = mResolver.query(OAuthColumns.CONTENT_URI, 
				null, 
				"user_id = ?", 
				new String[] {enUserId},
				null);
		// Remains null, not an empty map, when the user has no rows.
		Map<LoginType, OauthInfo> list = null;
		if (cursor != null && cursor.getCount() > 0) {
			Log.d(LOG_TAG, "getOauthInfoByUserId cursor count = "+cursor.getCount());
			list = new HashMap<LoginType, OauthInfo>();
			while(cursor.moveToNext()) {
				// Reverses the name() written by oauthValues; text that matches no constant makes
				// valueOf throw IllegalArgumentException.
				LoginType type = LoginType.valueOf(cursor.getString(cursor.getColumnIndex("platform")));
				Log.d(LOG_TAG, "getOauthInfoByUserId type = "+ type);
				OauthInfo info = parseOauthInfo(cursor);
				list.put(type, info);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}
	
	public UserInfo2 getLastLoginUserInfo() {
		Log.d(LOG_TAG, "getLastLoginUserInfo");
		// No selection or sort order is given, so the result is whichever row the provider returns
		// first.
		Cursor cursor = mResolver.query(UserInfoColumns.CONTENT_URI,
				null, 
				null, 
				null,
				null);
		UserInfo2 info = null;
		if (cursor != null && cursor.moveToFirst()) {
			info = parseUserInfo(cursor);
			// A second query attaches the accounts, which stay null when the user has none.
			info.setSocialAccounts(getOauthInfoByUserId(info.getEncryptedUserId()));
		}
		if (cursor != null) {
			cursor.close();
		}
		return info;
	}
	
	/**
	 * 根据userId获取用户信息
	 * @param enUserId
	 * @return
	 */
	public UserInfo2 getUserInfoByUserId(String enUserId) {
		Log.d(LOG_TAG, "getUserInfoByUserId userId="+enUserId);
		Cursor cursor = mResolver.query(UserInfoColumns.CONTENT_URI,
				null, 
				"user_id = ?", 
				new String[] {enUserId},
				null);
		UserInfo2 info = null;
		if (cursor != null && cursor.moveToFirst()) {
			info = parseUserInfo(cursor);
			// A second query attaches the accounts; the result is null when no profile row
			// matches.
			info.setSocialAccounts(getOauthInfoByUserId(info.getEncryptedUserId()));
		}
		if (cursor != null) {
			cursor.close();
		}
		return info;
	}
	
	/**
	 * If reading a column throws IllegalStateException, the trace is printed and a partly filled
	 * object is returned, not null.
	 */
	private SessionData parseSessionData(Cursor cursor) {
		int sessionIndex = cursor.getColumnIndex("session_id");
		int expireTimeIndex = cursor.getColumnIndex("session_expires");
		SessionData data = null;
		try {
			data = new SessionData();
			data.sessionId= cursor.getString(sessionIndex);
			data.expireTime= cursor.getLong(expireTimeIndex);
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
		}
		return data;
	}
	
	/**
	 * The reverse of userInfoValues: gender goes through Gender.convertData2Gender and the login
	 * type through LoginType.valueOf.
	 */
	private UserInfo2 parseUserInfo(Cursor cursor) {
		int idIndex = cursor.getColumnIndex("user_id");
		int nickNameIndex = cursor.getColumnIndex("nickname");
		int avatarIndex = cursor.getColumnIndex("avatar");
		int birthdayIndex = cursor.getColumnIndex("birthday");
		int signIndex = cursor.getColumnIndex("sign");
		int tagsIndex = cursor.getColumnIndex("tags");
		int realNameIndex = cursor.getColumnIndex("real_name");
		int homeImgIndex = cursor.getColumnIndex("homeimg");
		int genderIndex = cursor.getColumnIndex("gender");
		int locationIndex = cursor.getColumnIndex("location");
		int expiresIndex = cursor.getColumnIndex("expires");
		int lastLoginTimeIndex = cursor.getColumnIndex("last_login_time");
		int groupIndex = cursor.getColumnIndex("user_group");
		int mobileIndex = cursor.getColumnIndex("mobile");
		int typeIndex = cursor.getColumnIndex("login_type");
		UserInfo2 info = null;
		try {
			info = new UserInfo2();
			info.setEncryptedUserId(cursor.getString(idIndex));
			info.setNickName(cursor.getString(nickNameIndex));
			info.setAvatar(cursor.getString(avatarIndex));
			info.setBirthday(cursor.getString(birthdayIndex));
			info.setSign(cursor.getString(signIndex));
			info.setTags(cursor.getString(tagsIndex));
			info.setRealName(cursor.getString(realNameIndex));
			info.setHomeImg(cursor.getString(homeImgIndex));
			info.setGender(Gender.convertData2Gender(cursor.getString(genderIndex)));
			info.setLocation(cursor.getString(locationIndex));
			info.setExpires(cursor.getLong(expiresIndex));
			info.setLastLoginTime(cursor.getLong(lastLoginTimeIndex));
			info.setGroup(cursor.getInt(groupIndex));
			info.setMobile(cursor.getString(mobileIndex));
			info.setLoginType(LoginType.valueOf(cursor.getString(typeIndex)));
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
		}
		return info;
	}
	
	private OauthInfo parseOauthInfo(Cursor cursor) {
		int authIdIndex = cursor.getColumnIndex("authId");
		int tokenIndex = cursor.getColumnIndex("token");
		int expireIndex = cursor.getColumnIndex("expire");
		int avatarIndex = cursor.getColumnIndex("avatar");
		int nickNameIndex = cursor.getColumnIndex("nick_name");
		OauthInfo info = null;
		try {
			info = new OauthInfo();
			info.setExpireTime(cursor.getLong(expireIndex));
			info.setOauthId(cursor.getString(authIdIndex));
			info.setToken(cursor.getString(tokenIndex));
			info.setAvatar(cursor.getString(avatarIndex));
			info.setNickName(cursor.getString(nickNameIndex));
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
		}
		return info;
	}
	
	/**
	 * The three columns that updateUserProfile overwrites.
	 */
	private ContentValues userProfileValues(UserInfo2 info) {
		ContentValues values = new ContentValues();
		values.put("nickname", info.getNickName());
		values.put("avatar", info.getAvatar());
		values.put("sign", info.getSign());
		return values;
	}
	
	/**
	 * Calls getGender and getLoginType on info, so both must be set.
	 */
	private ContentValues userInfoValues(UserInfo2 info) {
		ContentValues values = new ContentValues();
		values.put("user_id", info.getEncryptedUserId());
		values.put("nickname", info.getNickName());
		values.put("avatar", info.getAvatar());
		values.put("birthday", info.getBirthday());
		values.put("sign", info.getSign());
		values.put("tags", info.getTags());
		values.put("real_name", info.getRealName());
		values.put("homeimg", info.getHomeImg());
		values.put("gender", info.getGender().getData());
		values.put("location", info.getLocation());
		values.put("expires", info.getExpires());
		values.put("user_group", info.getGroup());
		values.put("mobile", info.getMobile());
		values.put("login_type", info.getLoginType().name());
		values.put("last_login_time", info.getLastLoginTime());
		return values;
	}
	
	/**
	 * platform holds type.name(), the value that updateOauthInfo and getOauthInfoByUserId match
	 * on.
	 */
	private ContentValues oauthValues(String userId, LoginType type, OauthInfo oauthInfo) {
		ContentValues values = new ContentValues();
		values.put("user_id", userId);
		values.put("platform", type.name());
		values.put("authId", oauthInfo.getOauthId());
		values.put("expire", oauthInfo.getExpireTime());
		values.put("token", oauthInfo.getToken());
		values.put("avatar", oauthInfo.getAvatar());
		values.put("nick_name", oauthInfo.getNickName());
		return values;
	}
	
	private ContentValues sessionValues(String enUserId, SessionData data) {
		ContentValues values = new ContentValues();
		values.put("user_id", enUserId);
		values.put("session_id", data.sessionId);
		values.put("session_expires", data.expireTime);
		return values;
	}
	
	/**
	 * Reads the first session row for the user, or returns null when there is none.
	 */
	public SessionData getSessionData(String enUserId) {
		Log.d(LOG_TAG, "getSessionData userId: "+enUserId);
		Cursor cursor = mResolver.query(SessionColumns.CONTENT_URI, null, "user_id = ?", new String[] {enUserId}, null);
		SessionData data = null;
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				data = parseSessionData(cursor);
			}
			cursor.close();
		}
		return data;
	}
	
	/**
	 * Returns true when at least one row was updated or the insert returned a Uri.
	 */
	public boolean updateSessionData(String enUserId,SessionData data) {
		Log.d(LOG_TAG, "updateSessionData begin userId: "+enUserId+ " sessionData: "+ data);
		SessionData old = getSessionData(enUserId);
		Log.d(LOG_TAG, "updateSessionData old: "+old);
		boolean result = true;
		if(old != null ) {
			int update = mResolver.update(SessionColumns.CONTENT_URI, sessionValues(enUserId, data), "user_id = ? ", new String[] {enUserId});
			Log.d(LOG_TAG, "updateSessionData result: "+update);
			result = update > 0;
		} else {
			Uri uri = mResolver.insert(SessionColumns.CONTENT_URI, sessionValues(enUserId, data));
			Log.d(LOG_TAG, "addSessionData uri: "+uri);
			result = uri != null;
		}
		return result;
	}
	
}
