/*
 * Caches one parse result per url in the parse_cache table, with url as the primary key and
 * update_time used for least-recently-used eviction. save and getResult both write through store,
 * whose replace keeps at most one row per url. Reading a result refreshes its time, so
 * removeForLru keeps entries that were recently read. Database errors are caught and printed; with
 * the no-arg constructor, database stays null, so the data methods fail quietly and getResult
 * returns null. The schema has no upgrade steps.
 */
package com.dravilix.topvideo.core.videocache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.danikula.videocache.Preconditions;
import com.dravilix.base.utils.db.DataColumn;
import com.dravilix.base.utils.db.DataColumn.DataType;
import com.dravilix.base.utils.db.DBUtilFactory;
import com.dravilix.base.utils.db.DBUtil;
import com.dravilix.base.utils.db.IDatabaseDao;
import com.dravilix.base.utils.db.TableUtils;
import com.dravilix.topvideo.core.videocache.entity.ParseCacheEntry;

import java.util.ArrayList;
import java.util.List;

public class VideoParseDao implements IDatabaseDao {

    private static final String tableName = "parse_cache";
    
    private static final String urlColumn = "url";
    
    private static final String resultColumn = "result";
    
    private static final String updateTimeColumn = "update_time";
    
    /**
     * Set only by the Context constructor.
     */
    private DBUtil database;

    public VideoParseDao() {

    }

    public VideoParseDao(Context context) {
        Preconditions.checkNotNull(context);
        database = DBUtilFactory.getDBUtil(context, VideoCacheDatabase.class);
    }
    
    @Override
    public void createDao(SQLiteDatabase db) {
        TableUtils.createTable(db, false, tableName, buildColumns());
    }

    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing
    }
    
    private ArrayList<DataColumn> buildColumns() {
        ArrayList<DataColumn> cols = new ArrayList<DataColumn>();
        // Making url the primary key lets replace in store overwrite an existing url's row instead
        // of adding a second one.
        DataColumn urlCol = new DataColumn(urlColumn, DataType.TEXT, null, false, true);
        urlCol.primaryKey = true;
        cols.add(urlCol);
        cols.add(new DataColumn(resultColumn, DataType.TEXT, null, false));
        // Holds System.currentTimeMillis values written by store and read back with getLong.
        cols.add(new DataColumn(updateTimeColumn, DataType.TEXT, null, false));
        return cols;
    }
    
    /**
     * A hit is also a write: the entry's update time is set to now and stored again, marking it
     * recently used. A miss returns null and writes nothing.
     */
    public String getResult(String url) {
        String result = null;
        ParseCacheEntry entry = querySingle(urlColumn + "=?", new String[]{url});
        if (entry != null) {
            result = entry.result;
            entry.updateTime = System.currentTimeMillis();
            store(entry);
        }
        return result;
    }
    
    public void delete(String url) {
        try {
            // Removes the single cached result for url, if there is one.
            database.delete(tableName, urlColumn + "=?", new String[]{url});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void deleteAll() {
        try {
            // A null where clause empties the table.
            database.delete(tableName, (String) null, (String[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Overwrites any earlier result for the same url and stamps it with the current time.
     */
    public void save(String url, String result) {
        ParseCacheEntry entry = new ParseCacheEntry();
        entry.url = url;
        entry.result = result;
        entry.updateTime = System.currentTimeMillis();
        store(entry);
    }
    
    private void store(ParseCacheEntry entry) {
        if (entry == null) {
            return;
        }
        
        try {
            // replace inserts the row or, on a url conflict, swaps out the old row.
            database.replace(tableName, null, toContentValues(entry));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 删除最近最少使用的数据
     * @param left 留下最近使用多少条数据
     */
    public void removeForLru(int left) {
        try {
            // The subquery takes the update_time of the row just past the newest left rows
            // (descending order, OFFSET left), and every row at or before that time is deleted.
            // For example, times 10, 20, 30, 40, 50 with left 2 pick 30, so 30, 20 and 10 are
            // deleted and 50 and 40 are kept. With left rows or fewer, the subquery yields no
            // value and nothing is deleted. Ties at the cutoff are deleted too, so fewer than left
            // may remain, and left 0 clears the table.
            database.delete(tableName,
                    updateTimeColumn + " <= (SELECT " + updateTimeColumn + " FROM " + tableName
                            + " ORDER BY " + updateTimeColumn + " DESC LIMIT 1 OFFSET ?) ",
                    new String[] {
                        String.valueOf(left) 
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== Query ====================
    private ParseCacheEntry querySingle(String where, String[] whereArgs) {
        List<ParseCacheEntry> list = queryList(where, whereArgs);
        // queryList returns null or a non-empty list, so get(0) never sees an empty list.
        return list != null ? list.get(0) : null;
    }

    private List<ParseCacheEntry> queryList(String where, String[] whereArgs) {
        List<ParseCacheEntry> list = null;
        Cursor cursor = null;
        try {
            // No ordering is given; a lookup by url matches at most one row because url is the
            // primary key.
            cursor = database.query(tableName, null, where, whereArgs, null, null,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // only published once every row has been read
                List<ParseCacheEntry> result = new ArrayList<ParseCacheEntry>();
                final int urlIdx = cursor.getColumnIndex(urlColumn);
                final int resultIdx = cursor.getColumnIndex(resultColumn);
                final int updateTimeIdx = cursor.getColumnIndex(updateTimeColumn);
                do {
                    ParseCacheEntry entry = new ParseCacheEntry();
                    entry.url = cursor.getString(urlIdx);
                    entry.result = cursor.getString(resultIdx);
                    entry.updateTime = cursor.getLong(updateTimeIdx);
                    result.add(entry);
                } while (cursor.moveToNext());
                list = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed on every path, including after an exception.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return list;
    }

    private ContentValues toContentValues(ParseCacheEntry entry) {
        ContentValues values = new ContentValues();
        values.put(urlColumn, entry.url);
        values.put(resultColumn, entry.result);
        // All three columns are always written, so replace rewrites the whole row.
        values.put(updateTimeColumn, entry.updateTime);

        return values;
    }
}
