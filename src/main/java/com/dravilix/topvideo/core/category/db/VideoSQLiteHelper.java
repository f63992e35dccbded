/*
 * Opens the video_data.db database at schema version 7 through BasicSQLiteHelper.
 */
package com.dravilix.topvideo.core.category.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravilix.base.utils.db.BasicSQLiteHelper;

public class VideoSQLiteHelper extends BasicSQLiteHelper {

    private static final String DB_NAME = "video_data.db";
    private static final int DB_VERSION = 7;
    
    public VideoSQLiteHelper(Context context) {
        this(context, DB_NAME, null, DB_VERSION);
    }

    public VideoSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Always passes DB_NAME and DB_VERSION to the base class; the name and version arguments
        // do not change them.
        super(context, DB_NAME, factory, DB_VERSION);
    }
}
