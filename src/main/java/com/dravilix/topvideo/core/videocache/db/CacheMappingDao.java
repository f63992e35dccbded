/*
 * Stores video-cache mappings in the mapping_cache SQLite table. Each row ties an original url and
 * a segment cache_index to a mapping URL, a cache file and, when a length is known, SourceInfo
 * data (length, mime, available progress). Reads go through queryList, which sorts by cache_index
 * and rebuilds CacheMappingInfo objects; writes go through toContentValues. createDao and
 * upgradeDao use only the SQLiteDatabase passed in, while every other data method needs the
 * database handle that only the Context constructor sets. Database errors are caught and printed,
 * so failures show up as null results or rows left unwritten.
 */
package com.dravilix.topvideo.core.videocache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.danikula.videocache.Preconditions;
import com.danikula.videocache.SourceInfo;
import com.dravilix.base.utils.db.DataColumn;
import com.dravilix.base.utils.db.DataColumn.DataType;
import com.dravilix.base.utils.db.DBUtilFactory;
import com.dravilix.base.utils.db.DBUtil;
import com.dravilix.base.utils.db.IDatabaseDao;
import com.dravilix.base.utils.db.TableUtils;
import com.dravilix.topvideo.core.videocache.entity.CacheMappingInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link CacheMappingInfo} 的数据访问
 */
public class CacheMappingDao implements IDatabaseDao {

    private static final String tableName = "mapping_cache";

    private static final String urlColumn = "url"; // 原url

    private static final String mappingUrlColumn = "mapping_url"; // 映射url（类型为TEXT）

    private static final String cacheFileColumn = "cache_file"; // 缓存文件路径（类型为TEXT）

    private static final String cacheIndexColumn = "cache_index"; // 缓存文件在原url对应的index（类型为integer）

    private static final String lengthColumn = "length"; // 缓存文件信息（类型为integer）

    private static final String mimeColumn = "mime"; // 缓存文件信息（类型为text）

    /**
     * Read back as true only when the stored value is 1; the column defaults to 0.
     */
    private static final String availableProgressColumn = "available_progress"; // 缓存文件信息（类型为integer）

    /**
     * Stays null with the no-arg constructor; data methods then throw inside their try blocks and
     * fail quietly with null or no change.
     */
    private DBUtil database = null;

    public CacheMappingDao() {

    }

    public CacheMappingDao(Context context) {
        Preconditions.checkNotNull(context);
        database = DBUtilFactory.getDBUtil(context, VideoCacheDatabase.class);
    }

    @Override
    public void createDao(SQLiteDatabase db) {
        TableUtils.createTable(db, true, CacheMappingDao.tableName, buildColumns());
    }

    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVer, int newVer) {
        // Runs only when upgrading from a version below 2. It adds available_progress to tables
        // created before that column existed.
        if (oldVer < 2) {
            // The DEFAULT(0) makes rows written before the upgrade read back with available
            // progress false. VideoCacheSQLiteHelper opens the file at version 2, matching this
            // threshold: oldVer 1 runs the ALTER, while oldVer 2 skips it.
            String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + availableProgressColumn + " INTEGER DEFAULT(0)";
            db.execSQL(sql);
        }
    }

    /**
     * url, mapping_url and cache_index come first as the lookup keys. available_progress is the
     * only column given a default value (0), which matches the DEFAULT in upgradeDao.
     */
    private ArrayList<DataColumn> buildColumns() {
        ArrayList<DataColumn> cols = new ArrayList<DataColumn>();
        cols.add(new DataColumn(urlColumn, DataColumn.DataType.TEXT, null, false));
        cols.add(new DataColumn(mappingUrlColumn, DataColumn.DataType.TEXT, null, false));
        cols.add(new DataColumn(cacheIndexColumn, DataType.INTEGER, null, false));
        cols.add(new DataColumn(cacheFileColumn, DataType.TEXT, null, true));
        cols.add(new DataColumn(lengthColumn, DataType.INTEGER, null, true));
        cols.add(new DataColumn(mimeColumn, DataType.TEXT, null, true));
        cols.add(new DataColumn(availableProgressColumn, DataType.INTEGER, 0, true));
        return cols;
    }

    /**
     * Returns every segment of url in ascending cache_index order, or null rather than an empty
     * list when there are none or the query fails.
     */
    public List<CacheMappingInfo> getCacheInfo(String url) {
        String where = urlColumn + "=?";
        String[] whereArgs = new String[] { url };
        return queryList(where, whereArgs);
    }

    /**
     * Returns the lowest-index row for this mapping URL, or null when none matches.
     */
    public CacheMappingInfo getCacheByMappingUrl(String mappingUrl) {
        String where = mappingUrlColumn + "=?";
        String[] whereArgs = new String[] { mappingUrl };
        return querySingle(where, whereArgs);
    }

    /**
     * Works like getCacheByMappingUrl but matches on the cache file path.
     */
    public CacheMappingInfo getCacheByFile(String file) {
        String where = cacheFileColumn + "=?";
        String[] whereArgs = new String[] { file };
        return querySingle(where, whereArgs);
    }

    /**
     * Rows go in one at a time with no transaction opened here. An exception stops the loop, so
     * rows inserted before it stay and later ones are skipped; null entries are passed over.
     */
    public void insertCacheInfo(List<CacheMappingInfo> infoList) {
        if (infoList == null) {
            return;
        }
        try {
            for (CacheMappingInfo info : infoList) {
                if (info == null) {
                    continue;
                }
                database.insert(tableName, null, toContentValues(info));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each element is updated on its own, and each single update catches its own errors, so one
     * failed row does not stop the rest.
     */
    public void updateCacheInfo(List<CacheMappingInfo> infoList) {
        if (infoList == null) {
            return;
        }

        for (CacheMappingInfo info : infoList) {
            if (info == null) {
                continue;
            }
            updateCacheInfo(info);
        }
    }

    public void updateCacheInfo(CacheMappingInfo info) {
        if (info == null) {
            return;
        }
        try {
            // (url, cache_index) is the row key, and when no row matches nothing is written, since
            // this never inserts. With a null sourceInfo, the length, mime and progress columns
            // keep their stored values because toContentValues omits them.
            database.update(tableName, toContentValues(info), urlColumn + "=? AND " + cacheIndexColumn + "=?",
                    new String[] { info.url, String.valueOf(info.cacheIndex) });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteCache(String url) {
        try {
            // Removes every segment row for the url.
            database.delete(tableName, urlColumn + "=?", new String[] { url });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        try {
            // A null where clause deletes every row in the table.
            database.delete(tableName, (String) null, (String[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== Query ====================
    private CacheMappingInfo queryByUrlAndIndex(String url, int index) {
        // Matches the same (url, cache_index) key that updateCacheInfo writes against.
        String where = urlColumn + "=? AND " + cacheIndexColumn + "=?";
        String[] whereArgs = new String[] { url, String.valueOf(index) };
        return querySingle(where, whereArgs);
    }

    private CacheMappingInfo querySingle(String where, String[] whereArgs) {
        List<CacheMappingInfo> list = queryList(where, whereArgs);
        // queryList returns either null or a list with at least one entry, so get(0) never runs on
        // an empty list.
        return list != null ? list.get(0) : null;
    }

    private List<CacheMappingInfo> queryList(String where, String[] whereArgs) {
        List<CacheMappingInfo> list = null;
        Cursor cursor = null;
        try {
            // Selects all columns, and ordering by cache_index returns a url's segments in index
            // order.
            cursor = database.query(tableName, null, where, whereArgs, null, null,
                    cacheIndexColumn, null);
            // moveToFirst fails on an empty result, leaving list null.
            if (cursor != null && cursor.moveToFirst()) {
                // only published once every row has been read
                List<CacheMappingInfo> result = new ArrayList<CacheMappingInfo>();
                // Column positions are looked up once and reused for every row.
                final int urlIdx = cursor.getColumnIndex(urlColumn);
                final int mappingUrlIdx = cursor.getColumnIndex(mappingUrlColumn);
                final int fileIdx = cursor.getColumnIndex(cacheFileColumn);
                final int indexIdx = cursor.getColumnIndex(cacheIndexColumn);
                final int lenIdx = cursor.getColumnIndex(lengthColumn);
                final int mimeIdx = cursor.getColumnIndex(mimeColumn);
                final int availableProgressIdx = cursor.getColumnIndex(availableProgressColumn);
                do {
                    CacheMappingInfo cacheInfo = new CacheMappingInfo();
                    cacheInfo.url = cursor.getString(urlIdx);
                    cacheInfo.mappingUrl = cursor.getString(mappingUrlIdx);
                    cacheInfo.cacheFile = cursor.getString(fileIdx);
                    cacheInfo.cacheIndex = cursor.getInt(indexIdx);
                    long length = cursor.getLong(lenIdx);
                    // A row without a positive length gets no SourceInfo, leaving sourceInfo null;
                    // a row inserted without SourceInfo reads back this way.
                    if (length > 0) {
                        String mime = cursor.getString(mimeIdx);
                        // A stored 1 gives true; 0, the default, or any other value gives false.
                        boolean available = cursor.getInt(availableProgressIdx) == 1;
                        cacheInfo.sourceInfo = new SourceInfo(cacheInfo.mappingUrl,
                                length, mime, available);
                    }
                    result.add(cacheInfo);
                } while (cursor.moveToNext());
                list = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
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


    private ContentValues toContentValues(CacheMappingInfo info) {
        ContentValues values = new ContentValues();
        values.put(urlColumn, info.url);
        values.put(mappingUrlColumn, info.mappingUrl);
        values.put(cacheFileColumn, info.cacheFile);
        values.put(cacheIndexColumn, info.cacheIndex);

        // Without sourceInfo, the three source columns are left out: an insert leaves them to
        // their column defaults, and an update leaves them untouched.
        if (info.sourceInfo != null) {
            values.put(lengthColumn, info.sourceInfo.length);
            values.put(mimeColumn, info.sourceInfo.mime);
            values.put(availableProgressColumn, info.sourceInfo.availableProgress);
        }
        return values;
    }
}
