/*
 * Opens video_cache.db through BasicSQLiteHelper at schema version 2, the version
 * CacheMappingDao.upgradeDao measures against.
 */
package com.dravilix.topvideo.core.videocache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravilix.base.utils.db.BasicSQLiteHelper;

public class VideoCacheSQLiteHelper extends BasicSQLiteHelper{
	
	/**
	 * The one-argument constructor passes the literal 2 rather than this constant, so a version
	 * change has to update both.
	 */
	private static final int databaseVersion = 2;
	
	private static final String databaseName = "video_cache.db";
	
	public VideoCacheSQLiteHelper(Context con) {
		this(con, databaseName, null, 2);
	}

	public VideoCacheSQLiteHelper(Context con, String dbname,
			SQLiteDatabase.CursorFactory factory, int vers) {
		super(con, dbname, factory, vers);
	}
}
