/*
 * Builds the database helper for category data: it makes a VideoSQLiteHelper for the given
 * context, registers the category, category-ad and burst-source DAO classes on it and returns it,
 * ignoring any extra arguments.
 */
package com.dravilix.topvideo.core.category.db;

import android.content.Context;

import com.dravilix.base.utils.db.BasicSQLiteHelper;
import com.dravilix.base.utils.db.ISQLiteHelperFactory;
import com.dravilix.topvideo.core.burst.db.BurstSourceDao;

public class CategorySQLiteHelperFactory implements ISQLiteHelperFactory {

	@Override
	public BasicSQLiteHelper createSQLiteHelper(Context context, Object... arg1) {
		VideoSQLiteHelper mSQLiteHelperPool = new VideoSQLiteHelper(context);
		mSQLiteHelperPool.registerDao(CategoryDao.class);
		mSQLiteHelperPool.registerDao(CategoryAdDao.class);
		// The burst-source DAO comes from another package but is registered on the same helper as
		// the two category DAOs.
		mSQLiteHelperPool.registerDao(BurstSourceDao.class);
		return mSQLiteHelperPool;
	}

}
