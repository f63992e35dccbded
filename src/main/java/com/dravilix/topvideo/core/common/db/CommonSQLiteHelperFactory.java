/*
 * Builds the app's SQLite helper: every call creates a new CommonSQLiteHelper and registers
 * SplashDao on it.
 */
package com.dravilix.topvideo.core.common.db;

import android.content.Context;

import com.dravilix.base.utils.db.BasicSQLiteHelper;
import com.dravilix.base.utils.db.ISQLiteHelperFactory;
import com.dravilix.topvideo.core.spread.db.SplashDao;

/**
 * App的SQLiteHelper的工厂类
 */
public class CommonSQLiteHelperFactory implements ISQLiteHelperFactory {

    /**
     * 获取SQLiteHelper
     */
    @Override
    public BasicSQLiteHelper createSQLiteHelper(Context context, Object... objs) {
        BasicSQLiteHelper helper = new CommonSQLiteHelper(context);
        // Registration happens before the return, so callers get a helper with SplashDao already
        // attached.
        helper.registerDao(SplashDao.class);
        return helper;
    }
}
