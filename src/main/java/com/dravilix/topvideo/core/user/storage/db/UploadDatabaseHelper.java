/*
 * Fixes the SQLite file name upload.db and schema version 7 passed to BasicSQLiteHelper, adding no
 * behavior of its own.
 */
package com.dravilix.topvideo.core.user.storage.db;

import android.content.Context;

import com.dravilix.base.utils.db.BasicSQLiteHelper;

public class UploadDatabaseHelper extends BasicSQLiteHelper {
    public static final String TAG = "UploadDatabaseHelper";

	private static final int DATABASE_VERSION = 7;
	private static final String DATABASE_NAME = "upload.db";

	public UploadDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
}
