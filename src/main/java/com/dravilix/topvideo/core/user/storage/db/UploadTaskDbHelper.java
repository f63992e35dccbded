package com.dravilix.topvideo.core.user.storage.db;

import android.content.Context;

import com.dravilix.base.utils.db.BasicSQLiteHelper;
import com.dravilix.base.utils.db.ISQLiteHelperFactory;
import com.dravilix.topvideo.core.user.storage.UploadFileResultDao;

/**
 * Opens upload.db with the upload task tables and the upload result table.
 */
public class UploadTaskDbHelper implements ISQLiteHelperFactory {

	@Override
	public BasicSQLiteHelper createSQLiteHelper(Context context, Object... params) {
		UploadDatabaseHelper dbHelper = new UploadDatabaseHelper(context);
		dbHelper.registerDao(UploadTaskDao.class);
		dbHelper.registerDao(UploadFileResultDao.class);
		return dbHelper;
	}
}
