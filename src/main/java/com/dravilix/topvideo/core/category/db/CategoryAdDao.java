/*
 * Stores one ad row per category id in a SQLite table reached through the DBUtil that
 * DBUtilFactory returns for the category helper factory. createDao and upgradeDao build or migrate
 * the table from a raw SQLiteDatabase, while the public methods work through mDatabase and so need
 * the Context constructor. Writes go through toContentValues and reads through toCategoryAd, which
 * flatten a CategoryAd and its CategoryAdInfo into columns and back. addCategoryAd does an upsert
 * keyed on c_id, and the row with id BURST_AD_ID is kept apart: getAllCategoryAd skips it and
 * getBurstAd returns only it.
 */
package com.dravilix.topvideo.core.category.db;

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
import com.dravilix.topvideo.core.category.model.CategoryAd;
import com.dravilix.topvideo.core.category.model.CategoryAdInfo;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdDao implements IDatabaseDao {

    public static final String TAG = "CategoryAdDao";

    public static final String TABLE_NAME = "TABLE_CATEGORY_AD";
    public static final String COLUMN_CATEGORY_ID = "c_id";
    public static final String COLUMN_AD_ID = "ad_id";
    public static final String COLUMN_AD_TYPE = "ad_type";
    public static final String COLUMN_AD_TITLE = "ad_title";
    public static final String COLUMN_AD_IMG = "ad_img";
    public static final String COLUMN_AD_LINK = "ad_link";
    public static final String COLUMN_AD_START_TIME = "ad_start_time";
    public static final String COLUMN_AD_END_TIME = "ad_end_time";
    public static final String COLUMN_AD_CLOSED = "ad_closed";

    /**
     * Category id of the row that getAllCategoryAd leaves out and getBurstAd returns; it equals
     * 10002.
     */
    public static final int BURST_AD_ID = 10000 + 2;

    private static final String ALTER_TABLE_FORMAT = "ALTER TABLE %s add %s DEFAULT %s";

    private Context mContext;
    private DBUtil mDatabase;

    /**
     * Leaves mContext and mDatabase null, so only createDao and upgradeDao can be used on an
     * instance built this way.
     */
    public CategoryAdDao() {
    }

    public CategoryAdDao(Context context) {
        mContext = context;
        // Both DAOs in this package obtain their DBUtil with the same helper factory class.
        mDatabase = DBUtilFactory.getDBUtil(context, CategorySQLiteHelperFactory.class);
    }

    @Override
    public void createDao(SQLiteDatabase db) {
        Log.d(TAG, "createDao");
        createTable(db);
    }

    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgradeDao oldVersion=" + oldVersion + " newVersion=" + newVersion);
        // The branches are exclusive: a table made by createTable already has ad_id, so versions
        // below 4 get the whole table and versions 4 to 6 only the new column, e.g. oldVersion 5
        // runs ALTER TABLE TABLE_CATEGORY_AD add ad_id DEFAULT -1; version 7 and up change
        // nothing.
        if (oldVersion < 4) {
            createTable(db);
        } else if (oldVersion < 7) {
            db.execSQL(String.format(ALTER_TABLE_FORMAT, TABLE_NAME, COLUMN_AD_ID, -1));
        }
    }

    private void createTable(SQLiteDatabase db) {
        ArrayList<DataColumn> adColumnList = new ArrayList<DataColumn>();
        adColumnList.add(new DataColumn(COLUMN_CATEGORY_ID, DataColumn.DataType.INTEGER, null, false));
        adColumnList.add(new DataColumn(COLUMN_AD_TYPE, DataColumn.DataType.INTEGER, -1, true));
        adColumnList.add(new DataColumn(COLUMN_AD_TITLE, DataColumn.DataType.TEXT, null, true));
        adColumnList.add(new DataColumn(COLUMN_AD_IMG, DataColumn.DataType.TEXT, null, true));
        adColumnList.add(new DataColumn(COLUMN_AD_LINK, DataColumn.DataType.TEXT, -1, true));
        adColumnList.add(new DataColumn(COLUMN_AD_START_TIME, DataColumn.DataType.INTEGER, -1, true));
        adColumnList.add(new DataColumn(COLUMN_AD_END_TIME, DataColumn.DataType.INTEGER, -1, true));
        adColumnList.add(new DataColumn(COLUMN_AD_CLOSED, DataColumn.DataType.INTEGER, -1, false));
        adColumnList.add(new DataColumn(COLUMN_AD_ID, DataColumn.DataType.INTEGER, -1, false));
        TableUtils.createTable(db, TABLE_NAME, adColumnList);
    }

    /**
     * Upserts by category id: null gives -1, an existing c_id is updated and the changed-row count
     * returned, otherwise the insert's row id is returned, so the result's meaning depends on
     * which path ran.
     */
    public long addCategoryAd(CategoryAd ad) {
        long result = -1;
        if (ad == null) {
            return result;
        }
        boolean existed = isCategoryAdExisted(ad.getCid());
        if (existed) {
            result = updateCategoryAd(ad);
        } else {
            ContentValues contentValues = toContentValues(ad);
            result = mDatabase.insert(TABLE_NAME, null, contentValues);
        }
        return result;
    }

    /**
     * Turns every closed ad (ad_closed = 1) back to open and returns how many rows changed.
     */
    public long resetCategoryAdClose() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_AD_CLOSED, 0);
        String whereClause = COLUMN_AD_CLOSED + " = ?";
        String[] whereArgs = new String[] {
            "1"
        };
        return mDatabase.update(TABLE_NAME, contentValues, whereClause, whereArgs);
    }

    /**
     * Overwrites every column of the rows whose c_id matches, including ad_closed from the
     * object's flag.
     */
    public long updateCategoryAd(CategoryAd ad) {
        ContentValues contentValues = toContentValues(ad);
        String whereClause = COLUMN_CATEGORY_ID + " = ?";
        String[] whereArgs = new String[] {
            String.valueOf(ad.getCid())
        };
        return mDatabase.update(TABLE_NAME, contentValues, whereClause, whereArgs);
    }

    public int deleteCategoryAd(int categoryId) {
        String whereClause = COLUMN_CATEGORY_ID + " = ?";
        String[] whereArgs = new String[] {
            String.valueOf(categoryId)
        };
        return mDatabase.delete(TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * Runs a full read of the row through getCategoryAd just to test for a match.
     */
    public boolean isCategoryAdExisted(int categoryId) {
        boolean result = false;

        CategoryAd categoryAd = getCategoryAd(categoryId);

        if (categoryAd != null) {
            result = true;
        }

        return result;
    }

    /**
     * Returns the first row with this c_id, or null when there is none; the cursor is closed on
     * both paths.
     */
    public CategoryAd getCategoryAd(int categoryId) {
        CategoryAd result = null;
        String whereClause = COLUMN_CATEGORY_ID + " = " + categoryId;
        Cursor cursor = mDatabase.query(TABLE_NAME, null, whereClause, null, null, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            result = toCategoryAd(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    public List<CategoryAd> getAllCategoryAd() {
        // Excludes the BURST_AD_ID row; an empty table gives an empty list, never null.
        String idNotinBurstAd = COLUMN_CATEGORY_ID + "!= " + BURST_AD_ID;
        Cursor cursor = mDatabase.query(TABLE_NAME, null, idNotinBurstAd, null, null, null, null, null);
        List<CategoryAd> result = new ArrayList<CategoryAd>();
        while (cursor != null && cursor.moveToNext()) {
            CategoryAd ad = toCategoryAd(cursor);
            result.add(ad);
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    public CategoryAd getBurstAd() {
        return getCategoryAd(BURST_AD_ID);
    }

    /**
     * Requires ad.getInfo() to be non-null, as it is dereferenced; the closed flag is stored as 1
     * or 0.
     */
    private ContentValues toContentValues(CategoryAd ad) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CATEGORY_ID, ad.getCid());
        values.put(COLUMN_AD_TYPE, ad.getType());
        values.put(COLUMN_AD_CLOSED, ad.isClosed() ? 1 : 0);
        CategoryAdInfo info = ad.getInfo();
        values.put(COLUMN_AD_ID, info.getId());
        values.put(COLUMN_AD_TITLE, info.getTitle());
        values.put(COLUMN_AD_IMG, info.getImg());
        values.put(COLUMN_AD_LINK, info.getLink());
        values.put(COLUMN_AD_START_TIME, info.getSt());
        values.put(COLUMN_AD_END_TIME, info.getEt());
        return values;
    }

    /**
     * Inverse of toContentValues: only an ad_closed value of exactly 1 reads as closed, and any
     * other stored value reads as open.
     */
    private CategoryAd toCategoryAd(Cursor cursor) {
        int cid = cursor.getInt(cursor.getColumnIndex(COLUMN_CATEGORY_ID));
        int ad_id = cursor.getInt(cursor.getColumnIndex(COLUMN_AD_ID));
        int type = cursor.getInt(cursor.getColumnIndex(COLUMN_AD_TYPE));
        String title = cursor.getString(cursor.getColumnIndex(COLUMN_AD_TITLE));
        String img = cursor.getString(cursor.getColumnIndex(COLUMN_AD_IMG));
        String link = cursor.getString(cursor.getColumnIndex(COLUMN_AD_LINK));
        int st = cursor.getInt(cursor.getColumnIndex(COLUMN_AD_START_TIME));
        int et = cursor.getInt(cursor.getColumnIndex(COLUMN_AD_END_TIME));
        int closed = cursor.getInt(cursor.getColumnIndex(COLUMN_AD_CLOSED));
        CategoryAd ad = new CategoryAd();
        ad.setCid(cid);
        ad.setType(type);
        ad.setClosed(closed == 1);
        CategoryAdInfo info = new CategoryAdInfo();
        info.setId(ad_id);
        info.setTitle(title);
        info.setImg(img);
        info.setLink(link);
        info.setSt(st);
        info.setEt(et);
        ad.setInfo(info);
        return ad;
    }
}
