/*
 * Stores splash ads in the local splash_infos table and reads them back as SplashInfo objects.
 * Server data enters through save or saveAll, which upsert by id and leave the device-side show
 * time and show count alone; updateLastShowTime writes those two. getLastSplash and queryAll read
 * rows back, and deleteNotInId drops rows the caller no longer lists. All of these need the DBUtil
 * set by the Context constructor, while createDao builds the table on the SQLiteDatabase it is
 * given.
 */
package com.dravilix.topvideo.core.spread.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.db.DataColumn;
import com.dravilix.base.utils.db.DataColumn.DataType;
import com.dravilix.base.utils.db.DBUtil;
import com.dravilix.base.utils.db.DBUtilFactory;
import com.dravilix.base.utils.db.IDatabaseDao;
import com.dravilix.base.utils.db.TableUtils;
import com.dravilix.topvideo.core.common.db.CommonSQLiteHelperFactory;
import com.dravilix.topvideo.core.spread.model.SplashInfo;

import java.util.ArrayList;
import java.util.List;

public class SplashDao implements IDatabaseDao {

    private static final String TAG = "SplashDao";

    private static final String TABLE_NAME = "splash_infos";

    /**
     * Column names of splash_infos; the first ten mirror server fields of SplashInfo, and the last
     * two hold values tracked on the device.
     */
    public static class SplashColumns {
        public static final String ID = "id";
        public static final String TYPE = "type";
        public static final String TITLE = "title";
        public static final String URL = "url";
        public static final String SOURCE = "source";
        public static final String DURATION = "duration";
        public static final String SHOW_TIMES = "show_times";
        public static final String SHOW_CYCLE = "show_cycle";
        public static final String EXPIRE = "expire";
        public static final String VERTIFY = "vertify";
        public static final String LAST_SHOW_TIME = "last_show_time";
        public static final String INDEED_SHOW_TIMES = "indeed_show_times";
    }

    private Context context;
    private DBUtil database;

    /**
     * Leaves database null, so only createDao and upgradeDao, which are handed their own
     * SQLiteDatabase, work on an instance made this way.
     */
    public SplashDao() {

    }

    /**
     * Keeps the application context rather than the caller's, and takes the DBUtil for the common
     * SQLite helper that every data method uses.
     */
    public SplashDao(Context context) {
        this.context = context.getApplicationContext();
        database = DBUtilFactory.getDBUtil(context, CommonSQLiteHelperFactory.class);
    }

    /**
     * Writes every entry inside one transaction, so the whole list lands together; each save still
     * runs its own existence check first. An empty list opens and commits a transaction that
     * changes nothing.
     */
    public void saveAll(List<SplashInfo> infoList) {
        database.beginTransaction();
        for (SplashInfo splash : infoList) {
            save(splash);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Upserts one ad by id: it updates when a row with that id exists and inserts otherwise, and
     * null is ignored. last_show_time and indeed_show_times are never written here, so refreshing
     * an ad from the server keeps its local display history.
     */
    public void save(SplashInfo info) {
        if (info != null) {
            ContentValues values = new ContentValues();
            values.put(SplashColumns.ID, info.id);
            values.put(SplashColumns.TYPE, info.type);
            values.put(SplashColumns.TITLE, info.title);
            values.put(SplashColumns.URL, info.url);
            values.put(SplashColumns.SOURCE, info.source);
            values.put(SplashColumns.DURATION, info.duration);
            values.put(SplashColumns.SHOW_CYCLE, info.showcycle);
            values.put(SplashColumns.SHOW_TIMES, info.showtimes);
            values.put(SplashColumns.EXPIRE, info.expire);
            values.put(SplashColumns.VERTIFY, info.vertify);

            if (exist(info.id)) {
                database.update(TABLE_NAME, values, SplashColumns.ID + "=?", new String[] {
                    String.valueOf(info.id)
                });
            } else {
                database.insert(TABLE_NAME, null, values);
            }
        }
    }

    /**
     * Writes the given show time and total show count for ad id; the caller computes the new
     * count, and nothing here increments it. An id with no row updates nothing.
     */
    public void updateLastShowTime(long id, long lastShowTime, int indeedShowTimes) {
        ContentValues values = new ContentValues();
        values.put(SplashColumns.LAST_SHOW_TIME, lastShowTime);
        values.put(SplashColumns.INDEED_SHOW_TIMES, indeedShowTimes);
        database.update(TABLE_NAME, values, SplashColumns.ID + "=?", new String[] {
            String.valueOf(id)
        });
    }

    /**
     * Returns the row with the highest id among those last shown before lastShowtime, or null.
     * Example: rows 3, 5 and 7 last shown at 100, 200 and 50, with lastShowtime 150, leave 3 and
     * 7, so 7 is returned. With no match the subquery gives NULL, id = NULL selects nothing,
     * querySplashes returns null, and so does this method.
     */
    public SplashInfo getLastSplash(long lastShowtime) {
        SplashInfo last = null;
        // exist(-1) skips the id filter and only asks whether the table has any row, so an empty
        // table is not queried further.
        if (exist(-1)) {
            String sql = SplashColumns.ID + "= (SELECT MAX(" + SplashColumns.ID + ")" + " FROM " + TABLE_NAME + " WHERE "
                    + SplashColumns.LAST_SHOW_TIME + "<?)";
            List<SplashInfo> lastList = querySplashes(null, sql, new String[] {
                String.valueOf(lastShowtime)
            }, null, null, null, null);
            if (lastList != null) {
                last = lastList.get(0);
            }
        }
        return last;
    }

    /**
     * Deletes every row whose id is not among ids, keeping the ones the caller still lists; no ids
     * means delete all. Example: ids 4 and 9 give "id NOT IN (?,?)" with arguments "4" and "9".
     */
    public void deleteNotInId(long... ids) {
        if (ids.length == 0) {
            deleteAll();
            return;
        }
        StringBuffer sb = new StringBuffer();
        // One placeholder per id keeps the ids as bound arguments rather than text spliced into
        // the SQL.
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            sb.append("?,");
            args[i] = String.valueOf(ids[i]);
        }
        // This trims the trailing comma. Zero ids delete every row above, so the buffer is never
        // empty here.
        String idSql = sb.substring(0, sb.length() - 1);
        database.delete(TABLE_NAME, SplashColumns.ID + " NOT IN (" + idSql.toLowerCase() + ")", args);
    }

    /**
     * Counts matching rows: an id above zero counts that id, while zero or below counts the whole
     * table, so exist(-1) means "table not empty". Any exception is printed and reported as false,
     * and the cursor is closed on every path.
     */
    public boolean exist(long id) {
        boolean exist = false;
        Cursor cursor = null;
        try {
            String sql = "SELECT COUNT(*) FROM " + TABLE_NAME + (id > 0 ? " WHERE " + SplashColumns.ID + "=?" : "");
            cursor = database.rawQuery(sql, id > 0 ? new String[] {
                String.valueOf(id)
            } : null);
            if (cursor != null && cursor.moveToNext()) {
                exist = (cursor.getInt(0) > 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exist;
    }

    public void deleteAll() {
        database.delete(TABLE_NAME, null, null);
    }

    /**
     * Returns all ads in ascending id order, or null rather than an empty list when the table has
     * no rows.
     */
    public List<SplashInfo> queryAll() {
        return querySplashes(null, null, null, null, null, SplashColumns.ID + " ASC", null);
    }

    /**
     * Runs a query on splash_infos and maps each row to a SplashInfo. The caller must handle a
     * null result, returned when the cursor is null or has no rows. localFile is not a column, so
     * it is always null on the objects built here.
     */
    @SuppressWarnings("resource")
    private List<SplashInfo> querySplashes(String[] projection, String selection, String[] selectionArgs,
            String groupBy, String having, String sortOrder, String limit) {
        List<SplashInfo> list = null;
        Cursor cursor = database.query(TABLE_NAME, projection, selection, selectionArgs, groupBy, having, sortOrder,
                limit);
        Log.i(TAG, "cursor:" + cursor);
        if (cursor != null && cursor.moveToFirst()) {
            final int ColumnId = cursor.getColumnIndex(SplashColumns.ID);
            final int ColumnType = cursor.getColumnIndex(SplashColumns.TYPE);
            final int ColumnTitle = cursor.getColumnIndex(SplashColumns.TITLE);
            final int ColumnUrl = cursor.getColumnIndex(SplashColumns.URL);
            final int ColumnSource = cursor.getColumnIndex(SplashColumns.SOURCE);
            final int ColumnDuration = cursor.getColumnIndex(SplashColumns.DURATION);
            final int ColumnShowcycle = cursor.getColumnIndex(SplashColumns.SHOW_CYCLE);
            final int ColumnShowtimes = cursor.getColumnIndex(SplashColumns.SHOW_TIMES);
            final int ColumnExpire = cursor.getColumnIndex(SplashColumns.EXPIRE);
            final int ColumnVertify = cursor.getColumnIndex(SplashColumns.VERTIFY);
            final int ColumnLastShowTime = cursor.getColumnIndex(SplashColumns.LAST_SHOW_TIME);
            final int ColumnIndeedShowtimes = cursor.getColumnIndex(SplashColumns.INDEED_SHOW_TIMES);
            list = new ArrayList<SplashInfo>(cursor.getCount());
            do {
                SplashInfo info = new SplashInfo();
                info.id = cursor.getLong(ColumnId);
                info.type = cursor.getInt(ColumnType);
                info.title = cursor.getString(ColumnTitle);
                info.url = cursor.getString(ColumnUrl);
                info.source = cursor.getString(ColumnSource);
                info.duration = cursor.getInt(ColumnDuration);
                info.showcycle = cursor.getInt(ColumnShowcycle);
                info.showtimes = cursor.getInt(ColumnShowtimes);
                info.expire = cursor.getLong(ColumnExpire);
                info.vertify = cursor.getString(ColumnVertify);
                info.lastShowTime = cursor.getLong(ColumnLastShowTime);
                info.indeedShowtimes = cursor.getInt(ColumnIndeedShowtimes);

                list.add(info);
            } while (cursor.moveToNext());
            Log.i(TAG, "list:" + list);
        }
        if (cursor != null)
            cursor.close();
        return list;
    }

    /**
     * Creates splash_infos with one column per SplashColumns name: ids, counts and times as
     * INTEGER, strings as TEXT.
     */
    @Override
    public void createDao(SQLiteDatabase db) {
        ArrayList<DataColumn> dataColumns = new ArrayList<DataColumn>();
        dataColumns.add(new DataColumn(SplashColumns.ID, DataType.INTEGER, null, false, true));
        dataColumns.add(new DataColumn(SplashColumns.TYPE, DataType.INTEGER, null, true));
        dataColumns.add(new DataColumn(SplashColumns.TITLE, DataType.TEXT, null, true));
        dataColumns.add(new DataColumn(SplashColumns.URL, DataType.TEXT, null, true));
        dataColumns.add(new DataColumn(SplashColumns.SOURCE, DataType.TEXT, null, true));
        dataColumns.add(new DataColumn(SplashColumns.DURATION, DataType.INTEGER, null, true));
        dataColumns.add(new DataColumn(SplashColumns.SHOW_CYCLE, DataType.INTEGER, null, true));
        dataColumns.add(new DataColumn(SplashColumns.SHOW_TIMES, DataType.INTEGER, null, true));
        dataColumns.add(new DataColumn(SplashColumns.EXPIRE, DataType.INTEGER, null, true));
        dataColumns.add(new DataColumn(SplashColumns.VERTIFY, DataType.TEXT, null, true));
        dataColumns.add(new DataColumn(SplashColumns.LAST_SHOW_TIME, DataType.INTEGER, null, true));
        dataColumns.add(new DataColumn(SplashColumns.INDEED_SHOW_TIMES, DataType.INTEGER, null, true));
        TableUtils.createTable(db, TABLE_NAME, dataColumns);
    }

    /**
     * A version change leaves splash_infos untouched; no column is added or dropped here.
     */
    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing
    }

}
