/*
 * Persists login state in two SQLite tables through a DBUtil: login-user rows (user id, platform
 * used, last login time, Sina Weibo auth id) and platform-account rows (auth id, token, nickname,
 * expiry, profile fields). addOrUpdateLoginUserAndInfo writes a user's row and then each of its
 * UserInfo rows, choosing insert or update after an existence query. getLastLoginUser reads the
 * newest user row, then fetches one UserInfo for each platform/auth-id pair it holds. Data methods
 * need an instance built with the Context constructor, since only that sets dbHelper; release
 * closes that helper.
 */
package com.dravilix.topvideo.core.login.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.db.DataColumn;
import com.dravilix.base.utils.db.DBUtilFactory;
import com.dravilix.base.utils.db.DBUtil;
import com.dravilix.base.utils.db.IDatabaseDao;
import com.dravilix.base.utils.db.TableUtils;
import com.dravilix.topvideo.core.login.LoginInfoHelper;
import com.dravilix.topvideo.core.login.model.LoginPlatform;
import com.dravilix.topvideo.core.login.model.LoginUser;
import com.dravilix.topvideo.core.login.model.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class LoginDao implements IDatabaseDao, LoginDatabase {
	public static final String TAG = "LoginDao";
	private Context context;
	private DBUtil dbHelper;
	/**
	 * Login rows reach platform rows only through the auth id kept in COLUMN_SINA_WEIBO, which
	 * parseLoginUsers puts into the user's platform map.
	 */
	private static final String TABLE_LOGIN = "TABLE_NAME_LOGIN";
	private static final String TABLE_PLATFORM = "TABLE_NAME_PLATFORM";

	public static final String COLUMN_ID = BaseColumns._ID;
	public static final String COLUMN_USER_ID = "userId";
	public static final String COLUMN_USE_PLATFORM = "use_platform";
	public static final String COLUMN_LAST_LOGIN_TIME = "lastLoginTime";
	public static final String COLUMN_SINA_WEIBO = "tp_sina_weibo";

	public static final String COLUMN_PLATFORM = "platform";
	public static final String COLUMN_AUTH_ID = "authId";
	public static final String COLUMN_TOKEN = "token";
	public static final String COLUMN_NICKNAME = "nickname";
	public static final String COLUMN_EXPIRE = "expire";
	public static final String COLUMN_IMAGE_URL = "imageUrl";
	public static final String COLUMN_LOCATION = "location";
	public static final String COLUMN_GENDER = "gender";

	/**
	 * Sets neither context nor dbHelper, so only createDao and upgradeDao, which receive their own
	 * database, can be used on such an instance.
	 */
	public LoginDao() {
		Log.d(TAG, "LoginDao>>>");
	}

	public LoginDao(Context context) {
		this.context = context;
		dbHelper = DBUtilFactory.getDBUtil(context, LoginDaoSpec.class);
	}

	@Override
	public void createDao(SQLiteDatabase db) {
		Log.d(TAG, "createDao>>>");
		// Column order here need not match the readers, since both parse methods look columns up
		// by name.
		ArrayList<DataColumn> dataColumnList = new ArrayList<DataColumn>();

		dataColumnList.add(new DataColumn(COLUMN_USER_ID, DataColumn.DataType.TEXT, null, false));
		dataColumnList.add(new DataColumn(COLUMN_USE_PLATFORM, DataColumn.DataType.TEXT, null, false));
		dataColumnList.add(new DataColumn(COLUMN_LAST_LOGIN_TIME, DataColumn.DataType.TIMESTAMP, null, true));
		dataColumnList.add(new DataColumn(COLUMN_SINA_WEIBO, DataColumn.DataType.TEXT, null, true));
		TableUtils.createTable(db, TABLE_LOGIN, dataColumnList);

		dataColumnList = new ArrayList<DataColumn>();
		dataColumnList.add(new DataColumn(COLUMN_PLATFORM, DataColumn.DataType.TEXT, null, true));
		dataColumnList.add(new DataColumn(COLUMN_AUTH_ID, DataColumn.DataType.TEXT, null, true));
		dataColumnList.add(new DataColumn(COLUMN_TOKEN, DataColumn.DataType.TEXT, null, true));
		dataColumnList.add(new DataColumn(COLUMN_NICKNAME, DataColumn.DataType.TEXT, null, true));
		dataColumnList.add(new DataColumn(COLUMN_EXPIRE, DataColumn.DataType.TEXT, -1, false));
		dataColumnList.add(new DataColumn(COLUMN_IMAGE_URL, DataColumn.DataType.TEXT, 0, false));
		dataColumnList.add(new DataColumn(COLUMN_LOCATION, DataColumn.DataType.TEXT, 0, false));
		dataColumnList.add(new DataColumn(COLUMN_GENDER, DataColumn.DataType.TEXT, 0, false));
		TableUtils.createTable(db, TABLE_PLATFORM, dataColumnList);
	}

	@Override
	public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs, so a schema version change leaves both tables as they are.
		Log.d(TAG, "upgradeDao>>>oldVersion=" + oldVersion + ",newVersion=" + newVersion);

	}

	public void release() {
		dbHelper.close();
	}

	/**
	 * Returns null rather than an empty list for a null or empty cursor. moveToFirst rewinds, so a
	 * caller that has already stepped onto the first row still gets every row.
	 */
	private List<LoginUser> parseLoginUsers(Cursor cursor) {
		List<LoginUser> loginUserList = null;
		if (cursor != null && cursor.moveToFirst()) {
			int columnIndexUserId = cursor.getColumnIndex(COLUMN_USER_ID);
			int columnIndexUsePlatform = cursor.getColumnIndex(COLUMN_USE_PLATFORM);
			int columnIndexLastLoginTime = cursor.getColumnIndex(COLUMN_LAST_LOGIN_TIME);
			int columnIndexSinaWeibo = cursor.getColumnIndex(COLUMN_SINA_WEIBO);

			loginUserList = new ArrayList<LoginUser>(cursor.getCount());
			do {
				LoginUser loginUser = new LoginUser();
				loginUser.setUserId(cursor.getString(columnIndexUserId));
				// A stored platform name that valueOf does not accept throws here;
				// getLastLoginUser catches it and returns null.
				loginUser.setUsePlatform(LoginPlatform.valueOf(cursor.getString(columnIndexUsePlatform)));
				loginUser.setLastLoginTime(cursor.getString(columnIndexLastLoginTime));
				loginUser.setPlatformAuthId(LoginPlatform.SinaWeibo, cursor.getString(columnIndexSinaWeibo));
				loginUserList.add(loginUser);
			} while (cursor.moveToNext());
		}
		return loginUserList;
	}

	private List<UserInfo> parseUserInfos(Cursor cursor) {
		List<UserInfo> userInfoList = null;
		if (cursor != null && cursor.moveToFirst()) {
			int columnIndexPlatform = cursor.getColumnIndex(COLUMN_PLATFORM);
			int columnIndexAuthId = cursor.getColumnIndex(COLUMN_AUTH_ID);
			int columnIndexToken = cursor.getColumnIndex(COLUMN_TOKEN);
			int columnIndexNickname = cursor.getColumnIndex(COLUMN_NICKNAME);
			int columnIndexExpire = cursor.getColumnIndex(COLUMN_EXPIRE);
			int columnIndexImageUrl = cursor.getColumnIndex(COLUMN_IMAGE_URL);
			int columnIndexLocation = cursor.getColumnIndex(COLUMN_LOCATION);
			int columnIndexGender = cursor.getColumnIndex(COLUMN_GENDER);
			userInfoList = new ArrayList<UserInfo>(cursor.getCount());
			do {
				UserInfo userInfo = new UserInfo();
				userInfo.setLoginPlatform(cursor.getString(columnIndexPlatform));
				userInfo.authId = cursor.getString(columnIndexAuthId);
				userInfo.token = cursor.getString(columnIndexToken);
				userInfo.nickname = cursor.getString(columnIndexNickname);

				String expire = cursor.getString(columnIndexExpire);
				// A null or non-numeric expire string leaves 0. The value goes on as milliseconds
				// and also divided by 1000; for example, "1500000" gives "1500000" and 1500, while
				// "abc" gives "0" and 0.
				long expireMilliseconds = 0;
				try {
					expireMilliseconds = Long.parseLong(expire);
				} catch (Exception e) {
					e.printStackTrace();
				}
				userInfo.setExpire(String.valueOf(expireMilliseconds), expireMilliseconds / 1000);

				userInfo.imageUrl = cursor.getString(columnIndexImageUrl);
				userInfo.location = cursor.getString(columnIndexLocation);
				userInfo.gender = cursor.getString(columnIndexGender);

				LoginInfoHelper.syncUserInfo(userInfo);

				userInfoList.add(userInfo);
			} while (cursor.moveToNext());
		}
		return userInfoList;
	}

	private boolean isExistedLoginUser(String userId) {
		Log.d(TAG, "isExistedLoginUser>>>");
		// Matches on user id alone. String.valueOf turns a null id into the text "null", so a null
		// id looks for that literal, and any row found counts as existing.
		boolean existed = false;
		Cursor cursor = dbHelper.query(TABLE_LOGIN, null,
				COLUMN_USER_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(userId)), null, null, null,
				null, null);
		try {
			if (cursor != null) {
				if (cursor.moveToNext()) {
					existed = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return existed;
	}

	private boolean isExistedUserInfo(LoginPlatform loginPlatform, String authId) {
		Log.d(TAG, "isExistedUserInfo>>>");
		// Both platform and auth id must match: the platform's toString goes between single
		// quotes, and the auth id goes through sqlEscapeString.
		boolean existed = false;
		Cursor cursor = dbHelper.query(TABLE_PLATFORM, null, COLUMN_PLATFORM + "='" + loginPlatform + "' and "
				+ COLUMN_AUTH_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(authId)), null, null, null,
				null, null);
		try {
			if (cursor != null) {
				if (cursor.moveToNext()) {
					existed = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return existed;
	}

	public boolean insertLoginUser(LoginUser loginUser) {
		// A negative row id from insert counts as failure, any other value as success.
		return dbHelper.insert(TABLE_LOGIN, null, toLoginContentValues(loginUser)) < 0 ? false : true;
	}

	public boolean insertUserInfo(UserInfo userInfo) {
		return dbHelper.insert(TABLE_PLATFORM, null, toUserInfoContentValues(userInfo)) < 0 ? false : true;
	}

	public boolean updateLoginUser(LoginUser loginUser) {
		// Null gives false without touching the database; otherwise the result is true only if at
		// least one row with the user's id changed.
		return loginUser == null ? false : dbHelper.update(TABLE_LOGIN, toLoginContentValues(loginUser), COLUMN_USER_ID
				+ " = " + DatabaseUtils.sqlEscapeString(String.valueOf(loginUser.getUserId())), null) > 0 ? true : false;
	}

	public boolean updateUserInfo(UserInfo userInfo) {
		// Unlike isExistedUserInfo, this matches on auth id alone, so every platform row with that
		// auth id receives these values.
		return userInfo == null ? false : dbHelper.update(TABLE_PLATFORM, toUserInfoContentValues(userInfo), COLUMN_AUTH_ID
				+ " = " + DatabaseUtils.sqlEscapeString(String.valueOf(userInfo.authId)), null) > 0 ? true : false;
	}

	public UserInfo getUserInfo(LoginPlatform loginPlatform, String authId) {
		UserInfo userInfo = null;
		// loginPlatform must not be null: toString runs while the query is built, before the try,
		// so null throws to the caller.
		Cursor cursor = dbHelper.query(TABLE_PLATFORM, null, COLUMN_PLATFORM + "='" + loginPlatform.toString() + "' and "
				+ COLUMN_AUTH_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(authId)), null, null, null,
				null, null);
		try {
			if (cursor != null) {
				Log.d(TAG, "getUserInfo>>>cursor.getCount()=" + cursor.getCount());
			}
			// moveToNext lands on the first row and parseUserInfos rewinds it; only the first
			// parsed row is returned, even when several match.
			if (cursor != null && cursor.moveToNext()) {
				List<UserInfo> userInfoList = parseUserInfos(cursor);
				if (userInfoList != null) {
					userInfo = userInfoList.get(0);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getUserInfo>>>e=" + e.toString());
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return userInfo;
	}

	public int clearLoginUser() {
		// A null where clause deletes every login row and returns the count; platform rows are
		// untouched.
		return dbHelper.delete(TABLE_LOGIN, null, null);
	}

	public void addOrUpdateLoginUserAndInfo(LoginUser loginUser, boolean isRefreshLoginInfo) {
		Log.d(TAG, "addOrUpdateLoginUserAndInfo>>>");
		// With refresh, all login rows are removed first, so the existence check below fails and
		// this user is inserted as the only login row; platform rows are kept.
		if (isRefreshLoginInfo) {
			clearLoginUser();
		}
		if (isExistedLoginUser(loginUser.getUserId())) {
			updateLoginUser(loginUser);
		} else {
			insertLoginUser(loginUser);
		}

		Collection<UserInfo> userInfoList = loginUser.getUserInfos();
		if (!userInfoList.isEmpty()) {
			for (UserInfo userInfo : userInfoList) {
				if (isExistedUserInfo(userInfo.getLoginPlatform(), userInfo.authId)) {
					updateUserInfo(userInfo);
				} else {
					insertUserInfo(userInfo);
				}
			}
		}
	}

	public LoginUser getLastLoginUser() {
		LoginUser lastLoginUser = null;
		Log.d(TAG, "getLastLoginUser>>>");
		// The limit "1" with descending last login time returns the most recently logged-in user.
		Cursor cursor = dbHelper.query(TABLE_LOGIN, null, null, null, null, null, COLUMN_LAST_LOGIN_TIME + " DESC", "1");
		try {
			Log.d(TAG, "getLastLoginUser>>>cursor.getCount()=" + cursor.getCount());

			// parseLoginUsers rewinds the cursor, and with the limit of 1 its list holds at most
			// the newest row.
			if (cursor != null && cursor.moveToNext()) {
				List<LoginUser> loginUserList = parseLoginUsers(cursor);
				if (loginUserList != null) {
					lastLoginUser = loginUserList.get(0);
				}
			}

			// With no stored user, null is returned without any platform lookups.
			if (lastLoginUser == null) {
				return lastLoginUser;
			}

			Map<LoginPlatform, String> mapPlatformAuthId = lastLoginUser.getPlatformAuthIdMap();
			Log.d(TAG, "getLastLoginUser>>>mapPlatformAuthId.size()=" + mapPlatformAuthId.size());
			if (!mapPlatformAuthId.isEmpty()) {
				UserInfo userInfo;
				// Each pair gets its own query. Pairs with no stored row are skipped, and found
				// rows are tagged with the user's id before being attached.
				for (Map.Entry<LoginPlatform, String> entry : mapPlatformAuthId.entrySet()) {
					userInfo = getUserInfo(entry.getKey(), entry.getValue());
					if (userInfo != null) {
						userInfo.setUserId(lastLoginUser.getUserId());
						lastLoginUser.addUserInfo(userInfo);
					}
				}
			}
			Log.d(TAG, "getLastLoginUser>>>loginUser=" + lastLoginUser.toString());
		} catch (Exception e) {
			Log.e(TAG, "getLastLoginUser>>>e=" + e.toString());
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return lastLoginUser;
	}

	private static ContentValues toLoginContentValues(LoginUser loginUser) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_USER_ID, loginUser.getUserId());
		// A null platform leaves the column out, so an update keeps the stored value and an insert
		// gets no value from this map.
		if (loginUser.getUsePlatform() != null) {
			contentValues.put(COLUMN_USE_PLATFORM, loginUser.getUsePlatform().toString());
		}
		contentValues.put(COLUMN_LAST_LOGIN_TIME, loginUser.getLastLoginTime());
		// Only the Sina Weibo auth id from the user's platform map is written to the login row.
		contentValues.put(COLUMN_SINA_WEIBO, loginUser.getPlatformAuthId(LoginPlatform.SinaWeibo));
		return contentValues;
	}

	private static ContentValues toUserInfoContentValues(UserInfo userInfo) {
		ContentValues contentValues = new ContentValues();
		if (userInfo.getLoginPlatform() != null) {
			contentValues.put(COLUMN_PLATFORM, userInfo.getLoginPlatform().toString());
		}
		contentValues.put(COLUMN_AUTH_ID, userInfo.authId);
		contentValues.put(COLUMN_TOKEN, userInfo.token);
		contentValues.put(COLUMN_NICKNAME, userInfo.nickname);
		// This string is what parseUserInfos later parses back as milliseconds.
		contentValues.put(COLUMN_EXPIRE, userInfo.getExpire());
		contentValues.put(COLUMN_IMAGE_URL, userInfo.imageUrl);
		contentValues.put(COLUMN_LOCATION, userInfo.location);
		contentValues.put(COLUMN_GENDER, userInfo.gender);
		return contentValues;
	}
}
