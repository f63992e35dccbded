/*
 * Keeps a local SQLite record of watched videos, one row per video identified by its md value,
 * with a sync status on each row: 1 for complete, 2 for added locally and waiting to be sent, and
 * 3 for marked locally for removal. Rows that come from UserPlayHistoryData are written as
 * complete, and local PlayHistoryModel rows are written as to-add. A sync step can read the
 * pending adds and deletes, then call updateSynStatusToComplete or delete once it has handled
 * them. queryData pages through the rows that are not marked for removal, newest play time first.
 * createDao and upgradeDao build and migrate the table through the SQLiteDatabase passed in, and
 * every other method goes through the DBUtil handle set by the Context constructor.
 */
package com.dravilix.topvideo.core.user.storage;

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
import com.dravilix.topvideo.core.user.api.result.UserPlayHistoryData;
import com.dravilix.topvideo.core.user.model.KeyCount;
import com.dravilix.topvideo.core.user.model.PlayHistoryModel;

import java.util.ArrayList;
import java.util.List;

public class UserPlayHistoryDao implements IDatabaseDao {
    private static final String TAG = "UserPlayHistoryDao";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_MD = "md";
    public static final String COLUMN_REF_URL = "ref_url";
    public static final String COLUMN_IMAGE_URL = "image_url";
    public static final String COLUMN_DURATION = "duration";
    public static final String COLUMN_PLAYTIME = "playtime";
    public static final String COLUMN_PUBTIME = "pubtime";
    public static final String COLUMN_SYN_STATUS = "syn_status";
    public static final String COLUMN_ANONYMITY = "anonymity";
    public static final String COLUMN_DESTROY_TIME = "destroy_time";
    public static final String COLUMN_NICK = "nick";

    private static final String TABLE_NAME = "TABLE_USER_PLAY_HISTORY";
    private static final String INDEX_NAME = "I_USER_PLAY_HISTORY";
    /**
     * Shared by both insertPlayHistory overloads, so their parameter arrays must list values in
     * exactly this column order. INSERT OR REPLACE replaces a row only when it clashes with a
     * unique constraint; otherwise it simply adds a row.
     */
    private static final String INSERT_SQL = String.format(
            "INSERT OR REPLACE INTO %s (%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?,?,?,?,?,?)", TABLE_NAME,
            COLUMN_NAME, COLUMN_MD, COLUMN_REF_URL, COLUMN_IMAGE_URL, COLUMN_DURATION, COLUMN_PLAYTIME,
            COLUMN_PUBTIME, COLUMN_SYN_STATUS, COLUMN_ANONYMITY,COLUMN_DESTROY_TIME,COLUMN_NICK);
    /**
     * Each row's syn_status holds one of these three values, and the queries below filter on them.
     */
    private static final int STATUS_COMPLETE = 1;
    private static final int STATUS_TO_ADD = 2;
    private static final int STATUS_TO_DELETE = 3;
    /**
     * The handle stays null when the no-argument constructor is used, so such an instance can only
     * run createDao and upgradeDao, which work on the db they are given.
     */
    private DBUtil database;

    public UserPlayHistoryDao(Context context) {
        database = DBUtilFactory.getDBUtil(context, UserDatabaseFactory.class);
    }

    public UserPlayHistoryDao() {

    }

    /**
     * Runs every insert in one transaction, so the batch is committed together. The result is true
     * whenever the list is non-empty, even if a single insert returned false. A null or empty list
     * returns false without opening a transaction.
     */
    public boolean insertPlayHistorys(List<UserPlayHistoryData> datas) {
        boolean result = false;

        if (datas != null && datas.size() > 0) {
            database.beginTransaction();
            for (UserPlayHistoryData data : datas) {
                insertPlayHistory(data);
            }
            database.setTransactionSuccessful();
            database.endTransaction();

            result = true;
        }

        return result;
    }

    /**
     * Maps the same fields as insertPlayHistory(UserPlayHistoryData) onto column names, always
     * with status complete. Returns null for null input.
     */
    private ContentValues toContentValues(UserPlayHistoryData data) {
        ContentValues values = null;
        if (data == null) {
            return values;
        }
        values = new ContentValues();
        values.put(COLUMN_DURATION, data.duration);
        values.put(COLUMN_IMAGE_URL, data.pic);
        values.put(COLUMN_MD, data.md);
        values.put(COLUMN_NAME, data.title);
        values.put(COLUMN_PLAYTIME, data.view_time);
        values.put(COLUMN_PUBTIME, data.pubtime);
        values.put(COLUMN_REF_URL, data.url);
        values.put(COLUMN_SYN_STATUS, STATUS_COMPLETE);
        values.put(COLUMN_ANONYMITY,data.anonymity);
        values.put(COLUMN_DESTROY_TIME,data.destroy_time);
        values.put(COLUMN_NICK,data.nick);
        return values;
    }

    /**
     * Data in this shape is stored as already synced (STATUS_COMPLETE). A null object or a null md
     * is rejected with false, so no row is written without a key.
     */
    public boolean insertPlayHistory(UserPlayHistoryData data) {
        boolean result = false;
        if (data == null || data.md == null) {
            return result;
        }

        // Order follows INSERT_SQL: name, md, ref_url, image_url, duration, playtime, pubtime,
        // syn_status, anonymity, destroy_time, nick. Swapping two entries silently writes the
        // values into the wrong columns.
        Object[] params = new Object[] {
                data.title,
                data.md,
                data.url,
                data.pic,
                data.duration,
                data.view_time,
                data.pubtime,
                STATUS_COMPLETE,
                data.anonymity,
                data.destroy_time,
                data.nick
        };
        result = database.execSQL(INSERT_SQL, params);
        Log.d(TAG, "insertPlayHistory result : " + result);
        return result;
    }

    /**
     * Local entries are stored as STATUS_TO_ADD, so querySynAddHistoryTimes picks them up until
     * updateSynStatusToComplete marks them done.
     */
    public boolean insertPlayHistory(PlayHistoryModel data) {
        boolean result = false;
        if (data == null || data.md == null) {
            return result;
        }

        Object[] params = new Object[] {
                data.name,
                data.md,
                data.url,
                data.pic,
                data.duration,
                data.playtime,
                data.pubtime,
                STATUS_TO_ADD,
                data.anonymity,
                data.destroyTime,
                data.nick
        };
        result = database.execSQL(INSERT_SQL, params);
        Log.d(TAG, "insertPlayHistory result : " + result);
        return result;
    }

    /**
     * Wraps a single md in a one-element list so both overloads share one SQL path. A null md
     * returns false without touching the table.
     */
    public boolean updateSynStatusToComplete(String md) {
        boolean result;
        if (md == null) {
            result = false;
        } else {
            List<String> mds = new ArrayList<String>(1);
            mds.add(md);
            result = updateSynStatusToComplete(mds);
        }
        return result;
    }

    /**
     * Builds, for example with mds ["a","b"], the statement UPDATE TABLE_USER_PLAY_HISTORY SET
     * syn_status=1 WHERE md  IN ('a','b'). The empty check is needed because buildInClause cannot
     * produce a valid clause from an empty list.
     */
    public boolean updateSynStatusToComplete(List<String> mds) {
        boolean result = false;
        if (mds == null || mds.size() <= 0) {
            // No records to be updated
            return result;
        }

        // build IN clause
        String inClause = buildInClause(mds);
        String sql = String.format("UPDATE %s SET %s=%d WHERE %s %s", TABLE_NAME, COLUMN_SYN_STATUS,
                STATUS_COMPLETE, COLUMN_MD, inClause);
        Log.d(TAG, "updateSynStatusToComplete sql : " + sql);
        result = database.execSQL(sql);
        Log.d(TAG, "updateSynStatusToComplete result : " + result);
        return result;
    }

    /**
     * Marks rows for removal rather than deleting them, so queryData hides them at once while
     * querySynDeleteHistoryMds can still report them to the sync step.
     */
    public boolean updateSynStatusToDelete(List<String> mds) {
        boolean result = false;
        if (mds == null || mds.size() <= 0) {
            // No records to be updated
            return result;
        }

        // build IN clause
        String inClause = buildInClause(mds);
        String sql = String.format("UPDATE %s SET %s=%d WHERE %s %s", TABLE_NAME, COLUMN_SYN_STATUS,
                STATUS_TO_DELETE, COLUMN_MD, inClause);
        Log.d(TAG, "updateSynStatusToDelete sql : " + sql);
        result = database.execSQL(sql);
        Log.d(TAG, "updateSynStatusToDelete result : " + result);
        return result;
    }

    /**
     * Returns the md and play time of each row still waiting to be added, newest first. The result
     * is null, not an empty list, when no row matches.
     */
    public List<KeyCount> querySynAddHistoryTimes() {
        String sql = String.format("SELECT %s,%s FROM %s WHERE %s=%d ORDER BY %s DESC", COLUMN_MD,
                COLUMN_PLAYTIME, TABLE_NAME, COLUMN_SYN_STATUS, STATUS_TO_ADD, COLUMN_PLAYTIME);
        Log.d(TAG, "querySynAddHistory sql : " + sql);
        return queryPlayTimesBySql(sql);
    }

    /**
     * Lists the md of each row marked for removal, ordered by play time descending. The result is
     * null when there are none.
     */
    public List<String> querySynDeleteHistoryMds() {
        String sql = String.format("SELECT %s FROM %s WHERE %s=%d ORDER BY %s DESC", COLUMN_MD, TABLE_NAME,
                COLUMN_SYN_STATUS, STATUS_TO_DELETE, COLUMN_PLAYTIME);
        Log.d(TAG, "querySynDeleteHistoryMds sql : " + sql);
        return queryMdsBySql(sql);
    }

    /**
     * Excludes rows marked for removal. For example, pageSize 20 with offset 40 gives the third
     * page, rows 41 to 60 in descending play-time order.
     */
    public List<PlayHistoryModel> queryData(int pageSize, int offset) {
        String sql = String.format("SELECT * FROM %s WHERE %s<>%d  ORDER BY %s DESC LIMIT %d OFFSET %d", TABLE_NAME,
                COLUMN_SYN_STATUS, STATUS_TO_DELETE, COLUMN_PLAYTIME, pageSize, offset);
        Log.d(TAG, "queryData sql : " + sql);
        return queryHistoryBySql(sql);
    }

    /**
     * The list is created only after moveToFirst succeeds, so an empty result yields null. The
     * cursor is closed in both cases.
     */
    private List<String> queryMdsBySql(String sql) {
        List<String> mds = null;
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            int mdIdIndex = cursor.getColumnIndex(COLUMN_MD);
            mds = new ArrayList<String>(cursor.getCount());
            do {
                String md = cursor.getString(mdIdIndex);
                mds.add(md);
            } while (cursor.moveToNext());

        }
        if (cursor != null) {
            cursor.close();
        }
        return mds;
    }

    private List<KeyCount> queryPlayTimesBySql(String sql) {
        List<KeyCount> mds = null;
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            int mdIdIndex = cursor.getColumnIndex(COLUMN_MD);
            int playtimeIdIndex = cursor.getColumnIndex(COLUMN_PLAYTIME);
            mds = new ArrayList<KeyCount>(cursor.getCount());
            do {
                KeyCount keyCount = new KeyCount();
                keyCount.key = cursor.getString(mdIdIndex);
                // Play time is read with getInt, so the value must fit in a 32-bit int.
                keyCount.count = cursor.getInt(playtimeIdIndex);
                mds.add(keyCount);
            } while (cursor.moveToNext());

        }
        if (cursor != null) {
            cursor.close();
        }
        return mds;
    }

    /**
     * Builds one model per row. Each -1 check leaves that field at the model's default when the
     * query did not select the column. With the SELECT * used by queryData, every column is
     * present.
     */
    private List<PlayHistoryModel> queryHistoryBySql(String sql) {
        List<PlayHistoryModel> playHistorys = null;
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            int durationIdIndex = cursor.getColumnIndex(COLUMN_DURATION);
            int imgUrlIdIndex = cursor.getColumnIndex(COLUMN_IMAGE_URL);
            int mdIdIndex = cursor.getColumnIndex(COLUMN_MD);
            int nameIdIndex = cursor.getColumnIndex(COLUMN_NAME);
            int refUrlIdIndex = cursor.getColumnIndex(COLUMN_REF_URL);
            int pubtimeIdIndex = cursor.getColumnIndex(COLUMN_PUBTIME);
            int playtimeIdIndex = cursor.getColumnIndex(COLUMN_PLAYTIME);
            int anonymityIndex = cursor.getColumnIndex(COLUMN_ANONYMITY);
            int destroyTimeIndex = cursor.getColumnIndex(COLUMN_DESTROY_TIME);
            int nickIndex = cursor.getColumnIndex(COLUMN_NICK);
            // The list is sized to the row count up front and stays null when the cursor is empty
            // or null.
            playHistorys = new ArrayList<PlayHistoryModel>(cursor.getCount());
            do {
                PlayHistoryModel data = new PlayHistoryModel();
                if (durationIdIndex != -1) {
                    data.duration = cursor.getInt(durationIdIndex);
                }
                if (imgUrlIdIndex != -1) {
                    data.pic = cursor.getString(imgUrlIdIndex);
                }
                if (mdIdIndex != -1) {
                    data.md = cursor.getString(mdIdIndex);
                }
                if (nameIdIndex != -1) {
                    data.name = cursor.getString(nameIdIndex);
                }
                if (refUrlIdIndex != -1) {
                    data.url = cursor.getString(refUrlIdIndex);
                }
                if (pubtimeIdIndex != -1) {
                    data.pubtime = cursor.getInt(pubtimeIdIndex);
                }
                if (playtimeIdIndex != -1) {
                    data.playtime = cursor.getInt(playtimeIdIndex);
                }
                if (anonymityIndex != -1) {
                    data.anonymity = cursor.getInt(anonymityIndex);
                }
                if (destroyTimeIndex != -1) {
                    data.destroyTime = cursor.getInt(destroyTimeIndex);
                }
                if (nickIndex != -1) {
                    data.nick = cursor.getString(nickIndex);
                }
                playHistorys.add(data);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return playHistorys;
    }

    /**
     * Turns the list into a quoted SQL list. For example, ["a","o'k"] becomes " IN ('a','o''k')",
     * and a null element becomes 'null' through String.valueOf. Callers must pass a non-empty
     * list: with an empty list the last character is the opening parenthesis, giving " IN )".
     */
    private String buildInClause(List<String> params) {
        StringBuilder inClause = new StringBuilder();
        inClause.append(" IN (");
        for (String param : params) {
            // double single quotes so values cannot break out of the SQL literal
            inClause.append("'").append(String.valueOf(param).replace("'", "''")).append("'").append(",");
        }

        // Only the trailing comma added after the last element is overwritten here.
        int lastIndex = inClause.length() - 1;
        // replace the last ',' with ')'
        inClause.replace(lastIndex, inClause.length(), ")");
        return inClause.toString();
    }

    /**
     * Removes matching rows outright, unlike updateSynStatusToDelete, which only flags them. A
     * null or empty list returns false.
     */
    public boolean delete(List<String> mds) {
        boolean result = false;
        if (mds == null || mds.size() <= 0) {
            // No records to be deleted
            return result;
        }

        // build IN clause
        String inClause = buildInClause(mds);
        String sql = String.format("DELETE FROM %s WHERE %s %s", TABLE_NAME, COLUMN_MD, inClause);
        Log.d(TAG, "delete sql : " + sql);
        result = database.execSQL(sql);
        Log.d(TAG, "delete result : " + result);
        return result;
    }

    /**
     * Removes every row regardless of sync status. Because the result treats the returned value as
     * a row count, clearing an already empty table reports false.
     */
    public boolean clear() {
        boolean result = false;
        int deleteRowsCount = database.delete(TABLE_NAME, null, null);
        result = (deleteRowsCount > 0);
        return result;
    }

    @Override
    public void createDao(SQLiteDatabase db) {
        // The column set here must stay in step with upgradeDao: a column added for new installs
        // also needs an ALTER step there, or older databases will lack it.
        ArrayList<DataColumn> mColumns = new ArrayList<DataColumn>();
        mColumns.add(new DataColumn(COLUMN_REF_URL, DataColumn.DataType.TEXT, null, false));
        mColumns.add(new DataColumn(COLUMN_NAME, DataColumn.DataType.TEXT, null, false));
        mColumns.add(new DataColumn(COLUMN_MD, DataColumn.DataType.TEXT, null, false));
        mColumns.add(new DataColumn(COLUMN_DURATION, DataColumn.DataType.INTEGER, null, true));
        mColumns.add(new DataColumn(COLUMN_IMAGE_URL, DataColumn.DataType.TEXT, null, true));
        mColumns.add(new DataColumn(COLUMN_PUBTIME, DataColumn.DataType.INTEGER, null, true));
        mColumns.add(new DataColumn(COLUMN_PLAYTIME, DataColumn.DataType.INTEGER, null, true));
        mColumns.add(new DataColumn(COLUMN_SYN_STATUS, DataColumn.DataType.INTEGER, null, true));
        mColumns.add(new DataColumn(COLUMN_ANONYMITY, DataColumn.DataType.INTEGER,0, true));
        mColumns.add(new DataColumn(COLUMN_DESTROY_TIME, DataColumn.DataType.INTEGER,0, true));
        mColumns.add(new DataColumn(COLUMN_NICK, DataColumn.DataType.TEXT,null, true));
        TableUtils.createTable(db, TABLE_NAME, mColumns);
        // Indexes md, which every update and delete filters on through its IN clause.
        TableUtils.createIndex(db, INDEX_NAME, TABLE_NAME, new String[] {
                COLUMN_MD
        });
    }

    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVer, int newVersion) {
        Log.d(TAG, "upgradeDao oldVer: " + oldVer +" newVersion: " +newVersion);
        ArrayList<DataColumn> mColumns = new ArrayList<DataColumn>();
        if(oldVer <= 3) {
            mColumns.add(new DataColumn(COLUMN_ANONYMITY, DataColumn.DataType.INTEGER,0, true));
            mColumns.add(new DataColumn(COLUMN_DESTROY_TIME, DataColumn.DataType.INTEGER,0, true));
        }
        if(oldVer <= 10) {
            mColumns.add(new DataColumn(COLUMN_NICK, DataColumn.DataType.TEXT,null, true));
        }
        // Shadows the class constant with the same value.
        String TABLE_NAME = "TABLE_USER_PLAY_HISTORY";

        for (DataColumn column : mColumns) {
            // For example, the nick column yields ALTER TABLE TABLE_USER_PLAY_HISTORY add COLUMN
            // nick followed by the string form of its type, with NOT NULL and DEFAULT appended
            // only when the column's settings call for them.
            String columnType = String.valueOf(column.type);
            StringBuilder defStrBuilder = new StringBuilder();
            defStrBuilder.append("ALTER TABLE ").append(TABLE_NAME).append(" add COLUMN ").append(column.name).append(" ")
                    .append(columnType);

            // SQLite rejects ADD COLUMN with NOT NULL unless a non-null default is also given, so
            // any column not allowing null here needs a defaultValue.
            if (!column.allowNull) {
                defStrBuilder.append(" NOT NULL");
            }
            if (column.defaultValue != null) {
                defStrBuilder.append(" DEFAULT ").append(String.valueOf(column.defaultValue));
            }

            // Each ALTER runs on its own, so a failure partway leaves the earlier columns already
            // added.
            db.execSQL(defStrBuilder.toString());
        }
    }
}
