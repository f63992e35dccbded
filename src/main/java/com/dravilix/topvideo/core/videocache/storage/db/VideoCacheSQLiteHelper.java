/*
 * Opens the video_cache.db SQLite database at schema version 2 through BasicSQLiteHelper, and the
 * second constructor lets callers choose name, cursor factory and version. Version 2 matches the
 * check in CacheMappingDao.upgradeDao.
 */
package com.dravilix.topvideo.core.videocache.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravilix.base.utils.db.BasicSQLiteHelper;

public class VideoCacheSQLiteHelper extends BasicSQLiteHelper {

    private static final String DATABASE_NAME = "video_cache.db";
    private static final int DATABASE_VERSION = 2;
    
    public VideoCacheSQLiteHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    public VideoCacheSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }

}
