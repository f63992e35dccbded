/*
 * Wraps the writable database of one BasicSQLiteHelper. Each method catches every exception, logs
 * it and returns a neutral value instead of throwing. Every call asks the helper for the database
 * again; the helper opens it on first use and reuses the open one afterwards. The transaction
 * methods do not catch, and they follow SQLite's per-thread order: begin, mark successful, then
 * end in a finally block on the same thread.
 */
package com.dravilix.base.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravilix.base.utils.Log;

/**
 * Access to the database of one {@link BasicSQLiteHelper}; obtained from {@link DBUtilFactory}.
 * Statements that fail are logged and report false / -1 / 0 / null.
 */
public class DBUtil {
    private static final String TAG = "DBUtil";

    private final BasicSQLiteHelper helper;
    private final Context context;

    public DBUtil(BasicSQLiteHelper helper, Context context) {
        this.helper = helper;
        this.context = context;
    }

    /**
     * getWritableDatabase may create or upgrade the file, so the first call can be slow and runs
     * the DAOs' create or upgrade code.
     */
    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    public boolean execSQL(String sql) {
        try {
            db().execSQL(sql);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "execSQL " + sql, e);
            return false;
        }
    }

    public boolean execSQL(String sql, Object[] bindArgs) {
        try {
            // SQLiteDatabase.execSQL rejects a null bind array, so null becomes an empty one.
            db().execSQL(sql, bindArgs != null ? bindArgs : new Object[0]);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "execSQL " + sql, e);
            return false;
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            // The caller owns the returned cursor and has to close it; null means the query
            // failed.
            return db().rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            Log.e(TAG, "rawQuery " + sql, e);
            return null;
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        try {
            return db().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } catch (Exception e) {
            Log.e(TAG, "query " + table, e);
            return null;
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            // insert itself returns -1 on a constraint conflict without throwing, and the catch
            // maps every other failure to -1 as well.
            return db().insert(table, nullColumnHack, values);
        } catch (Exception e) {
            Log.e(TAG, "insert " + table, e);
            return -1;
        }
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        try {
            // REPLACE deletes any row that conflicts on a unique or primary key, then inserts the
            // new one and returns the new row id.
            return db().replace(table, nullColumnHack, values);
        } catch (Exception e) {
            Log.e(TAG, "replace " + table, e);
            return -1;
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return db().update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            Log.e(TAG, "update " + table, e);
            return 0;
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return db().delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            Log.e(TAG, "delete " + table, e);
            return 0;
        }
    }

    public void beginTransaction() {
        db().beginTransaction();
    }

    public void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    /**
     * Unless setTransactionSuccessful was called before this, everything since beginTransaction is
     * rolled back.
     */
    public void endTransaction() {
        db().endTransaction();
    }

    public void close() {
        helper.close();
    }

    /**
     * Empties every table of the database.
     */
    public void clearAll() {
        SQLiteDatabase db = db();
        // Tables whose names start with sqlite_ are skipped (sqlite_sequence among them), and so
        // is android_metadata, which Android adds. Only rows are deleted, so the tables and their
        // autoincrement counters remain.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
        try {
            while (cursor.moveToNext()) {
                db.delete(cursor.getString(0), null, null);
            }
        } finally {
            cursor.close();
        }
    }
}
