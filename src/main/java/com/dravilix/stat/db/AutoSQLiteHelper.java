/*
 * Wraps SQLiteOpenHelper so that one writable database handle is opened on demand and closed by
 * itself after a quiet period. Every data method goes through openDatabase, which opens the handle
 * if needed and cancels any pending close. The method then runs the SQLite call, catching and
 * logging every exception, and posts closeRunnable to the main-looper Handler for closeDelayTime.
 * The runnable starts a short-lived thread that closes the handle under the same monitor the data
 * methods hold, so a close waits for a running call to finish. Subclasses supply onCreate and
 * onUpgrade.
 */
package com.dravilix.stat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.dravilix.base.utils.Log;

public abstract class AutoSQLiteHelper extends SQLiteOpenHelper {

    private static final String TAG = "AutoSQLiteHelper";

    /**
     * Two minutes in milliseconds (2 × 60 × 1000 = 120000) after the last database call before the
     * handle is closed.
     */
    private static final long DEFAULT_CLOSE_DELAY_TIME = 2 * 60 * 1000;

    /**
     * The one shared handle; when it is null or closed, openDatabase reopens it on next use.
     */
    private SQLiteDatabase database;

    /**
     * Guards opening and closing so that only one writable handle is held at a time. It is the
     * helper itself, so the synchronized operations below keep a background close out too.
     */
    private Object databaseLock = this;

    private long closeDelayTime = DEFAULT_CLOSE_DELAY_TIME;

    /**
     * When false, the data methods skip printStackTrace but still log the message;
     * releaseImmediately prints regardless.
     */
    private boolean printStackTrace = true;

    /**
     * Null after either release method, after which operations still run but no close is
     * scheduled.
     */
    private Handler handler;

    private Runnable closeRunnable;

    public AutoSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        // Posting to the main looper means closeRunnable runs on the main thread, whatever thread
        // made the database call.
        handler = new Handler(context.getMainLooper());

        // Kept as one instance so that removeCallbacks in openDatabase can find and cancel the
        // posted close.
        closeRunnable = new Runnable() {
            @Override
            public void run() {
                closeDatabase();
            }
        };
    }

    /**
     * Takes effect for closes posted after this call; a close already waiting keeps its old delay
     * until the next operation cancels and reposts it.
     */
    public void setCloseDelayTime(long closeDelayTime) {
        this.closeDelayTime = closeDelayTime;
    }

    public void setIsPrintStackTrace(boolean isPrint) {
        printStackTrace = isPrint;
    }

    public boolean isPrintStackTrace() {
        return printStackTrace;
    }

    /**
     * Closes any open handle on a background thread, then drops the handler and runnable so that
     * later operations never schedule a close.
     */
    public void release() {
        Log.i(TAG, "release>>>");

        closeDatabase();

        handler = null;
        closeRunnable = null;
    }

    /**
     * Closes on the calling thread rather than a background thread and clears the handle right
     * away; close failures are logged, not thrown.
     */
    public void releaseImmediately() {
        Log.i(TAG, "releaseImmediately>>>");

        if (isDatabaseOpen()) {
            try {
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "releaseImmediately>>>e=" + e.toString());
            }
            database = null;
        }

        handler = null;
        closeRunnable = null;
    }


    private void closeDatabase() {
        Log.i(TAG, "closeDatabase>>>");

        // The open check is repeated in the thread and again under the lock because another close
        // can run between scheduling and running.
        if (isDatabaseOpen()) {
            // Closing on a new thread keeps the main thread, where closeRunnable runs, from
            // blocking on the lock while a data method holds it.
            new Thread() {
                @Override
                public void run() {
                    Log.i(TAG, "closeDatabase-run>>>closeDatabase");
                    if (isDatabaseOpen()) {
                        synchronized (databaseLock) {
                            if (isDatabaseOpen()) {
                                database.close();
                                database = null;
                            }
                        }
                    }
                }
            }.start();
        }
    }


    /**
     * A non-null handle may already have been closed, so isOpen is checked too.
     */
    private boolean isDatabaseOpen() {
        return database != null
                && database.isOpen();
    }

    public boolean openDatabase() {
        synchronized (databaseLock) {
            if (!isDatabaseOpen()) {
                try {
                    // A failure leaves database null, so the method returns false and the caller
                    // skips its work.
                    database = super.getWritableDatabase();
                } catch (Exception e) {
                    if (isPrintStackTrace()) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "openDatabase>>>e=" + e.toString());
                }
                Log.i(TAG, "openDatabase>>>end");
            }
        }

        // Read outside this block; the operations below are synchronized on databaseLock around
        // the call and their work, so a background close cannot clear it under them.
        if (database != null) {
            if (handler != null) {
                // removeCallbacks cancels every pending post of closeRunnable, so only the post
                // the caller makes after this call stays queued.
                handler.removeCallbacks(closeRunnable);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when the statement ran without throwing; an open failure or an SQL error
     * both give false.
     */
    public synchronized boolean execSQL(String sql) {
        boolean sucess = false;
        if (openDatabase()) {
            try {
                database.execSQL(sql);
                sucess = true;
            } catch (Exception e) {
                if (isPrintStackTrace()) {
                    e.printStackTrace();
                }
                Log.e(TAG, "execSQL>>>e=" + e.toString());
            }
            if (handler != null) {
                // Reposted whether or not the statement failed, so the close timer restarts from
                // this call.
                handler.postDelayed(closeRunnable, closeDelayTime);
            }
        }
        return sucess;
    }

    /**
     * Same flow as execSQL(String), with bindArgs passed through for the statement's placeholders.
     */
    public synchronized boolean execSQL(String sql, Object[] bindArgs) {
        boolean sucess = false;
        if (openDatabase()) {
            try {
                database.execSQL(sql, bindArgs);
                sucess = true;
            } catch (Exception e) {
                if (isPrintStackTrace()) {
                    e.printStackTrace();
                }
                Log.e(TAG, "execSQL>>>e=" + e.toString());
            }
            if (handler != null) {
                handler.postDelayed(closeRunnable, closeDelayTime);
            }
        }
        return sucess;
    }

    /**
     * The transaction calls use the same open-and-reschedule path; SQLite exceptions are logged
     * and swallowed, so callers get no signal that begin, mark or end failed.
     */
    public synchronized void beginTransaction() {
        if (openDatabase()) {
            try {
                database.beginTransaction();
            } catch (Exception e) {
                if (isPrintStackTrace()) {
                    e.printStackTrace();
                }
                Log.e(TAG, "beginTransaction>>>e=" + e.toString());
            }
            if (handler != null) {
                handler.postDelayed(closeRunnable, closeDelayTime);
            }
        }
    }

    public synchronized void endTransaction() {
        if (openDatabase()) {
            try {
                database.endTransaction();
            } catch (Exception e) {
                if (isPrintStackTrace()) {
                    e.printStackTrace();
                }
                Log.e(TAG, "endTransaction>>>e=" + e.toString());
            }
            if (handler != null) {
                handler.postDelayed(closeRunnable, closeDelayTime);
            }
        }
    }

    public synchronized void setTransactionSuccessful() {
        if (openDatabase()) {
            try {
                database.setTransactionSuccessful();
            } catch (Exception e) {
                if (isPrintStackTrace()) {
                    e.printStackTrace();
                }
                Log.e(TAG, "setTransactionSuccessful>>>e=" + e.toString());
            }
            if (handler != null) {
                handler.postDelayed(closeRunnable, closeDelayTime);
            }
        }
    }

    /**
     * Returns null when opening fails or the query throws; otherwise returns the cursor from the
     * shared handle.
     */
    public synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
        Cursor c = null;
        if (openDatabase()) {
            try {
                c = database.rawQuery(sql, selectionArgs);
            } catch (Exception e) {
                if (isPrintStackTrace()) {
                    e.printStackTrace();
                }
                Log.e(TAG, "rawQuery>>>e=" + e.toString());
            }
            if (handler != null) {
                handler.postDelayed(closeRunnable, closeDelayTime);
            }
        }
        return c;
    }

    public synchronized Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        Cursor c = null;
        if (openDatabase()) {
            try {
                c = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            } catch (Exception e) {
                if (isPrintStackTrace()) {
                    e.printStackTrace();
                }
                Log.e(TAG, "query>>>e=" + e.toString());
            }
            if (handler != null) {
                handler.postDelayed(closeRunnable, closeDelayTime);
            }
        }
        return c;
    }

    /**
     * -1 marks an open failure or an exception; otherwise the result is the count of deleted rows.
     */
    public synchronized int delete(String table, String whereClause, String[] whereArgs) {
        int result = -1;
        if (openDatabase()) {
            try {
                result = database.delete(table, whereClause, whereArgs);
            } catch (Exception e) {
                if (isPrintStackTrace()) {
                    e.printStackTrace();
                }
                Log.e(TAG, "delete>>>e=" + e.toString());
            }
            if (handler != null) {
                handler.postDelayed(closeRunnable, closeDelayTime);
            }
        }
        return result;
    }

    /**
     * -1 here covers an open failure, a thrown exception, and insert's own -1 error result;
     * otherwise the result is the new row id.
     */
    public synchronized long insert(String table, String nullColumnHack, ContentValues values) {
        long result = -1;
        if (openDatabase()) {
            try {
                result = database.insert(table, nullColumnHack, values);
            } catch (Exception e) {
                if (isPrintStackTrace()) {
                    e.printStackTrace();
                }
                Log.e(TAG, "insert>>>e=" + e.toString());
            }
            if (handler != null) {
                handler.postDelayed(closeRunnable, closeDelayTime);
            }
        }
        return result;
    }

    /**
     * -1 signals an open failure or an exception; a successful update returns the number of rows
     * changed, which may be 0.
     */
    public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        int result = -1;
        if (openDatabase()) {
            try {
                result = database.update(table, values, whereClause, whereArgs);
            } catch (Exception e) {
                if (isPrintStackTrace()) {
                    e.printStackTrace();
                }
                Log.e(TAG, "update>>>e=" + e.toString());
            }
            if (handler != null) {
                handler.postDelayed(closeRunnable, closeDelayTime);
            }
        }
        return result;
    }


    /**
     * Subclasses create their schema here; SQLiteOpenHelper calls it from the getWritableDatabase
     * in openDatabase when the database does not exist yet.
     */
    @Override
    public abstract void onCreate(SQLiteDatabase db);

    /**
     * Called from the same getWritableDatabase call when the stored version is older than the
     * version given to the constructor.
     */
    @Override
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion,
                                   int newVersion);

}
