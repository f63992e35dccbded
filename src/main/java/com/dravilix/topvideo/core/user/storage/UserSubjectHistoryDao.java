/*
 * Stores the subjects the user has joined in one SQLite table, with a syn_status column tracking
 * each row's sync state. Lists written through insertSubjectHistorys are marked complete, while
 * single rows from insertSubjectHistory are marked added. updateSynStatusToDelete marks rows
 * deleted without removing them. The display queries skip deleted rows, and the two querySyn
 * methods list the ids still in the added or deleted state, which updateSynStatusToComplete or
 * delete later settle. Every method except createDao and upgradeDao goes through dbHelper, so
 * instances must be built with a Context.
 */
package com.dravilix.topvideo.core.user.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.db.DataColumn;
import com.dravilix.base.utils.db.DataColumn.DataType;
import com.dravilix.base.utils.db.DBUtilFactory;
import com.dravilix.base.utils.db.DBUtil;
import com.dravilix.base.utils.db.IDatabaseDao;
import com.dravilix.base.utils.db.TableUtils;
import com.dravilix.topvideo.core.user.model.UserJoinSubjectData;

import java.util.ArrayList;
import java.util.List;

/**
 *  用户参与的话题数据库处理
 * */
public class UserSubjectHistoryDao implements IDatabaseDao {

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SUBJECT_ID = "subject_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_ANONYMITY = "anonymity";
    public static final String COLUMN_CREATE_TIME = "create_time";
    public static final String COLUMN_DESTROY_TIME = "destroy_time";
    public static final String COLUMN_IMG = "img";
    public static final String COLUMN_AVATAR = "avatar";
    public static final String COLUMN_MEMBER = "member";
    public static final String COLUMN_REPLY_COUNT = "reply_count";
    public static final String COLUMN_SUBJECT_CLASS = "subject_class";
    public static final String COLUMN_VIDEO_COUNT = "video_count";
    /**
     * Holds one of the STATUS_ values below.
     */
    public static final String COLUMN_SYN_STATUS = "syn_status";

    private static final String TAG = "UserSubjectHistoryDao";

    private static final String TABLE_NAME = "TABLE_USER_SUBJECT_HISTORY";
    private static final String INDEX_NAME = "I_USER_SUBJECT_HISTORY";

    /**
     * 1 means in step with the server list, 2 means inserted locally and reported by
     * querySynAddHistoryTimes, and 3 means marked deleted: the row is hidden from queryData and
     * queryAllData but stays until delete removes it.
     */
    private static final int STATUS_COMPLETE = 1;
    private static final int STATUS_ADD = 2;
    private static final int STATUS_DELETE = 3;

    /**
     * Thirteen columns with thirteen placeholders, and the Object[] in insertWithStatus must
     * follow this exact order: video_count before subject_class, and syn_status last.
     */
    private static final String INSERT_SQL = String.format("INSERT OR REPLACE INTO %s (%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)",
            TABLE_NAME, COLUMN_SUBJECT_ID, COLUMN_TITLE, COLUMN_CONTENT, COLUMN_ANONYMITY,
            COLUMN_CREATE_TIME, COLUMN_DESTROY_TIME, COLUMN_IMG, COLUMN_AVATAR, COLUMN_MEMBER, COLUMN_REPLY_COUNT, COLUMN_VIDEO_COUNT, COLUMN_SUBJECT_CLASS, COLUMN_SYN_STATUS);

    private DBUtil dbHelper;

    /**
     * Leaves dbHelper null; only createDao and upgradeDao work on such an instance, since they
     * receive the database as an argument.
     */
    public UserSubjectHistoryDao() {

    }

    public UserSubjectHistoryDao(Context context) {
        dbHelper = DBUtilFactory.getDBUtil(context, UserDatabaseFactory.class);
    }

    private ContentValues toContentValues(UserJoinSubjectData userData) {
        ContentValues values = null;
        if (userData != null) {
            values = new ContentValues();
            values.put(COLUMN_SUBJECT_ID, userData.id);
            values.put(COLUMN_TITLE, userData.title);
            values.put(COLUMN_CONTENT, userData.content);
            values.put(COLUMN_ANONYMITY, userData.anonymity);
            values.put(COLUMN_CREATE_TIME, userData.create_time);
            values.put(COLUMN_DESTROY_TIME, userData.destroy_time);
            values.put(COLUMN_IMG, userData.img);
            values.put(COLUMN_AVATAR, userData.avatar);
            values.put(COLUMN_MEMBER, userData.member);
            values.put(COLUMN_REPLY_COUNT, userData.reply_count);
            values.put(COLUMN_VIDEO_COUNT, userData.video_count);
            values.put(COLUMN_SYN_STATUS, STATUS_COMPLETE);
        }

        return values;
    }

    /**
     * Runs every insert inside one transaction marked successful after the loop. It returns true
     * for any non-empty list, whatever each row's insert returns; a null or empty list returns
     * false without opening a transaction.
     */
    public boolean insertSubjectHistorys(List<UserJoinSubjectData> datas) {
        boolean success = false;
        if (datas != null && datas.size() > 0) {
            dbHelper.beginTransaction();
            for (UserJoinSubjectData data: datas) {
                insertWithStatus(data, STATUS_COMPLETE);
            }
            dbHelper.setTransactionSuccessful();
            dbHelper.endTransaction();

            success = true;
        }
        return success;
    }

    /**
     * A single local insert is stored with STATUS_ADD, so it shows up in querySynAddHistoryTimes
     * until it is marked complete.
     */
    public boolean insertSubjectHistory(UserJoinSubjectData data) {
        boolean success = false;
        if (data != null) {
            success = insertWithStatus(data, STATUS_ADD);
            Log.d(TAG, "insertPlayHistory result : " + success);
        }
        return success;
    }

    private boolean insertWithStatus(UserJoinSubjectData data, int synStatus) {
        boolean success = false;
        if (data != null) {
            // The create_time column gets view_time, or the current epoch seconds when view_time
            // is 0, for example 1234567890123 ms becomes 1234567890; data.create_time itself is
            // not written.
            int time = 0;
            if (data.view_time == 0) {
                time = (int) (System.currentTimeMillis() / 1000);
            } else {
                time = data.view_time;
            }
            Log.d(TAG, "history.view_time=" + data.view_time);
            Log.d(TAG, "System.currentTimeMillis()=" + time);
            // Null img and avatar are replaced with empty strings on the caller's object itself.
            if (data.img == null)
                data.img = "";

            if (data.avatar == null)
                data.avatar = "";
            success = dbHelper.execSQL(INSERT_SQL, new Object[]{
                    data.id, data.title, data.content, data.anonymity, time, data.destroy_time,
                    data.img, data.avatar, data.member, data.reply_count, data.video_count, data.subject_class, synStatus});
        }
        return success;
    }

    /**
     * Wraps a single id in a list so the list overload builds the SQL.
     */
    public boolean updateSynStatusToComplete(Integer subjectId) {
        if (subjectId == null) {
            return false;
        }
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(subjectId);
        return updateSynStatusToComplete(list);
    }

    /**
     * Ids are inlined into the SQL: [5, 7] gives "UPDATE TABLE_USER_SUBJECT_HISTORY SET
     * syn_status=1 WHERE subject_id IN (5,7)".
     */
    public boolean updateSynStatusToComplete(ArrayList<Integer> dataIds) {
        boolean success = false;
        if (dataIds != null && dataIds.size() > 0) {
            String ids = buildInClause(dataIds);

            String sql = String.format("UPDATE %s SET %s=%d WHERE %s %s",
                    TABLE_NAME, COLUMN_SYN_STATUS, STATUS_COMPLETE, COLUMN_SUBJECT_ID, ids);
            Log.d(TAG, "updateSynStatusToComplete sql : " + sql);
            success = dbHelper.execSQL(sql);
            Log.d(TAG, "updateSynStatusToComplete result : " + success);
        }
        return success;
    }

    /**
     * Soft delete: rows stay in the table with status 3 so querySynDeleteHistorySubjectIds can
     * report them.
     */
    public boolean updateSynStatusToDelete(ArrayList<Integer> dataIds) {
        boolean success = false;
        if (dataIds != null && dataIds.size() > 0) {
            String ids = buildInClause(dataIds);

            String sql = String.format("UPDATE %s SET %s=%d WHERE %s %s",
                    TABLE_NAME, COLUMN_SYN_STATUS, STATUS_DELETE, COLUMN_SUBJECT_ID, ids);
            Log.d(TAG, "updateSynStatusToDelete sql : " + sql);
            success = dbHelper.execSQL(sql);
            Log.d(TAG, "updateSynStatusToDelete result : " + success);
        }
        return success;
    }

    /**
     * Newest create_time first, skipping deleted rows; count 20 with offset 40 returns rows 41 to
     * 60 of that order.
     */
    public ArrayList<UserJoinSubjectData> queryData(int count, int offset) {
        String sql = String.format("SELECT * FROM %s WHERE %s<>%d " +
                        " ORDER BY %s DESC LIMIT %d OFFSET %d",
                TABLE_NAME, COLUMN_SYN_STATUS, STATUS_DELETE, COLUMN_CREATE_TIME, count, offset);
        Log.d(TAG, "queryData sql : " + sql);
        return queryDataList(sql);
    }

    public ArrayList<UserJoinSubjectData> queryAllData() {
        String sql = String.format("SELECT * FROM %s WHERE %s<>%d " +
                " ORDER BY %s DESC",
        TABLE_NAME, COLUMN_SYN_STATUS, STATUS_DELETE, COLUMN_CREATE_TIME);
        Log.d(TAG, "queryData sql : " + sql);
        return queryDataList(sql);
    }

    /**
     * Returns subject ids, not times, of rows still in the added state, newest first.
     */
    public ArrayList<Integer> querySynAddHistoryTimes() {
        String sql = String.format("SELECT %s FROM %s WHERE %s=%d ORDER BY %s DESC",
                COLUMN_SUBJECT_ID, TABLE_NAME, COLUMN_SYN_STATUS, STATUS_ADD, COLUMN_CREATE_TIME);
        Log.d(TAG, "querySynAddHistory sql : " + sql);
        return queryIntegerList(sql);
    }

    public ArrayList<Integer> querySynDeleteHistorySubjectIds() {
        String sql = String.format("SELECT %s FROM %s WHERE %s=%d ORDER BY %s DESC",
                COLUMN_SUBJECT_ID, TABLE_NAME, COLUMN_SYN_STATUS, STATUS_DELETE, COLUMN_CREATE_TIME);
        Log.d(TAG, "querySubjectIds sql : " + sql);
        return queryIntegerList(sql);
    }

    /**
     * Reads only the subject_id column and returns null rather than an empty list when no row
     * matches, so callers must check for null.
     */
    private ArrayList<Integer> queryIntegerList(String sql) {
        ArrayList<Integer> list = null;
        Cursor cursor = dbHelper.rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex(COLUMN_SUBJECT_ID);

            list = new ArrayList<Integer>(cursor.getCount());

            do {
                list.add(cursor.getInt(idIndex));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return list;
    }

    /**
     * Matches the given ids in any sync state, including rows marked deleted.
     */
    public ArrayList<UserJoinSubjectData> queryDataBySubjectIds(ArrayList<Integer> ids) {
        String sql = String.format("SELECT * FROM %s WHERE %s %s", TABLE_NAME, COLUMN_SUBJECT_ID, buildInClause(ids));
        Log.d(TAG, "queryData sql : " + sql);
        return queryDataList(sql);
    }

    /**
     * Returns the first matching row or null; the id is formatted with %d.
     */
    public UserJoinSubjectData queryDataBySubjectId(Integer id) {
        String sql = String.format("SELECT * FROM %s WHERE %s=%d", TABLE_NAME, COLUMN_SUBJECT_ID, id);
        Log.d(TAG, "queryData sql : " + sql);
        ArrayList<UserJoinSubjectData> list = queryDataList(sql);
        if (list != null && list.size() >= 1) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Column indexes are looked up once before the loop. The result is null when nothing matches,
     * and syn_status is not read back into the objects. create_time holds whatever
     * insertWithStatus stored, which is view_time or the insert time.
     */
    private ArrayList<UserJoinSubjectData> queryDataList(String sql) {
        ArrayList<UserJoinSubjectData> list = null;
        Cursor cursor = dbHelper.rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex(COLUMN_SUBJECT_ID);
            int titleIndex = cursor.getColumnIndex(COLUMN_TITLE);
            int contentIndex = cursor.getColumnIndex(COLUMN_CONTENT);
            int anonymityIndex = cursor.getColumnIndex(COLUMN_ANONYMITY);
            int createTimeIndex = cursor.getColumnIndex(COLUMN_CREATE_TIME);
            int destroyTimeIndex = cursor.getColumnIndex(COLUMN_DESTROY_TIME);
            int imgIndex = cursor.getColumnIndex(COLUMN_IMG);
            int avatarIndex = cursor.getColumnIndex(COLUMN_AVATAR);
            int memberIndex = cursor.getColumnIndex(COLUMN_MEMBER);
            int replyIndex = cursor.getColumnIndex(COLUMN_REPLY_COUNT);
            int videoCountIndex = cursor.getColumnIndex(COLUMN_VIDEO_COUNT);
            int subjectClassIndex = cursor.getColumnIndex(COLUMN_SUBJECT_CLASS);

            if (list == null) {
                list = new ArrayList<UserJoinSubjectData>();
            }

            do {
                UserJoinSubjectData data = new UserJoinSubjectData();
                data.id = cursor.getInt(idIndex);
                data.title = cursor.getString(titleIndex);
                data.content = cursor.getString(contentIndex);
                data.anonymity = cursor.getInt(anonymityIndex);
                data.create_time = cursor.getLong(createTimeIndex);
                data.destroy_time = cursor.getLong(destroyTimeIndex);
                data.img = cursor.getString(imgIndex);
                data.avatar = cursor.getString(avatarIndex);
                data.member = cursor.getInt(memberIndex);
                data.reply_count = cursor.getInt(replyIndex);
                data.video_count = cursor.getInt(videoCountIndex);
                data.subject_class = cursor.getInt(subjectClassIndex);

                list.add(data);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return list;
    }

    /**
     * Turns [3, 8] into " IN (3,8)" by replacing the trailing comma with the closing bracket; with
     * an empty list there is no comma to replace, so callers must pass at least one id.
     */
    private String buildInClause(ArrayList<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        sb.append(" IN (");
        for (Integer integer : ids) {
            sb.append(integer).append(",");
        }
        sb.replace(sb.length() - 1, sb.length(), ")");
        return sb.toString();
    }

    /**
     * Hard delete: rows leave the table whatever their sync status.
     */
    public boolean delete(ArrayList<Integer> ids) {
        boolean success = false;
        if (ids != null && ids.size() > 0) {
            String sql = String.format("DELETE FROM %s WHERE %s %s", TABLE_NAME, COLUMN_SUBJECT_ID, buildInClause(ids));
            Log.d(TAG, "delete sql : " + sql);
            success = dbHelper.execSQL(sql);
            Log.d(TAG, "delete result : " + success);
        }
        return success;
    }

    public boolean delete(Integer id) {
        String sql = String.format("DELETE FROM %s WHERE %s=%d", TABLE_NAME, COLUMN_SUBJECT_ID, id);
        Log.d(TAG, "delete sql : " + sql);
        boolean success = dbHelper.execSQL(sql);
        Log.d(TAG, "delete result : " + success);
        return success;
    }

    /**
     * Returns true only when at least one row was removed, so clearing an empty table gives false.
     */
    public boolean clear() {
        int delNum = dbHelper.delete(TABLE_NAME, null, null);
        return delNum > 0;
    }

    /**
     * Builds the table with the thirteen columns used by INSERT_SQL and an index on subject_id.
     */
    @Override
    public void createDao(SQLiteDatabase db) {
        ArrayList<DataColumn> columnDatas = new ArrayList<DataColumn>();
        columnDatas.add(new DataColumn(COLUMN_SUBJECT_ID, DataType.INTEGER, -1, false));
        columnDatas.add(new DataColumn(COLUMN_TITLE, DataType.TEXT, null, false));
        columnDatas.add(new DataColumn(COLUMN_CONTENT, DataType.TEXT, null, false));
        columnDatas.add(new DataColumn(COLUMN_ANONYMITY, DataType.INTEGER, 0, true));
        columnDatas.add(new DataColumn(COLUMN_CREATE_TIME, DataType.INTEGER, 0, true));
        columnDatas.add(new DataColumn(COLUMN_DESTROY_TIME, DataType.INTEGER, 0, true));
        columnDatas.add(new DataColumn(COLUMN_IMG, DataType.TEXT, null, false));
        columnDatas.add(new DataColumn(COLUMN_AVATAR, DataType.TEXT, null, false));
        columnDatas.add(new DataColumn(COLUMN_MEMBER, DataType.INTEGER, 0, true));
        columnDatas.add(new DataColumn(COLUMN_REPLY_COUNT, DataType.INTEGER, 0, true));
        columnDatas.add(new DataColumn(COLUMN_VIDEO_COUNT, DataType.INTEGER, 0, true));
        columnDatas.add(new DataColumn(COLUMN_SUBJECT_CLASS, DataType.INTEGER, 0, true));
        columnDatas.add(new DataColumn(COLUMN_SYN_STATUS, DataType.INTEGER, null, true));

        TableUtils.createTable(db, TABLE_NAME, columnDatas);
        TableUtils.createIndex(db, INDEX_NAME, TABLE_NAME,
                new String[]{UserSubjectHistoryDao.COLUMN_SUBJECT_ID});
    }

    /**
     * The version checks are independent, so upgrading from 7 adds subject_class with default 0
     * and then avatar, while upgrading from 8 adds only avatar.
     */
    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgradeDao oldVer: " + oldVersion + " newVersion: " + newVersion);
        if (oldVersion < 8) {
            final StringBuilder addColumnSb = new StringBuilder();
            addColumnSb.append("alter table ").append(TABLE_NAME);
            addColumnSb.append(" add column ").append(COLUMN_SUBJECT_CLASS);
            addColumnSb.append(" integer default(0);");
            Log.d(TAG, "db.execSQL" + addColumnSb.toString());
            db.execSQL(addColumnSb.toString());
        }

        if (oldVersion < 9) {
            final StringBuilder addColumnSb = new StringBuilder();
            addColumnSb.append("alter table ").append(TABLE_NAME);
            addColumnSb.append(" add column ").append(COLUMN_AVATAR);
            addColumnSb.append(" text;");
            Log.d(TAG, "db.execSQL" + addColumnSb.toString());
            db.execSQL(addColumnSb.toString());
        }
    }

}
