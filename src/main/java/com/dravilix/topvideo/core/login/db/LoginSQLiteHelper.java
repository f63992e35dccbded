/*
 * Gives BasicSQLiteHelper the database file login_data.db at schema version 1 through the
 * one-argument constructor; the four-argument one passes caller values straight through.
 */
package com.dravilix.topvideo.core.login.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravilix.base.utils.db.BasicSQLiteHelper;

public class LoginSQLiteHelper extends BasicSQLiteHelper {
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "login_data.db";

	public LoginSQLiteHelper(Context context) {
		this(context, DB_NAME, null, DB_VERSION);
	}

	public LoginSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
}
