/*
 * Opens the video_data.db database at schema version 4 through the shared BasicSQLiteHelper base.
 */
package com.dravilix.topvideo.core.video.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravilix.base.utils.db.BasicSQLiteHelper;

public class VideoSQLiteHelper extends BasicSQLiteHelper {

    private static final String DB_NAME = "video_data.db";
    private static final int DB_VERSION = 4;

    public VideoSQLiteHelper(Context context) {
        this(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Always passes the fixed name and version to the base class, whatever name and version are
     * given; only the factory is forwarded.
     */
    public VideoSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME, factory, DB_VERSION);
    }

}
