/*
 * Stores the list of burst sources in one SQLite table of the database reached through
 * DBUtilFactory with CategorySQLiteHelperFactory. createDao and upgradeDao only build the table on
 * the SQLiteDatabase passed to them. The data methods go through the shared DBUtil, so they need
 * an instance made with the Context constructor. overWriteTable swaps the whole content in one
 * transaction, hasDatas tells whether anything is stored, and getBurstSourceList reads the rows
 * back in insertion order.
 */
package com.dravilix.topvideo.core.burst.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.db.DBUtil;
import com.dravilix.base.utils.db.DBUtilFactory;
import com.dravilix.base.utils.db.DataColumn;
import com.dravilix.base.utils.db.IDatabaseDao;
import com.dravilix.base.utils.db.TableUtils;
import com.dravilix.topvideo.core.burst.model.BurstSourceModel;
import com.dravilix.topvideo.core.category.db.CategorySQLiteHelperFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The burst sources (feed tabs) in the order the server sent them. Lives in the video database
 * next to the category tables.
 */
public class BurstSourceDao implements IDatabaseDao {
    private static final String TAG = "BurstSourceDao";

    public static final String TABLE_NAME = "TABLE_BURST_SOURCE";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_FLID = "flid";
    public static final String COLUMN_URL = "url";

    private DBUtil mDatabase;

    /**
     * Leaves mDatabase null, so only createDao and upgradeDao, which work on the SQLiteDatabase
     * passed in, may be called on this instance.
     */
    public BurstSourceDao() {
    }

    public BurstSourceDao(Context context) {
        mDatabase = DBUtilFactory.getDBUtil(context, CategorySQLiteHelperFactory.class);
    }

    @Override
    public void createDao(SQLiteDatabase db) {
        Log.d(TAG, "createDao");
        createTable(db);
    }

    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgradeDao oldVersion=" + oldVersion + " newVersion=" + newVersion);
        // The table is created if it is not there yet, whatever the old version.
        createTable(db);
    }

    /**
     * The three column names here are the same keys that overWriteTable writes and
     * getBurstSourceList reads, so a renamed constant changes all three places at once.
     */
    private void createTable(SQLiteDatabase db) {
        ArrayList<DataColumn> columns = new ArrayList<DataColumn>();
        columns.add(new DataColumn(COLUMN_TYPE, DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn(COLUMN_FLID, DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn(COLUMN_URL, DataColumn.DataType.TEXT, null, true));
        TableUtils.createTable(db, TABLE_NAME, columns);
    }

    public boolean hasDatas() {
        // COUNT(*) always yields one row, so moveToFirst fails only on an empty cursor; a null
        // cursor is read as no data.
        Cursor cursor = mDatabase.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces all stored sources with the list, in one transaction.
     */
    public void overWriteTable(List<BurstSourceModel> list) {
        // The delete and the inserts share this transaction. If an insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back, so the old rows stay.
        mDatabase.beginTransaction();
        try {
            mDatabase.delete(TABLE_NAME, null, null);
            // A null list leaves the table empty after commit, the same as an empty list.
            if (list != null) {
                for (BurstSourceModel source : list) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_TYPE, source.type);
                    values.put(COLUMN_FLID, source.flid);
                    values.put(COLUMN_URL, source.url);
                    mDatabase.insert(TABLE_NAME, null, values);
                }
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    /**
     * A modifiable list of the stored sources in their stored order, empty when there are none.
     */
    public List<BurstSourceModel> getBurstSourceList() {
        List<BurstSourceModel> list = new ArrayList<BurstSourceModel>();
        // Ordering by _id ascending returns the rows in the order overWriteTable inserted them;
        // for example, the list [A, B, C] comes back as A, B, C.
        Cursor cursor = mDatabase.query(TABLE_NAME, null, null, null, null, null, "_id ASC");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                BurstSourceModel source = new BurstSourceModel();
                // Values are read back as strings, null where the stored source had null.
                source.type = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
                source.flid = cursor.getString(cursor.getColumnIndex(COLUMN_FLID));
                source.url = cursor.getString(cursor.getColumnIndex(COLUMN_URL));
                list.add(source);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
