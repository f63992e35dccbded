/*
 * Supplies the SQLite helper for the IM message database. Every call builds a new
 * MessageDataSQLiteHelper and registers PushMsgDao on it before returning it; the extra params are
 * ignored.
 */
package com.dravilix.topvideo.core.im.storage;

import android.content.Context;

import com.dravilix.base.utils.db.BasicSQLiteHelper;
import com.dravilix.base.utils.db.ISQLiteHelperFactory;

/**
 * Factory of the IM message database (im_message.db) for DBUtilFactory; PushMsgDao is its only DAO.
 */
public class MessageDatabase implements ISQLiteHelperFactory {

    @Override
    public BasicSQLiteHelper createSQLiteHelper(Context context, Object... params) {
        MessageDataSQLiteHelper sqLiteHelper = new MessageDataSQLiteHelper(context);
        sqLiteHelper.registerDao(PushMsgDao.class);
        return sqLiteHelper;
    }
}
