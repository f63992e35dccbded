/*
 * Builds an UploadDatabaseHelper for the given context with UploadTaskDao registered; the extra
 * params are ignored.
 */
package com.dravilix.topvideo.core.upload.storage.db;

import android.content.Context;

import com.dravilix.base.utils.db.BasicSQLiteHelper;
import com.dravilix.base.utils.db.ISQLiteHelperFactory;

public class UploadDatabaseHelperFactory implements ISQLiteHelperFactory {

	@Override
	public BasicSQLiteHelper createSQLiteHelper(Context context, Object... params) {
		UploadDatabaseHelper dbHelper = new UploadDatabaseHelper(context);
		dbHelper.registerDao(UploadTaskDao.class);
		return dbHelper;
	}

}
