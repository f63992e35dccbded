/*
 * Builds the SQLite helper for video_task.db and registers both TaskDatabase and
 * AutoTaskVideoDatabase on it; both DAOs pass this factory class to DBUtilFactory to get their
 * DBUtil.
 */
package com.dravilix.topvideo.core.download.service.storage;

import android.content.Context;

import com.dravilix.base.utils.db.BasicSQLiteHelper;
import com.dravilix.base.utils.db.ISQLiteHelperFactory;

public class TaskDatabaseFactory implements ISQLiteHelperFactory {

    @Override
    public BasicSQLiteHelper createSQLiteHelper(Context context, Object... objects) {
        TaskDatabaseHelper dbHelper = new TaskDatabaseHelper(context);
        dbHelper.registerDao(TaskDatabase.class);
        dbHelper.registerDao(AutoTaskVideoDatabase.class);
        return dbHelper;
    }
}
