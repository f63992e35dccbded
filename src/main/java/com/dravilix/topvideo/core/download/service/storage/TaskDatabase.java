/*
 * Persists download tasks in TABLE_VIDEO_DOWNLOAD_TASK and serves them to the download core
 * through the TaskRepository methods. toContentValues writes tasks whole, storing enums by name.
 * queryTasks rebuilds each TaskInfo and parses those names back with valueOf. Updates and deletes
 * match rows by escaped ref_url. The table lives in the same helper that TaskDatabaseFactory
 * builds for AutoTaskVideoDatabase, and createDao plus upgradeDao bring old databases up to the
 * current schema.
 */
package com.dravilix.topvideo.core.download.service.storage;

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
import com.dravilix.download.core.TaskRepository;
import com.dravilix.download.core.task.TaskInfo;
import com.dravilix.download.core.task.TaskSchedulerStatus;
import com.dravilix.download.core.task.TaskStatus;
import com.dravilix.download.core.task.TaskType;

import java.util.ArrayList;
import java.util.List;

/**
 * Table of the video download tasks.
 */
public class TaskDatabase implements IDatabaseDao, TaskRepository {

    private static final String TAG = "TaskDatabase";

    private static final String TABLE_NAME = "TABLE_VIDEO_DOWNLOAD_TASK";

    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_NAME = "name";

    public static final String COLUMN_MD = "md";

    public static final String COLUMN_REF_URL = "ref_url";

    public static final String COLUMN_CREATE_TIME = "create_time";

    public static final String COLUMN_COMPLETE_TIME = "complete_time";

    public static final String COLUMN_TASK_TYPE = "task_type";

    public static final String COLUMN_IMAGE_URL = "image_url";

    public static final String COLUMN_TOTAL_SIZE = "total_size";

    public static final String COLUMN_DOWNLOAD_SIZE = "download_size";

    public static final String COLUMN_DURATION = "duration";

    public static final String COLUMN_STATUS = "status";

    public static final String COLUMN_SCHEDULER_STATUS = "scheduler_status";

    public static final String COLUMN_LOCAL_PATH = "local_path";

    public static final String COLUMN_VIDEO_SOURCE = "video_source";

    /**
     * Expands to, for example, ALTER TABLE TABLE_VIDEO_DOWNLOAD_TASK add video_source DEFAULT 0.
     */
    private static final String ALTER_COLUMN_SQL_TEMPLATE = "ALTER TABLE %s add %s DEFAULT %s";

    private DBUtil helper;

    /**
     * Leaves helper null, so only createDao and upgradeDao, which take the database as an
     * argument, can be used on such an instance.
     */
    public TaskDatabase() {
    }

    public TaskDatabase(Context ctx) {
        helper = DBUtilFactory.getDBUtil(ctx, TaskDatabaseFactory.class);
    }

    /**
     * Beyond the checked fields, toContentValues calls name() on status and schedulerStatus, so a
     * task missing either throws NullPointerException instead of returning false.
     */
    @Override
    public boolean addTask(TaskInfo taskInfo) {
        if (taskInfo == null || taskInfo.refUrl == null || taskInfo.taskType == null
                || taskInfo.md == null) {
            return false;
        }

        long result = helper.insert(TABLE_NAME, null, toContentValues(taskInfo));
        Log.d(TAG, "addTask result : " + result);
        return result >= 0 ? true : false;
    }

    /**
     * Only refUrl is checked here, yet toContentValues still needs taskType, status and
     * schedulerStatus to be set. Every column of the matching rows is rewritten, and false means
     * no row had that ref_url.
     */
    @Override
    public boolean updateTask(TaskInfo taskInfo) {
        if (taskInfo == null || taskInfo.refUrl == null) {
            return false;
        }

        long result = helper.update(TABLE_NAME, toContentValues(taskInfo),
                buildCondition(COLUMN_REF_URL, taskInfo.refUrl), null);
        return result > 0 ? true : false;
    }

    private String buildCondition(String column, String md) {
        return String.format("%s='%s'", column, escapeSqlValue(md));
    }

    /**
     * Doubles single quotes so the value stays inside its SQL string literal.
     */
    private String escapeSqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Newest tasks come first, because rows are ordered by create_time descending.
     */
    private String buildQueryAllSql() {
        return String.format("SELECT * FROM %s ORDER BY %s DESC", TABLE_NAME, COLUMN_CREATE_TIME);
    }

    /**
     * Returns null rather than an empty list when there are no rows. valueOf throws if a stored
     * type or status name is null or matches no enum constant.
     */
    @Override
    public List<TaskInfo> queryTasks() {
        String sql = buildQueryAllSql();
        Log.d(TAG, "queryTasks sql : " + sql);
        Cursor cursor = helper.rawQuery(sql, null);
        List<TaskInfo> taskList = null;

        if (cursor != null && cursor.moveToFirst()) {
            int createTime = cursor.getColumnIndex(COLUMN_CREATE_TIME);
            int completeTime = cursor.getColumnIndex(COLUMN_COMPLETE_TIME);
            int duration = cursor.getColumnIndex(COLUMN_DURATION);
            int downloadSize = cursor.getColumnIndex(COLUMN_DOWNLOAD_SIZE);
            int totalSize = cursor.getColumnIndex(COLUMN_TOTAL_SIZE);
            int imageUrl = cursor.getColumnIndex(COLUMN_IMAGE_URL);
            int localPath = cursor.getColumnIndex(COLUMN_LOCAL_PATH);
            int md = cursor.getColumnIndex(COLUMN_MD);
            int name = cursor.getColumnIndex(COLUMN_NAME);
            int refUrl = cursor.getColumnIndex(COLUMN_REF_URL);
            int taskType = cursor.getColumnIndex(COLUMN_TASK_TYPE);
            int status = cursor.getColumnIndex(COLUMN_STATUS);
            int schedulerStatus = cursor.getColumnIndex(COLUMN_SCHEDULER_STATUS);
            int ch = cursor.getColumnIndex(COLUMN_VIDEO_SOURCE);
            taskList = new ArrayList<TaskInfo>(cursor.getCount());
            do {
                TaskInfo task = new TaskInfo();
                task.createTime = cursor.getLong(createTime);
                task.completeTime = cursor.getLong(completeTime);
                task.duration = cursor.getInt(duration);
                task.downloadSize = cursor.getLong(downloadSize);
                task.totalSize = cursor.getLong(totalSize);
                task.imageUrl = cursor.getString(imageUrl);
                task.localPath = cursor.getString(localPath);
                task.md = cursor.getString(md);
                task.name = cursor.getString(name);
                task.refUrl = cursor.getString(refUrl);
                task.taskType = TaskType.valueOf(cursor.getString(taskType));
                task.status = TaskStatus.valueOf(cursor.getString(status));
                task.schedulerStatus = TaskSchedulerStatus.valueOf(cursor
                        .getString(schedulerStatus));
                // Only the video_source read is guarded; every other column is read as if present
                // in all table versions.
                try {
                    task.ch = cursor.getInt(ch);
                } catch (IllegalStateException e) {
                    // Since old version database doesn't have this column, the exception will be thrown.
                    e.printStackTrace();
                    // The missing column is added with default 0 and this row reports ch as 0, so
                    // queries after this one can read the column.
                    helper.execSQL(buildAddColumnSql(TABLE_NAME, COLUMN_VIDEO_SOURCE,
                            String.valueOf(0)));
                    task.ch = 0;
                }
                taskList.add(task);

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return taskList;
    }

    /**
     * Builds ref_url IN (...) with each value quoted and escaped, then swaps the trailing comma
     * for the closing bracket; for example, ["a", "b'c"] gives ref_url IN ('a','b''c'). With an
     * empty list the bracket would replace the opening one instead, so callers must pass at least
     * one value.
     */
    private String buildInClause(List<String> refUrlList) {
        StringBuilder builder = new StringBuilder(COLUMN_REF_URL);
        builder.append(" IN (");
        for (String refUrl : refUrlList) {
            builder.append("'").append(escapeSqlValue(refUrl)).append("',");
        }
        builder.replace(builder.length() - 1, builder.length(), ")");
        return builder.toString();
    }

    @Override
    public boolean deleteTasks(List<String> refUrlList) {
        // A null or empty list returns false before the IN clause is built; otherwise true means
        // at least one row was removed.
        if (refUrlList == null || refUrlList.size() <= 0) {
            return false;
        }

        int count = helper
                .delete(TABLE_NAME, buildInClause(refUrlList), (String[]) null);
        return count > 0;
    }

    @Override
    public boolean deleteTask(String refUrl) {
        // A ref_url that StringUtils.isEmpty rejects returns false; otherwise the call is the
        // one-element case of deleteTasks.
        if (StringUtils.isEmpty(refUrl)) {
            return false;
        }

        List<String> refUrls = new ArrayList<String>(1);
        refUrls.add(refUrl);
        return deleteTasks(refUrls);
    }

    /**
     * Enums are stored by name(), the form queryTasks parses with valueOf, so renaming an enum
     * constant would make existing rows fail to load.
     */
    private ContentValues toContentValues(TaskInfo taskInfo) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_CREATE_TIME, taskInfo.createTime);
        cv.put(COLUMN_COMPLETE_TIME, taskInfo.completeTime);
        cv.put(COLUMN_DURATION, taskInfo.duration);
        cv.put(COLUMN_DOWNLOAD_SIZE, taskInfo.downloadSize);
        cv.put(COLUMN_TOTAL_SIZE, taskInfo.totalSize);
        cv.put(COLUMN_IMAGE_URL, taskInfo.imageUrl);
        cv.put(COLUMN_LOCAL_PATH, taskInfo.localPath);
        cv.put(COLUMN_MD, taskInfo.md);
        cv.put(COLUMN_NAME, taskInfo.name);
        cv.put(COLUMN_REF_URL, taskInfo.refUrl);
        cv.put(COLUMN_TASK_TYPE, taskInfo.taskType.name());
        cv.put(COLUMN_STATUS, taskInfo.status.name());
        cv.put(COLUMN_SCHEDULER_STATUS, taskInfo.schedulerStatus.name());
        cv.put(COLUMN_VIDEO_SOURCE, taskInfo.ch);
        return cv;
    }

    /**
     * Defines the full current schema, including video_source, which upgradeDao adds only to older
     * tables.
     */
    @Override
    public void createDao(SQLiteDatabase db) {
        ArrayList<DataColumn> columns = new ArrayList<DataColumn>();
        columns.add(new DataColumn(COLUMN_REF_URL, DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn(COLUMN_NAME, DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn(COLUMN_MD, DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn(COLUMN_TASK_TYPE, DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn(COLUMN_DURATION, DataColumn.DataType.INTEGER, null, true));
        columns.add(new DataColumn(COLUMN_DOWNLOAD_SIZE, DataColumn.DataType.INTEGER, null, true));
        columns.add(new DataColumn(COLUMN_TOTAL_SIZE, DataColumn.DataType.INTEGER, null, true));
        columns.add(new DataColumn(COLUMN_IMAGE_URL, DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn(COLUMN_LOCAL_PATH, DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn(COLUMN_STATUS, DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn(COLUMN_SCHEDULER_STATUS, DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn(COLUMN_CREATE_TIME, DataColumn.DataType.INTEGER, null, true));
        columns.add(new DataColumn(COLUMN_COMPLETE_TIME, DataColumn.DataType.INTEGER, null, true));
        columns.add(new DataColumn(COLUMN_VIDEO_SOURCE, DataColumn.DataType.INTEGER, null, true));
        TableUtils.createTable(db, TABLE_NAME, columns);
    }

    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVer, int newVer) {
        // Only databases at version 3 or below get the video_source column, defaulting to 0;
        // upgrades from version 4 onward leave this table unchanged.
        if (oldVer <= 3) {
            db.execSQL(buildAddColumnSql(TABLE_NAME, COLUMN_VIDEO_SOURCE, String.valueOf(0)));
        }

    }

    /**
     * value is inserted unquoted, so it must already be a valid SQL literal, such as the number 0.
     */
    private String buildAddColumnSql(String tableName, String name, String value) {
        return String.format(ALTER_COLUMN_SQL_TEMPLATE, tableName, name, value);
    }
}
