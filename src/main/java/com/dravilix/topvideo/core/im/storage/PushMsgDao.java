/*
 * Message DAO that, when built with a Context, gets its DBUtil from DBUtilFactory keyed by the
 * MessageDatabase class; createDao and upgradeDao receive the SQLiteDatabase for table creation
 * and version upgrade.
 */
package com.dravilix.topvideo.core.im.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravilix.base.utils.db.DBUtil;
import com.dravilix.base.utils.db.DBUtilFactory;
import com.dravilix.base.utils.db.IDatabaseDao;

public class PushMsgDao implements IDatabaseDao {
    private DBUtil database;

    /**
     * Leaves database null; only the Context constructor sets it.
     */
    public PushMsgDao() {
        super();
    }

    public PushMsgDao(Context context) {
        super();
        database = DBUtilFactory.getDBUtil(context, MessageDatabase.class);
    }

    @Override
    public void createDao(SQLiteDatabase db) {

    }

    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
