/*
 * Provides the app's SQLite helper, bound to the database file common.db at version 1, both passed
 * up to BasicSQLiteHelper.
 */
package com.dravilix.topvideo.core.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravilix.base.utils.db.BasicSQLiteHelper;

/**
 * App的sqlite数据库帮助类
 */
public class CommonSQLiteHelper extends BasicSQLiteHelper {
    
    private static final String DB_NAME = "common.db";
    private static final int DB_VERSION = 1;

    /**
     * 构造函数
     */
    public CommonSQLiteHelper(Context context) {
        // Delegates with the fixed name, a null cursor factory and version 1.
        this(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * 构造函数
     */
    public CommonSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME, factory, DB_VERSION);
    }
}
