/*
 * Stores metadata of automatically downloaded videos in TABLE_AUTO_TASK_VIDEO_INFO, using a DBUtil
 * obtained for TaskDatabaseFactory, and keys updates, lookups and deletes by ref_url. Writes go
 * through toContentValues. Reads go through query, which maps each cursor row back into an
 * AutoTaskInfo. Conditions are built with single quotes escaped. createDao builds the table for a
 * new database and upgradeDao adds columns to older ones, so the two must agree on the column set.
 */
package com.dravilix.topvideo.core.download.service.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.db.DataColumn;
import com.dravilix.base.utils.db.DBUtil;
import com.dravilix.base.utils.db.DBUtilFactory;
import com.dravilix.base.utils.db.IDatabaseDao;
import com.dravilix.base.utils.db.TableUtils;
import com.dravilix.topvideo.core.download.service.auto.AutoTaskInfo;

import java.util.ArrayList;
import java.util.List;

public class AutoTaskVideoDatabase implements IDatabaseDao {

    private static final String TAG = "AutoTaskVideoDatabase";

    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_NAME = "name";

    public static final String COLUMN_MD = "md";

    public static final String COLUMN_REF_URL = "ref_url";

    public static final String COLUMN_IMAGE_URL = "image_url";

    public static final String COLUMN_COMMENT_COUNT = "comment_count";

    public static final String COLUMN_DURATION = "duration";

    public static final String COLUMN_SOURCE = "source";

    public static final String COLUMN_POST_TIME = "post_time";

    public static final String COLUMN_PLAYED = "played";

    public static final String COLUMN_LOCAL_PATH = "local_path";

    public static final String COLUMN_PLAY_TIMES = "play_times";

    public static final String COLUMN_DESC = "desc";

    public static final String COLUMN_CATEGORY_ID = "category_id";

    public static final String COLUMN_DATA_SOURCE = "data_source";

    private static final String TABLE_NAME = "TABLE_AUTO_TASK_VIDEO_INFO";

    private DBUtil helper;

    /**
     * Leaves helper null, so an instance built this way can only run createDao and upgradeDao,
     * which receive the database directly.
     */
    public AutoTaskVideoDatabase() {

    }

    public AutoTaskVideoDatabase(Context ctx) {
        helper = DBUtilFactory.getDBUtil(ctx, TaskDatabaseFactory.class);
    }

    /**
     * Requires ref_url and md to be set, and treats any non-negative insert result as success.
     * Nothing checks for an existing row with the same ref_url before inserting.
     */
    public boolean addAutoTaskInfo(AutoTaskInfo autoTask) {

        if (autoTask == null || autoTask.refUrl == null || autoTask.md == null) {
            return false;
        }

        long result = helper
                .insert(TABLE_NAME, null,
                        toContentValues(autoTask));
        Log.d(TAG, "addTask result : " + result);
        return result >= 0 ? true : false;
    }

    /**
     * Rewrites every mapped column of the rows whose ref_url matches, and returns true only when
     * at least one row changed, so an unknown ref_url gives false.
     */
    public boolean updateAutoTaskInfo(AutoTaskInfo autoTask) {

        if (autoTask == null || autoTask.refUrl == null || autoTask.md == null) {
            return false;
        }

        long result = helper.update(TABLE_NAME, toContentValues(autoTask),
                buildCondition(COLUMN_REF_URL, autoTask.refUrl), null);
        return result > 0 ? true : false;
    }

    /**
     * Returns the first matching row, or null when there is none, because query gives null rather
     * than an empty list.
     */
    public AutoTaskInfo queryAutoTask(String refUrl) {
        String sql = buildQueryByUrlSql(refUrl);
        Log.d(TAG, "queryVideo sql : " + sql);
        List<AutoTaskInfo> list = query(sql);
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    public List<AutoTaskInfo> queryAll() {
        String sql = buildQueryAllSql();
        Log.d(TAG, "queryAll sql : " + sql);
        return query(sql);
    }

    /**
     * Runs the raw SQL and maps each row. The result is null, not an empty list, when the cursor
     * is null or has no rows, so callers must check for null.
     */
    public List<AutoTaskInfo> query(String sql) {

        Cursor cursor = helper.rawQuery(sql, null);
        List<AutoTaskInfo> taskList = null;

        if (cursor != null && cursor.moveToFirst()) {
            // Column indexes are looked up once before the loop and reused for every row.
            int durationIndex = cursor.getColumnIndex(COLUMN_DURATION);
            int imageUrlIndex = cursor.getColumnIndex(COLUMN_IMAGE_URL);
            int md = cursor.getColumnIndex(COLUMN_MD);
            int name = cursor.getColumnIndex(COLUMN_NAME);
            int refUrl = cursor.getColumnIndex(COLUMN_REF_URL);
            int playTimes = cursor.getColumnIndex(COLUMN_PLAY_TIMES);
            int commentCount = cursor.getColumnIndex(COLUMN_COMMENT_COUNT);
            int source = cursor.getColumnIndex(COLUMN_SOURCE);
            int postTime = cursor.getColumnIndex(COLUMN_POST_TIME);
            int played = cursor.getColumnIndex(COLUMN_PLAYED);
            int localPath = cursor.getColumnIndex(COLUMN_LOCAL_PATH);
            int desc = cursor.getColumnIndex(COLUMN_DESC);
            taskList = new ArrayList<AutoTaskInfo>(cursor.getCount());
            do {
                AutoTaskInfo autoTask = new AutoTaskInfo();
                autoTask.duration = cursor.getInt(durationIndex);
                autoTask.picUrl = cursor.getString(imageUrlIndex);
                autoTask.md = cursor.getString(md);
                autoTask.name = cursor.getString(name);
                autoTask.refUrl = cursor.getString(refUrl);
                autoTask.playTimes = cursor.getInt(playTimes);
                autoTask.commentCount = cursor.getInt(commentCount);
                autoTask.source = cursor.getString(source);
                autoTask.postTime = cursor.getLong(postTime);
                // played and local_path are read only when the cursor has them (index not -1),
                // since older tables gained these columns in upgradeDao; a stored played value of
                // 1 means true.
                autoTask.hasPlayed = (played >= 0 && cursor.getInt(played) == 1);
                autoTask.localPath = localPath >= 0 ? cursor.getString(localPath) : null;
                autoTask.description = cursor.getString(desc);
                taskList.add(autoTask);

            } while (cursor.moveToNext());
        }

        // The cursor is closed whether or not it had rows.
        if (cursor != null) {
            cursor.close();
        }

        return taskList;
    }

    /**
     * Builds a quoted equality test; for example, column ref_url and value a'b give
     * ref_url='a''b'.
     */
    private String buildCondition(String column, String id) {
        return String.format("%s='%s'", column, escapeSqlValue(id));
    }

    /**
     * Doubles single quotes so the value stays inside its SQL string literal.
     */
    private String escapeSqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Deletes the rows with this ref_url and returns true only if at least one was removed.
     */
    public boolean delete(String autoUrl) {
        int count = helper.delete(TABLE_NAME, buildCondition(COLUMN_REF_URL, autoUrl),
                (String[]) null);
        return count > 0;
    }

    public boolean clear() {
        // A null where clause targets every row; true is returned only when at least one row was
        // deleted.
        int count = helper.delete(TABLE_NAME, (String) null, (String[]) null);
        return count > 0;
    }

    /**
     * Uses the same escaping as buildCondition, so a ref_url containing quotes still matches its
     * stored value.
     */
    private String buildQueryByUrlSql(String refUrl) {
        return String.format("SELECT * FROM %s WHERE %s='%s' ", TABLE_NAME, COLUMN_REF_URL,
                escapeSqlValue(refUrl));
    }

    private String buildQueryAllSql() {
        return String.format("SELECT * FROM %s ", TABLE_NAME);
    }

    /**
     * _id is never set, so the table assigns it. hasPlayed is put as a boolean, which SQLite
     * stores as 1 or 0, and query reads it back by comparing against 1.
     */
    private ContentValues toContentValues(AutoTaskInfo autoInfo) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_DURATION, autoInfo.duration);
        cv.put(COLUMN_IMAGE_URL, autoInfo.picUrl);
        cv.put(COLUMN_MD, autoInfo.md);
        cv.put(COLUMN_NAME, autoInfo.name);
        cv.put(COLUMN_REF_URL, autoInfo.refUrl);
        cv.put(COLUMN_PLAY_TIMES, autoInfo.playTimes);
        cv.put(COLUMN_COMMENT_COUNT, autoInfo.commentCount);
        cv.put(COLUMN_SOURCE, autoInfo.source);
        cv.put(COLUMN_POST_TIME, autoInfo.postTime);
        cv.put(COLUMN_PLAYED, autoInfo.hasPlayed);
        cv.put(COLUMN_LOCAL_PATH, autoInfo.localPath);
        cv.put(COLUMN_DESC, autoInfo.description);

        return cv;
    }

    /**
     * Defines the table for a fresh database. ref_url, name and md pass false as the last
     * DataColumn argument, while all the other columns pass true.
     */
    @Override
    public void createDao(SQLiteDatabase db) {
        ArrayList<DataColumn> columns = new ArrayList<DataColumn>();
        columns.add(new DataColumn(COLUMN_REF_URL, DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn(COLUMN_NAME, DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn(COLUMN_MD, DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn(COLUMN_DURATION, DataColumn.DataType.INTEGER, null, true));
        columns.add(new DataColumn(COLUMN_IMAGE_URL, DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn(COLUMN_PLAY_TIMES, DataColumn.DataType.INTEGER, null, true));
        columns.add(new DataColumn(COLUMN_COMMENT_COUNT, DataColumn.DataType.INTEGER, null, true));
        columns.add(new DataColumn(COLUMN_POST_TIME, DataColumn.DataType.INTEGER, null, true));
        columns.add(new DataColumn(COLUMN_SOURCE, DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn(COLUMN_PLAYED, DataColumn.DataType.INTEGER, null, true));
        columns.add(new DataColumn(COLUMN_LOCAL_PATH, DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn(COLUMN_DESC, DataColumn.DataType.TEXT, null, true));
        TableUtils.createTable(db, TABLE_NAME, columns);
    }

    /**
     * Each block runs when the old version is below its threshold, so the steps add up. A
     * version-3 database gets played, local_path, data_source, play_times and desc in that order,
     * while a version-5 one gets only play_times and desc.
     */
    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgradeDao oldVer: " + oldVersion
                + " newVersion: " + newVersion);
        StringBuilder sbSql = null;

        // played defaults to 0, which query reads as not played; local_path has no default and
        // stays null on existing rows.
        if (oldVersion < 4) {
            sbSql = new StringBuilder();
            sbSql.append("alter table ").append(TABLE_NAME);
            sbSql.append(" add column ").append(COLUMN_PLAYED);
            sbSql.append(" integer default(0);");
            db.execSQL(sbSql.toString());

            sbSql = new StringBuilder();
            sbSql.append("alter table ").append(TABLE_NAME);
            sbSql.append(" add column ").append(COLUMN_LOCAL_PATH);
            sbSql.append(" text;");
            db.execSQL(sbSql.toString());
        }

        if (oldVersion < 5) {
            sbSql = new StringBuilder();
            sbSql.append("alter table ").append(TABLE_NAME);
            sbSql.append(" add column ").append(COLUMN_DATA_SOURCE);
            sbSql.append(" integer default(0);");
            db.execSQL(sbSql.toString());
        }

        if (oldVersion < 6) {
            sbSql = new StringBuilder();
            sbSql.append("alter table ").append(TABLE_NAME);
            sbSql.append(" add column ").append(COLUMN_PLAY_TIMES);
            sbSql.append(" integer default(0);");
            db.execSQL(sbSql.toString());

            sbSql = new StringBuilder();
            sbSql.append("alter table ").append(TABLE_NAME);
            sbSql.append(" add column ").append(COLUMN_DESC);
            sbSql.append(" text;");
            db.execSQL(sbSql.toString());
        }
    }
}
