/*
 * Stores delayed share tasks in one SQLite table, one row per task keyed by c_id, holding image,
 * url, title, a ready flag and the target platform ids. Writes go through toContentValues, which
 * flattens a task and its platform array into a row; getAllDelayShareTasks reads rows back through
 * cursorToTasks, which reverses that mapping. addTask inserts, updateSharePlatforms rewrites a
 * row, ready2Share sets only the flag and removeTask deletes by id.
 */
package com.dravilix.topvideo.core.share.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.db.DataColumn;
import com.dravilix.base.utils.db.DBUtil;
import com.dravilix.base.utils.db.DBUtilFactory;
import com.dravilix.base.utils.db.IDatabaseDao;
import com.dravilix.base.utils.db.TableUtils;
import com.dravilix.topvideo.core.share.data.DelayShareTask;

import java.util.ArrayList;
import java.util.List;

public class DelayShareDao implements IDatabaseDao {
    private static final String TAG = "DelayShareDao";

    public static final String TABLE_NAME = "TABLE_DELAY_SHARE";
    private static final String COLUMN_ID = "c_id";
    private static final String COLUMN_IMG = "c_img";
    private static final String COLUMN_URL = "c_url";
    private static final String COLUMN_TITLE = "c_title";
    private static final String COLUMN_PLATFORMS = "c_platforms";
    private static final String COLUMN_READY = "c_ready";

    /**
     * Null when built with the no-argument constructor; every query method dereferences it, so
     * such instances can only serve createDao and upgradeDao.
     */
    private DBUtil database;
    private Context context;

    public DelayShareDao() {
        super();
    }

    public DelayShareDao(Context context) {
        super();
        this.context = context;
        database = DBUtilFactory.getDBUtil(context, DelayShareDatabase.class);
    }

    /**
     * Builds the schema through TableUtils: five TEXT columns plus c_ready, an INTEGER defaulting
     * to 0.
     */
    @Override
    public void createDao(SQLiteDatabase db) {
        ArrayList<DataColumn> columns = new ArrayList<DataColumn>();
        columns.add(new DataColumn(COLUMN_ID, DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn(COLUMN_PLATFORMS, DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn(COLUMN_TITLE, DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn(COLUMN_READY, DataColumn.DataType.INTEGER, 0, false));
        columns.add(new DataColumn(COLUMN_IMG, DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn(COLUMN_URL, DataColumn.DataType.TEXT, null, true));
        TableUtils.createTable(db, TABLE_NAME, columns);
    }

    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Empty or null img, title and url are left out, so an insert leaves them at their column
     * default and an update keeps the stored value; id and ready are always written.
     */
    private ContentValues toContentValues(DelayShareTask task) {
        ContentValues values = new ContentValues();

        values.put(COLUMN_ID, task.id);
        values.put(COLUMN_READY, task.ready ? 1 : 0);
        if (!StringUtils.isEmpty(task.img)) {
            values.put(COLUMN_IMG, task.img);
        }
        if (!StringUtils.isEmpty(task.title)) {
            values.put(COLUMN_TITLE, task.title);
        }
        if (!StringUtils.isEmpty(task.url)) {
            values.put(COLUMN_URL, task.url);
        }

        // platforms are stored as a comma separated list
        StringBuilder sb = new StringBuilder();
        // Joins with a trailing comma, e.g. {2, 5} gives "2,5,"; the substring below drops the
        // last character to store "2,5".
        for (int pt : task.platforms) {
            sb.append(pt).append(',');
        }
        String sbStr = sb.toString();
        // Requires at least one platform: with an empty array sbStr is empty and substring(0, -1)
        // throws StringIndexOutOfBoundsException.
        values.put(COLUMN_PLATFORMS, sbStr.substring(0, sbStr.length() - 1));

        return values;
    }

    /**
     * Produces "c_id IN (?)", a selection with exactly one placeholder, matched by the single id
     * argument removeTask passes.
     */
    private String buildIdSelection() {
        StringBuilder selection = new StringBuilder();
        selection.append(COLUMN_ID).append(" IN (");
        selection.append("?)");

        return selection.toString();
    }

    /**
     * Returns null, not an empty list, when the table has no rows or the query gives no cursor.
     */
    public List<DelayShareTask> getAllDelayShareTasks() {
        Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null, null);
        return cursorToTasks(cursor);
    }

    /**
     * A null task returns false without touching the database; otherwise a positive insert result
     * counts as success.
     */
    public boolean addTask(DelayShareTask task) {
        boolean result = false;
        if (task == null) {
            return result;
        }
        Log.d(TAG, "addTask=" + task.id);
        result = database.insert(TABLE_NAME, null, toContentValues(task)) > 0;
        return result;
    }

    /**
     * Deletes rows whose id matches; true when at least one row was removed.
     */
    public boolean removeTask(DelayShareTask task) {
        boolean result = false;
        if (task == null) {
            return result;
        }
        Log.d(TAG, "removeTask=" + task.id);
        result = database.delete(TABLE_NAME, buildIdSelection(), new String[] { task.id }) > 0;
        return result;

    }

    /**
     * Rewrites every non-empty column of the matching row, ready and platforms included; task must
     * be non-null and hold at least one platform.
     */
    public boolean updateSharePlatforms(DelayShareTask task) {
        String whereClause = COLUMN_ID + " = ?";
        boolean result = database.update(TABLE_NAME, toContentValues(task), whereClause, new String[] { task.id }) > 0;
        return result;
    }

    /**
     * Sets only c_ready to 1, leaving other columns untouched; false when no row has this id.
     */
    public boolean ready2Share(String id) {
        Log.d(TAG, "ready2Share=" + id);
        ContentValues values = new ContentValues();
        values.put(COLUMN_READY, 1);

        String whereClause = COLUMN_ID + " = ?";
        boolean result = database.update(TABLE_NAME, values, whereClause, new String[] { id }) > 0;
        return result;
    }

    /**
     * Column indexes are looked up once before the loop. Each c_platforms string is split on
     * commas and parsed, so "2,5" becomes {2, 5}; a non-numeric part throws NumberFormatException.
     * Only a stored 1 makes ready true.
     */
    private List<DelayShareTask> cursorToTasks(Cursor cursor) {
        List<DelayShareTask> result = null;
        if (cursor != null && cursor.moveToFirst()) {
            final int idColumnIndex = cursor.getColumnIndex(COLUMN_ID);
            final int readyColumnIndex = cursor.getColumnIndex(COLUMN_READY);
            final int imgColumnIndex = cursor.getColumnIndex(COLUMN_IMG);
            final int titleColumnIndex = cursor.getColumnIndex(COLUMN_TITLE);
            final int urlColumnIndex = cursor.getColumnIndex(COLUMN_URL);
            final int platformsColumnIndex = cursor.getColumnIndex(COLUMN_PLATFORMS);

            result = new ArrayList<DelayShareTask>(cursor.getCount());
            do {
                DelayShareTask task = new DelayShareTask();
                task.id = cursor.getString(idColumnIndex);
                task.img = cursor.getString(imgColumnIndex);
                task.title = cursor.getString(titleColumnIndex);
                task.url = cursor.getString(urlColumnIndex);
                task.ready = cursor.getInt(readyColumnIndex) == 1 ? true : false;
                String[] pts = cursor.getString(platformsColumnIndex).split(",");
                task.platforms = new int[pts.length];
                for (int i = 0; i < pts.length; i++) {
                    task.platforms[i] = Integer.valueOf(pts[i]);
                }
                Log.d(TAG, "getAllDelayShareTasks=" + task.id + "  img=" + task.img + "   title=" + task.title + "  ready="
                        + task.ready + "  url=" + task.url + "  platforms=" + task.platforms);
                result.add(task);
            } while (cursor.moveToNext());
        }

        // Closes the cursor on both paths, including when it held no rows.
        if (cursor != null) {
            cursor.close();
        }

        return result;
    }
}
