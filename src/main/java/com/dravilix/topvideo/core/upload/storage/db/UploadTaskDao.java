/*
 * Stores upload bursts as rows of one SQLite table and rebuilds them on read: toContentValues
 * flattens a burst into a row, and queryList turns rows back into bursts, newest first. Every
 * lookup and delete pairs these with WHERE clauses from the build*Where helpers, which match
 * substrings of the pipe-delimited key_set and state columns. Deletes can also remove each burst's
 * file on disk, depending on a setting read through the stored application context. createDao and
 * upgradeDao define the table and carry unfinished rows over from the older table.
 */
package com.dravilix.topvideo.core.upload.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravilix.base.utils.FileUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.db.DataColumn;
import com.dravilix.base.utils.db.DBUtil;
import com.dravilix.base.utils.db.DBUtilFactory;
import com.dravilix.base.utils.db.TableUtils;
import com.dravilix.base.utils.db.IDatabaseDao;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.upload.data.State.ServerStatus;
import com.dravilix.topvideo.core.upload.data.State.UploadState;
import com.dravilix.topvideo.core.upload.data.UploadBurstInfo;
import com.dravilix.topvideo.core.upload.data.UploadMediaInfo;
import com.dravilix.topvideo.core.upload.helper.UploadDataHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UploadTaskDao implements IDatabaseDao {

    public final static String TAG = "UploadTaskDao";

    /**
     * Table used before schema version 10; upgradeDao reads its unfinished rows and then drops it.
     */
    public final static String OLD_TABLE_NAME = "upload_table_task_mng ";
    public final static String TABLE_NAME     = "upload_task_list";

    /**
     * Application context, read by deleteWhere for the file-keeping setting; it is null when the
     * no-argument constructor is used.
     */
    private Context            context;
    private DBUtil   database;

    /**
     * Leaves context and database null, so an instance built this way can only run code that
     * doesn't touch them, such as createDao and upgradeDao on the database they are handed.
     */
    public UploadTaskDao() {

    }

    public UploadTaskDao(Context context) {
        this.context = context.getApplicationContext();
        this.database = DBUtilFactory.getDBUtil(this.context, UploadDatabaseHelperFactory.class);
    }

    /**
     * Returns null for a null or empty collection, and update treats that as having no way to find
     * the row.
     */
    private String buildKeySetWhereFromCollection(Collection<String> keys) {
        String where = null;
        if (keys != null && !keys.isEmpty()) {
            String[] keyArray = keys.toArray(new String[keys.size()]);
            where = buildKeySetWhere(keyArray);
        }
        return where;
    }

    // key_set holds the keys as "|key1|key2|..."
    private String buildKeySetWhere(String... keys) {
        String where = null;
        // Null or no keys give a null clause, which callers check with TextUtils.isEmpty before
        // they query or delete.
        if (keys != null && keys.length != 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < keys.length; i++) {
                if (i > 0) {
                    builder.append(" OR ");
                }
                // Wrapping each key in pipes makes the match whole-key: key ab gives key_set LIKE
                // '%|ab|%', which matches |ab|cd| but not |abc|. Single quotes are doubled because
                // the key goes straight into the SQL literal, and a null key becomes the text
                // null. Keys are joined with OR, so a row that matches any one key qualifies.
                builder.append(Columns.KEY_SET).append(" LIKE '").append("%").append("|")
                        .append(String.valueOf(keys[i]).replace("'", "''"))
                        .append("|").append("%' ");
            }
            where = builder.toString();
        }
        return where;
    }

    // state holds "uploadState|serverStatus"
    private String buildUploadStateWhere(UploadState... uploadState) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < uploadState.length; i++) {
            if (i > 0) {
                builder.append(" OR ");
            }
            // Prefix match on the upload state: value v gives state LIKE 'v|%'. The pipe keeps v
            // from matching a longer value, so '1|%' does not match 12|0.
            builder.append(Columns.STATE).append(" LIKE '").append(uploadState[i].getValue()).append("|")
                    .append("%' ");
        }
        return builder.toString();
    }

    private String buildServerStatusWhere(ServerStatus... serverStatus) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < serverStatus.length; i++) {
            if (i > 0) {
                builder.append(" OR ");
            }
            // Suffix match on the server status after the pipe: value s gives state LIKE '%|s',
            // which matches any upload state paired with that status.
            builder.append(Columns.STATE).append(" LIKE '").append("%").append("|")
                    .append(serverStatus[i].getValue()).append("' ");
        }

        Log.i(TAG, "getWhereByServerStatus where = " + builder);
        return builder.toString();
    }

    /**
     * Shared read path for every query, ordered by create_time descending, so callers that take
     * list.get(0) get the newest match. It returns null, not an empty list, when nothing matches
     * or the query throws, so callers must check for null.
     */
    private List<UploadBurstInfo> queryList(String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String limit) {
        List<UploadBurstInfo> list = null;
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having,
                    Columns.CREATE_TIME + " desc", limit);
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<UploadBurstInfo>();
                int taskIdColumn = cursor.getColumnIndex(Columns.TASK_ID);
                int uploadFilePathColumn = cursor.getColumnIndex(Columns.UPLOAD_FILE_PATH);
                int networkModeColumn = cursor.getColumnIndex(Columns.NETWORK_MODE);
                int createTimeColumn = cursor.getColumnIndex(Columns.CREATE_TIME);
                int keySetColumn = cursor.getColumnIndex(Columns.KEY_SET);
                int stateColumn = cursor.getColumnIndex(Columns.STATE);
                int uploadDatasColumn = cursor.getColumnIndex(Columns.UPLOAD_DATAS);
                do {
                    UploadBurstInfo info = new UploadBurstInfo();
                    info.taskId = cursor.getString(taskIdColumn);
                    info.filePath = cursor.getString(uploadFilePathColumn);
                    info.netMode = cursor.getString(networkModeColumn);
                    info.createTime = cursor.getLong(createTimeColumn);
                    // key_set and state are split back through UploadDataHelper, reversing what
                    // toContentValues writes, and upload_datas is parsed from JSON into the
                    // burst's data map.
                    info.addKeys(UploadDataHelper.splitKeys(cursor.getString(keySetColumn)));
                    info.state = UploadDataHelper.parseState(cursor.getString(stateColumn));
                    info.putAllUploadData(UploadDataHelper.fromJson(cursor.getString(uploadDatasColumn)));
                    list.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    /**
     * The state column combines the burst's upload state with the server status of its
     * UPLOAD_MEDIA_INFO entry, or ServerStatus.NORMAL when there is none; the state LIKE clauses
     * above match against this value.
     */
    private ContentValues toContentValues(UploadBurstInfo uploadBurstInfo) {
        Log.i(TAG, "getContentValues create time:" + uploadBurstInfo.createTime);
        ContentValues contentValues = new ContentValues();
        contentValues.put(Columns.TASK_ID, uploadBurstInfo.taskId);
        contentValues.put(Columns.UPLOAD_FILE_PATH, uploadBurstInfo.filePath);
        contentValues.put(Columns.NETWORK_MODE, uploadBurstInfo.netMode);
        contentValues.put(Columns.KEY_SET, UploadDataHelper.joinKeys(uploadBurstInfo.getKeyset()));
        contentValues.put(Columns.CREATE_TIME, uploadBurstInfo.createTime);
        UploadMediaInfo mediaInfo = (UploadMediaInfo) uploadBurstInfo.getUploadData("UPLOAD_MEDIA_INFO");
        ServerStatus status = (mediaInfo != null) ? mediaInfo.status : ServerStatus.NORMAL;
        String stateVal = UploadDataHelper.combineState(uploadBurstInfo.state, status);
        contentValues.put(Columns.STATE, stateVal);
        contentValues.put(Columns.UPLOAD_DATAS,
                UploadDataHelper.toJson(uploadBurstInfo.getAllUploadData(), true));
        return contentValues;
    }

    /**
     * Inserts each burst inside one transaction. Because save(info) catches its own errors, a
     * failed insert doesn't stop the loop, and the result is true once the transaction commits
     * even if some rows were not inserted; a null or empty list returns false.
     */
    public boolean save(List<UploadBurstInfo> uploadBurstInfoList) {
        boolean isSuccessed = false;
        if (uploadBurstInfoList != null && uploadBurstInfoList.size() > 0) {
            try {
                database.beginTransaction();
                for (UploadBurstInfo info : uploadBurstInfoList) {
                    save(info);
                }
                database.setTransactionSuccessful();
                database.endTransaction();
                isSuccessed = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return isSuccessed;
    }

    /**
     * rowId stays -1 if toContentValues or insert throws, and -1 from insert also means failure,
     * so both cases return false; a null burst returns false without touching the database.
     */
    public boolean save(UploadBurstInfo uploadBurstInfo) {
        boolean isSuccessed = false;
        if (uploadBurstInfo != null) {
            long rowId = -1;
            try {
                rowId = database.insert(TABLE_NAME, null, toContentValues(uploadBurstInfo));
                Log.i(TAG, "save result:" + rowId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (rowId != -1) {
                isSuccessed = true;
            }
        }
        return isSuccessed;
    }

    /**
     * Only updates an existing row and never inserts one. It first matches a non-empty taskId; if
     * no row has it, the key_set clause replaces the task id WHERE. When no key clause can be
     * built or no row matches, it returns false.
     */
    public boolean update(UploadBurstInfo uploadBurstInfo) {
        boolean isSuccessed = false;
        if (uploadBurstInfo != null) {
            String where = null;
            String[] whereArgs = null;
            UploadBurstInfo oldInfo = null;
            if (!TextUtils.isEmpty(uploadBurstInfo.taskId)) {
                oldInfo = queryByTaskId(uploadBurstInfo.taskId);
                where = Columns.TASK_ID + "=?";
                whereArgs = new String[] {
                    uploadBurstInfo.taskId
                };
            }
            if (oldInfo == null) {
                where = buildKeySetWhereFromCollection(uploadBurstInfo.getKeyset());
                whereArgs = null;
                if (TextUtils.isEmpty(where)) {
                    return isSuccessed;
                }
                // This query only checks that some row matches; the update below uses the same key
                // clause, so every row sharing any of the burst's keys is overwritten with this
                // burst.
                List<UploadBurstInfo> list = queryList(null, where, null, null, null, null);
                if (list != null && list.size() > 0) {
                    oldInfo = list.get(0);
                }
            }

            long rowId = -1;
            if (oldInfo != null) {
                rowId = database.update(TABLE_NAME, toContentValues(uploadBurstInfo), where, whereArgs);
            }
            isSuccessed = rowId > 0;
            Log.i(TAG, "update result : " + isSuccessed);
        }
        return isSuccessed;
    }

    public UploadBurstInfo queryByTaskId(String taskId) {
        List<UploadBurstInfo> list = queryList(null, Columns.TASK_ID + "=?", new String[] {
            taskId
        }, null, null, null);
        return (list != null && list.size() > 0) ? list.get(0) : null;
    }

    /**
     * Returns the newest row whose key_set contains any of the given keys, or null when no keys
     * are given or none match.
     */
    public UploadBurstInfo queryByKey(String... keys) {
        UploadBurstInfo ret = null;
        String where = buildKeySetWhere(keys);
        if (!TextUtils.isEmpty(where)) {
            List<UploadBurstInfo> list = queryList(null, where, null, null, null, null);
            if (list != null && list.size() > 0) {
                ret = list.get(0);
            }
        }
        return ret;
    }

    public List<UploadBurstInfo> queryAll() {
        return queryList(null, null, null, null, null, null);
    }

    public List<UploadBurstInfo> queryByUploadState(UploadState... uploadState) {
        return (uploadState == null || uploadState.length == 0) ? null : queryList(null,
                buildUploadStateWhere(uploadState), null, null, null, null);
    }

    public List<UploadBurstInfo> queryByServerStatus(ServerStatus... serverStatus) {
        return (serverStatus == null || serverStatus.length == 0) ? null : queryList(null,
                buildServerStatusWhere(serverStatus), null, null, null, null);
    }

    /**
     * The matching rows must be read for their file paths before the rows are deleted, because
     * afterwards the paths can no longer be found. The method returns true only when at least one
     * row was removed.
     */
    private boolean deleteWhere(String whereStatement, String[] args) {
        // unless local files are to be kept, remove the files of the deleted tasks too
        if (!SettingHelper.isSaveTranscodingVideoFile(context)) {
            List<UploadBurstInfo> list = queryList(null, whereStatement, args, null, null, null);
            if (list != null && list.size() > 0) {
                for (UploadBurstInfo info : list) {
                    if (info != null) {
                        FileUtils.deleteFile(info.filePath);
                    }
                }
            }
        }

        boolean success = database.delete(TABLE_NAME, whereStatement, args) > 0;
        Log.i(TAG, "delete result:" + success);
        return success;
    }

    /**
     * The id is passed as a bound argument, so it needs no quoting; String.valueOf turns a null id
     * into the text null.
     */
    public boolean deleteByTaskId(String task_id) {
        String whereClause = Columns.TASK_ID + "=?";
        String[] whereArgs = new String[] {
            String.valueOf(task_id)
        };
        return deleteWhere(whereClause, whereArgs);
    }

    public boolean deleteByKey(String... keys) {
        String whereClause = buildKeySetWhere(keys);
        if (TextUtils.isEmpty(whereClause)) {
            return false;
        }
        return deleteWhere(whereClause, null);
    }

    public boolean deleteByUploadState(UploadState... uploadState) {
        String whereClause = buildUploadStateWhere(uploadState);
        return deleteWhere(whereClause, null);
    }

    public boolean deleteByServerStatus(ServerStatus... serverStatus) {
        String whereClause = buildServerStatusWhere(serverStatus);
        return deleteWhere(whereClause, null);
    }

    /**
     * Counts rows with a raw SELECT count(*) that uses the same state clause as
     * queryByUploadState; it returns 0 for null input or when the cursor has no row.
     */
    public int getSumByUploadState(UploadState... uploadState) {
        String sql = null;
        Cursor cursor = null;
        int sum = 0;
        Log.i(TAG, "getSumByUploadState");
        if (uploadState != null) {
            sql = "SELECT count(*) FROM " + TABLE_NAME + " WHERE " + buildUploadStateWhere(uploadState);
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                sum = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return sum;
    }

    @Override
    public void createDao(SQLiteDatabase db) {
        TableUtils.createTable(db, TABLE_NAME, buildColumns());
    }

    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only databases at version 9 or below are migrated. The old rows must be read before the
        // old table is dropped; then the new table is created and the unfinished bursts are
        // reinserted in one transaction. If an insert throws, the whole batch rolls back, leaving
        // the new table empty.
        if (oldVersion <= 9) {
            // move the rows of the old table into the new one
            List<UploadBurstInfo> list = UploadBurstQuery.queryUnfinishedBursts(db, OLD_TABLE_NAME);
            TableUtils.dropTable(db, OLD_TABLE_NAME);
            TableUtils.dropTable(db, "TABLE_UPLOAD_FILE_RESULT");
            createDao(db);
            if (list != null && !list.isEmpty()) {
                try {
                    db.beginTransaction();
                    for (UploadBurstInfo info : list) {
                        db.insert(TABLE_NAME, null, toContentValues(info));
                    }
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    private ArrayList<DataColumn> buildColumns() {
        ArrayList<DataColumn> columns = new ArrayList<DataColumn>();
        columns.add(new DataColumn(Columns.TASK_ID, DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn(Columns.UPLOAD_FILE_PATH, DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn(Columns.NETWORK_MODE, DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn(Columns.KEY_SET, DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn(Columns.CREATE_TIME, DataColumn.DataType.INTEGER, null, true));
        columns.add(new DataColumn(Columns.STATE, DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn(Columns.UPLOAD_DATAS, DataColumn.DataType.TEXT, null, true));
        return columns;
    }

    /**
     * These strings are the physical column names, including the mixed-case upload_file_Path;
     * existing tables were created with them, so changing one means reads and writes no longer
     * find the old column.
     */
    public static final class Columns {
        public final static String TASK_ID          = "task_id";
        public final static String UPLOAD_FILE_PATH = "upload_file_Path";
        public final static String NETWORK_MODE     = "network_mode";
        public final static String KEY_SET          = "key_set";
        public final static String CREATE_TIME      = "create_time";
        public final static String STATE            = "state";
        public final static String UPLOAD_DATAS     = "upload_datas";
    }

}
