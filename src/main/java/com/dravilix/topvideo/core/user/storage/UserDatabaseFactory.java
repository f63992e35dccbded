/*
 * Builds the SQLite helper for user data: createSQLiteHelper makes a UserDataSQLiteHelper for the
 * context, registers the play history, subject history, comment and collect DAO classes on it and
 * returns it, ignoring params.
 */
package com.dravilix.topvideo.core.user.storage;

import android.content.Context;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.db.BasicSQLiteHelper;
import com.dravilix.base.utils.db.ISQLiteHelperFactory;

public class UserDatabaseFactory implements ISQLiteHelperFactory {
    public static String TAG = "UserDatabaseFactory";

    @Override
    public BasicSQLiteHelper createSQLiteHelper(Context context, Object... params) {
        UserDataSQLiteHelper sqLiteHelper = new UserDataSQLiteHelper(context);
        // UserSubjectHistoryDao gets its DBUtil by passing this factory class to
        // DBUtilFactory.getDBUtil.
        sqLiteHelper.registerDao(UserPlayHistoryDao.class);
        sqLiteHelper.registerDao(UserSubjectHistoryDao.class);
        sqLiteHelper.registerDao(UserCommentDao.class);
        sqLiteHelper.registerDao(UserCollectDao.class);

        Log.i(TAG, "register dao ....");
        return sqLiteHelper;
    }
}
