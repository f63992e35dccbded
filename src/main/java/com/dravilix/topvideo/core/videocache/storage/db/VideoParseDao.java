/*
 * Caches parse results as text keyed by url in the parse_cache table, with an update time that
 * drives least-recently-used trimming. save and getResult both write through saveRecord, which
 * uses replace so the url primary key keeps one row per url, and getResult refreshes the time on
 * every hit. removeForLru deletes rows at or older than the update time found at a given offset
 * from the newest. Errors are printed and swallowed, so reads return null and writes may not
 * happen.
 */
package com.dravilix.topvideo.core.videocache.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.danikula.videocache.Preconditions;
import com.dravilix.base.utils.db.DataColumn;
import com.dravilix.base.utils.db.DBUtilFactory;
import com.dravilix.base.utils.db.DBUtil;
import com.dravilix.base.utils.db.IDatabaseDao;
import com.dravilix.base.utils.db.TableUtils;
import com.dravilix.topvideo.core.videocache.model.ParseRecord;

import java.util.ArrayList;
import java.util.List;

public class VideoParseDao implements IDatabaseDao {

    private static final String TABLE_NAME = "parse_cache";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_RESULT = "result";
    private static final String COLUMN_UPDATE_TIME = "update_time";
    
    /**
     * Null after the no-argument constructor; the data methods need it, while createDao and
     * upgradeDao use only their db argument.
     */
    private DBUtil database = null;
    
    public VideoParseDao() {
        
    }
    
    public VideoParseDao(Context context) {
        Preconditions.checkNotNull(context);
        this.database = DBUtilFactory.getDBUtil(context, VideoCacheDatabase.class);
    }
    
    @Override
    public void createDao(SQLiteDatabase db) {
        TableUtils.createTable(db, false, TABLE_NAME, buildColumns());
    }

    /**
     * Empty, so on any upgrade parse_cache is left as createDao built it.
     */
    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }
    
    /**
     * Returns null when the url is missing or the query fails; a hit costs a replace write before
     * the result is returned.
     */
    public String getResult(String url) {
        ParseRecord record = getFirstRecord(COLUMN_URL + "=?", new String[] { url });
        if (record != null) {
            // refresh the access time used for LRU eviction
            record.updateTime = System.currentTimeMillis();
            saveRecord(record);
            return record.result;
        }
        return null;
    }
    
    public void delete(String url) {
        try {
            database.delete(TABLE_NAME, COLUMN_URL + "=?", new String[] { url });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void deleteAll() {
        try {
            database.delete(TABLE_NAME, (String) null, (String[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Overwrites any earlier result for the same url, since saveRecord replaces on the url primary
     * key.
     */
    public void save(String url, String result) {
        ParseRecord record = new ParseRecord();
        record.url = url;
        record.result = result;
        record.updateTime = System.currentTimeMillis();
        saveRecord(record);
    }
    
    private void saveRecord(ParseRecord record) {
        if (record != null) {
            try {
                // replace removes a conflicting row with the same url before inserting, so one row
                // per url remains and its time reflects the latest save or read.
                database.replace(TABLE_NAME, null, toContentValues(record));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The subquery takes the update_time of the row at position count in newest-first order, and
     * every row with that time or older is deleted. With count 2 and four rows timed t4 > t3 > t2
     * > t1, offset 2 picks t2, so t2 and t1 go and t4, t3 stay. Rows tied with that time are
     * deleted too, and with no more than count rows the subquery yields NULL, the comparison is
     * never true and nothing is removed.
     */
    public void removeForLru(int count) {
        try {
            database.delete(TABLE_NAME, COLUMN_UPDATE_TIME + " <= ("
                        + "SELECT " + COLUMN_UPDATE_TIME + " FROM " + TABLE_NAME 
                        + " ORDER BY " +  COLUMN_UPDATE_TIME + " DESC LIMIT 1 OFFSET ?) ", 
                    new String[] { String.valueOf(count) });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ParseRecord getFirstRecord(String selection, String[] selectionArgs) {
        List<ParseRecord> caches = queryRecords(selection, selectionArgs);
        // A non-null list from queryRecords always holds at least one row, so get(0) always has an
        // element; with url as primary key there is at most one match.
        return caches != null ? caches.get(0) : null;
    }
    
    private List<ParseRecord> queryRecords(String selection, String[] selectionArgs) {
        Cursor cursor = null;
        List<ParseRecord> records = null;
        try {
            cursor = database.query(TABLE_NAME, null, selection, 
                    selectionArgs, null, null, null, null);
            // The list is created only after a first row exists, so zero rows and errors both
            // yield null.
            if (cursor != null && cursor.moveToFirst()) {
                records = new ArrayList<ParseRecord>();
                int urlColumn = cursor.getColumnIndex(COLUMN_URL);
                int resultColumn = cursor.getColumnIndex(COLUMN_RESULT);
                int updateTimeColumn = cursor.getColumnIndex(COLUMN_UPDATE_TIME);
                do {
                    ParseRecord record = new ParseRecord();
                    record.url = cursor.getString(urlColumn);
                    record.result = cursor.getString(resultColumn);
                    record.updateTime = cursor.getLong(updateTimeColumn);
                    records.add(record);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            records = null;
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return records;
    }
    
    private ArrayList<DataColumn> buildColumns() {
        ArrayList<DataColumn> columns = new ArrayList<DataColumn>();
        // Marking url as primary key is what lets replace in saveRecord overwrite the earlier row
        // for the same url.
        DataColumn urlColumn = new DataColumn(COLUMN_URL, DataColumn.DataType.TEXT, null, false, true);
        urlColumn.primaryKey = true;
        columns.add(urlColumn);
        columns.add(new DataColumn(COLUMN_RESULT, DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn(COLUMN_UPDATE_TIME, DataColumn.DataType.TEXT, null, false));
        return columns;
    }
    
    private ContentValues toContentValues(ParseRecord record) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL, record.url);
        values.put(COLUMN_RESULT, record.result);
        // Holds the millisecond time set by save or getResult, which removeForLru compares to pick
        // rows to delete.
        values.put(COLUMN_UPDATE_TIME, record.updateTime);
        return values;
    }
    
}
