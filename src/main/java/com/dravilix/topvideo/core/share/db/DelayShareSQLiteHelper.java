/*
 * Opens the delay_share.db SQLite file through BasicSQLiteHelper at schema version 1.
 */
package com.dravilix.topvideo.core.share.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravilix.base.utils.db.BasicSQLiteHelper;

public class DelayShareSQLiteHelper extends BasicSQLiteHelper {
    private final static int DATABASE_VERSION = 1;

    private final static String DATABASE_NAME = "delay_share.db";

    /**
     * The superclass always receives DATABASE_NAME and DATABASE_VERSION, whatever fileName and
     * version are given; the Context constructor relies on this.
     */
    public DelayShareSQLiteHelper(Context context, String fileName, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, DATABASE_NAME, cursorFactory, DATABASE_VERSION);
    }

    public DelayShareSQLiteHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
