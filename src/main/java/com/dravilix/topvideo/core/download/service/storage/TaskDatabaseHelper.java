/*
 * Opens video_task.db at schema version 6, the highest threshold in
 * AutoTaskVideoDatabase.upgradeDao, so raising it goes with adding a matching upgradeDao step;
 * onUpgrade only delegates to BasicSQLiteHelper.
 */
package com.dravilix.topvideo.core.download.service.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravilix.base.utils.db.BasicSQLiteHelper;

public class TaskDatabaseHelper extends BasicSQLiteHelper {

    private static final String TAG = "TaskDatabaseHelper";

    public static final int DATABASE_VERSION = 6;

    private static final String DATABASE_NAME = "video_task.db";

    public TaskDatabaseHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }
}
