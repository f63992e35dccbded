/*
 * Factory that creates the delayed share SQLite helper and registers DelayShareDao on it before
 * returning it. The extra arguments are not used, and each call makes a new helper.
 */
package com.dravilix.topvideo.core.share.db;

import android.content.Context;

import com.dravilix.base.utils.db.BasicSQLiteHelper;
import com.dravilix.base.utils.db.ISQLiteHelperFactory;

/**
 * Opens delay_share.db with the delayed share table of {@link DelayShareDao}.
 */
public class DelayShareDatabase implements ISQLiteHelperFactory {

    @Override
    public BasicSQLiteHelper createSQLiteHelper(Context context, Object... objs) {
        BasicSQLiteHelper helper = new DelayShareSQLiteHelper(context);
        helper.registerDao(DelayShareDao.class);
        return helper;
    }
}
