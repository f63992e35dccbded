/*
 * Opens the im_message.db SQLite file through BasicSQLiteHelper at schema version 1.
 */
package com.dravilix.topvideo.core.im.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravilix.base.utils.db.BasicSQLiteHelper;

public class MessageDataSQLiteHelper extends BasicSQLiteHelper {
    private final static int DATABASE_VERSION = 1;

    private final static String DATABASE_NAME = "im_message.db";

    /**
     * The superclass always receives DATABASE_NAME and DATABASE_VERSION, whatever fileName and
     * version are given here.
     */
    public MessageDataSQLiteHelper(Context context, String fileName, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, DATABASE_NAME, cursorFactory, DATABASE_VERSION);
    }

    public MessageDataSQLiteHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
