/*
 * Names the upload database file and sets its schema version to 10; UploadTaskDao.upgradeDao
 * migrates databases whose old version is 9 or below.
 */
package com.dravilix.topvideo.core.upload.storage.db;

import android.content.Context;

import com.dravilix.base.utils.db.BasicSQLiteHelper;

public class UploadDatabaseHelper extends BasicSQLiteHelper {

    private static final String DB_NAME    = "upload.db";
    private static final int    DB_VERSION = 10;

    public UploadDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
}
