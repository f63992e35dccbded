/*
 * Opens user_data.db at schema version 11 through BasicSQLiteHelper.
 */
package com.dravilix.topvideo.core.user.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravilix.base.utils.db.BasicSQLiteHelper;

public class UserDataSQLiteHelper extends BasicSQLiteHelper {

	
	private static final String DB_NAME = "user_data.db";

	private static final int DB_VERSION = 11;

	public UserDataSQLiteHelper(Context context) {
		this(context, DB_NAME, null, DB_VERSION);
	}

	public UserDataSQLiteHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// The name and version parameters are ignored here; DB_NAME and DB_VERSION are always
		// used.
		super(context, DB_NAME, factory, DB_VERSION);
	}

}
