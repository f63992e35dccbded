/*
 * Stores and reads rows in the mapping_cache table, each tying a source url and a cache index to a
 * mapping url, a cache file and optional source info (length, mime, available progress).
 * toContentValues turns CacheInfo objects into rows for insert and update, and queryCaches turns
 * cursor rows back into CacheInfo for the lookups by url, mapping url or file. The schema is built
 * in createDao and extended in upgradeDao, while the data methods go through the DBUtil fetched in
 * the Context constructor. Database errors are printed and swallowed, so lookups return null and
 * writes stop without telling the caller.
 */
package com.dravilix.topvideo.core.videocache.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.danikula.videocache.Preconditions;
import com.danikula.videocache.SourceInfo;
import com.dravilix.base.utils.db.DataColumn;
import com.dravilix.base.utils.db.DBUtilFactory;
import com.dravilix.base.utils.db.DBUtil;
import com.dravilix.base.utils.db.IDatabaseDao;
import com.dravilix.base.utils.db.TableUtils;
import com.dravilix.topvideo.core.videocache.model.CacheInfo;

import java.util.ArrayList;
import java.util.List;

public class CacheMappingDao implements IDatabaseDao {
    
    private static final String TABLE_NAME = "mapping_cache";
    
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_MAPPING_URL = "mapping_url";
    private static final String COLUMN_CACHE_FILE = "cache_file";
    private static final String COLUMN_CACHE_INDEX = "cache_index";
    private static final String COLUMN_LENGTH = "length";
    private static final String COLUMN_MIME = "mime";
    private static final String COLUMN_AVAILABLE_PROGRESS = "available_progress";
    
    /**
     * Null after the no-argument constructor; every data method below goes through it.
     */
    private DBUtil database = null;
    
    /**
     * Leaves database null; createDao and upgradeDao use only the SQLiteDatabase they are given,
     * so they still work on an instance built this way.
     */
    public CacheMappingDao() {
        
    }
    
    public CacheMappingDao(Context context) {
        Preconditions.checkNotNull(context);
        this.database = DBUtilFactory.getDBUtil(context, VideoCacheDatabase.class);
    }

    @Override
    public void createDao(SQLiteDatabase db) {
        TableUtils.createTable(db, true, TABLE_NAME, buildColumns());
    }

    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Adds available_progress to tables created before version 2, which lack it.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_AVAILABLE_PROGRESS +
                    " INTEGER DEFAULT(0)");
        }
    }

    /**
     * The last three columns hold SourceInfo fields that toContentValues fills only when
     * sourceInfo is set; available_progress defaults to 0, the same default upgradeDao adds to
     * older tables.
     */
    private ArrayList<DataColumn> buildColumns() {
        ArrayList<DataColumn> columns = new ArrayList<DataColumn>();
        columns.add(new DataColumn(COLUMN_URL, DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn(COLUMN_MAPPING_URL, DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn(COLUMN_CACHE_INDEX, DataColumn.DataType.INTEGER, null, false));
        columns.add(new DataColumn(COLUMN_CACHE_FILE, DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn(COLUMN_LENGTH, DataColumn.DataType.INTEGER, null, true));
        columns.add(new DataColumn(COLUMN_MIME, DataColumn.DataType.TEXT, null, true));
        columns.add(new DataColumn(COLUMN_AVAILABLE_PROGRESS, DataColumn.DataType.INTEGER, 0, true));
        return columns;
    }

    /**
     * Returns every row for the url ordered by cache_index ascending, or null (never an empty
     * list) when none match or the query fails.
     */
    public List<CacheInfo> getCacheInfo(String url) {
        return queryCaches(COLUMN_URL + "=?", new String[] { url });
    }
    
    /**
     * Several rows can match; only the one with the lowest cache_index is returned, or null on no
     * match or error.
     */
    public CacheInfo getCacheByMappingUrl(String mappingUrl) {
        return getFirstCache(COLUMN_MAPPING_URL + "=?", new String[] { mappingUrl });
    }
    
    /**
     * Follows the same lowest-index and null rules as getCacheByMappingUrl.
     */
    public CacheInfo getCacheByFile(String file) {
        return getFirstCache(COLUMN_CACHE_FILE + "=?", new String[] { file });
    }
    
    public void insertCacheInfo(List<CacheInfo> cacheInfos) {
        if (cacheInfos != null) {
            // One try wraps the whole loop, so an exception on one item skips every item after it
            // while earlier inserts stay. Each item becomes a new row; an existing row with the
            // same url and index is not replaced.
            try {
                for (CacheInfo info : cacheInfos) {
                    if (info != null) {
                        database.insert(TABLE_NAME, null, toContentValues(info));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void updateCacheInfo(List<CacheInfo> cacheInfos) {
        if (cacheInfos != null) {
            for (CacheInfo info : cacheInfos) {
                if (info != null) {
                    // Each item goes through its own try in the single-item overload, so a failure
                    // on one does not stop the rest.
                    updateCacheInfo(info);
                }
            }
        }
    }
    
    public void updateCacheInfo(CacheInfo cacheInfo) {
        if (cacheInfo != null) {
            try {
                // Rows are matched by url plus cache_index. When sourceInfo is null, length, mime
                // and available_progress are left out of the values, so the stored row keeps its
                // earlier source info instead of having it cleared.
                database.update(TABLE_NAME, 
                        toContentValues(cacheInfo), 
                        COLUMN_URL + "=? AND " + COLUMN_CACHE_INDEX + "=?", 
                        new String[] { cacheInfo.url,
                            String.valueOf(cacheInfo.cacheIndex) });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void deleteCache(String url) {
        try {
            // Removes the rows for every cache_index of the url in one statement.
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
    
    private CacheInfo getCacheByUrlAndIndex(String url, int cacheIndex) {
        return getFirstCache(COLUMN_URL + "=? AND " + COLUMN_CACHE_INDEX + "=?",
                new String[] { url, String.valueOf(cacheIndex) });
    }

    private CacheInfo getFirstCache(String selection, String[] selectionArgs) {
        List<CacheInfo> caches = queryCaches(selection, selectionArgs);
        // A non-null list from queryCaches always holds at least one row, so get(0) always has an
        // element, and it is the row with the lowest cache_index.
        return caches != null ? caches.get(0) : null;
    }
    
    private List<CacheInfo> queryCaches(String selection, String[] selectionArgs) {
        Cursor cursor = null;
        List<CacheInfo> caches = null;
        try {
            // Ordering by cache_index hands callers rows in index order, e.g. rows stored with
            // indexes 2, 0, 1 come back as 0, 1, 2.
            cursor = database.query(TABLE_NAME, null, selection, 
                    selectionArgs, null, null, 
                    COLUMN_CACHE_INDEX, null);
            // The list is created only once a first row exists, so zero rows give null rather than
            // an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                caches = new ArrayList<CacheInfo>();
                int urlColumn = cursor.getColumnIndex(COLUMN_URL);
                int mappingUrlColumn = cursor.getColumnIndex(COLUMN_MAPPING_URL);
                int cacheFileColumn = cursor.getColumnIndex(COLUMN_CACHE_FILE);
                int cacheIndexColumn = cursor.getColumnIndex(COLUMN_CACHE_INDEX);
                int lengthColumn = cursor.getColumnIndex(COLUMN_LENGTH);
                int mimeColumn = cursor.getColumnIndex(COLUMN_MIME);
                int progressColumn = cursor.getColumnIndex(COLUMN_AVAILABLE_PROGRESS);
                do {
                    CacheInfo cacheInfo = new CacheInfo();
                    cacheInfo.url = cursor.getString(urlColumn);
                    cacheInfo.mappingUrl = cursor.getString(mappingUrlColumn);
                    cacheInfo.cacheFile = cursor.getString(cacheFileColumn);
                    cacheInfo.cacheIndex = cursor.getInt(cacheIndexColumn);
                    long length = cursor.isNull(lengthColumn) ? Integer.MIN_VALUE : cursor.getLong(lengthColumn);
                    // Source info is built only when length is not Integer.MIN_VALUE; a row stored
                    // without source info has a null length, which is read as Integer.MIN_VALUE.
                    if (length != Integer.MIN_VALUE) {
                        String mime = cursor.getString(mimeColumn);
                        // Progress is read back as true only when the stored integer is 1; the
                        // column default 0 gives false.
                        boolean progress = cursor.getInt(progressColumn) == 1;
                        cacheInfo.sourceInfo = new SourceInfo(cacheInfo.mappingUrl, length, mime, progress);
                    }
                    caches.add(cacheInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Rows already read are dropped on any error, so callers get null rather than a
            // half-filled list.
            caches = null;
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
        return caches;
    }
    
    private ContentValues toContentValues(CacheInfo info) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL, info.url);
        values.put(COLUMN_MAPPING_URL, info.mappingUrl);
        values.put(COLUMN_CACHE_FILE, info.cacheFile);
        values.put(COLUMN_CACHE_INDEX, info.cacheIndex);
        // Without sourceInfo these three columns are omitted: an insert leaves length null, which
        // queryCaches reads back as no source info, and an update leaves the stored values
        // unchanged.
        if (info.sourceInfo != null) {
            values.put(COLUMN_LENGTH, info.sourceInfo.length);
            values.put(COLUMN_MIME, info.sourceInfo.mime);
            values.put(COLUMN_AVAILABLE_PROGRESS, info.sourceInfo.availableProgress);
        }
        return values;
    }

}
