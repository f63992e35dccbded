/*
 * Stores ads per category id in a SQLite table, flattening each CategoryAd and its CategoryAdInfo
 * into one row and rebuilding both from a cursor. addCategoryAd keeps one row per category id by
 * looking the id up first and updating instead of inserting when it is present; the table itself
 * has no unique constraint. The table is created in createDao, or in upgradeDao when the old
 * version is below 4, on the database handed in; all other methods use the DBUtil from the Context
 * constructor and need that constructor.
 */
package com.dravilix.topvideo.core.video.db;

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
import com.dravilix.topvideo.core.category.db.CategorySQLiteHelperFactory;
import com.dravilix.topvideo.core.category.model.CategoryAd;
import com.dravilix.topvideo.core.category.model.CategoryAdInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目广告DAO
 *
 */
public class CategoryAdDao implements IDatabaseDao{

    public static final String TAG = "CategoryAdDao";
    public static final String TABLE_NAME = "TABLE_CATEGORY_AD";
    private Context context;
    private DBUtil database;

    // 栏目ID
    public static final String CID_COLUMN = "c_id";
    // 广告类型
    public static final String AD_TYPE_COLUMN = "ad_type";
    // 广告标题
    public static final String AD_TITLE_COLUMN = "ad_title";
    // 广告图片地址
    public static final String AD_IMG_COLUMN = "ad_img";
    // 广告链接
    public static final String AD_LINK_COLUMN = "ad_link";
    // 广告开始时间
    public static final String AD_START_TIME_COLUMN = "ad_start_time";
    // 广告结束时间
    public static final String AD_END_TIME_COLUMN = "ad_end_time";
    // 广告是否关闭
    public static final String AD_CLOSED_COLUMN= "ad_closed";

    public CategoryAdDao() {
    }

    public CategoryAdDao(Context context) {
        this.context = context;
        // The DBUtil comes from DBUtilFactory keyed by CategorySQLiteHelperFactory; every read and
        // write below goes through it.
        database = DBUtilFactory.getDBUtil(context, CategorySQLiteHelperFactory.class);
    }

    /**
     * 转换成ContentValues
     */
    private ContentValues toContentValues(CategoryAd item) {
        // Requires a non-null item whose getInfo() is non-null; either null throws
        // NullPointerException while the values are built.
        ContentValues values = new ContentValues();
        // 栏目ID
        values.put(CID_COLUMN, item.getCid());
        // 广告类型
        values.put(AD_TYPE_COLUMN, item.getType());
        // 广告是否关闭
        values.put(AD_CLOSED_COLUMN, item.isClosed() ? 1 : 0);

        CategoryAdInfo adInfo = item.getInfo();
        // 广告标题
        values.put(AD_TITLE_COLUMN, adInfo.getTitle());
        // 广告图片地址
        values.put(AD_IMG_COLUMN, adInfo.getImg());
        // 广告链接
        values.put(AD_LINK_COLUMN, adInfo.getLink());
        // 广告开始时间
        values.put(AD_START_TIME_COLUMN, adInfo.getSt());
        // 广告结束时间
        values.put(AD_END_TIME_COLUMN, adInfo.getEt());
        return values;
    }

    /**
     * 从查询结果中获取CategoryAd
     */
    private CategoryAd fromCursor(Cursor cursor) {
        // 栏目ID
        int cid = cursor.getColumnIndex(CID_COLUMN);
        // 广告类型
        int type = cursor.getColumnIndex(AD_TYPE_COLUMN);
        // 广告标题
        int title = cursor.getColumnIndex(AD_TITLE_COLUMN);
        // 广告图片地址
        int img = cursor.getColumnIndex(AD_IMG_COLUMN);
        // 广告链接
        int link = cursor.getColumnIndex(AD_LINK_COLUMN);
        // 广告开始时间
        int startTime = cursor.getColumnIndex(AD_START_TIME_COLUMN);
        // 广告结束时间
        int endTime = cursor.getColumnIndex(AD_END_TIME_COLUMN);
        // 广告是否关闭
        int adClosed = cursor.getColumnIndex(AD_CLOSED_COLUMN);

        // Reads the row the cursor already points at; getAllCategoryAd and getCategoryAd position
        // the cursor before calling.
        CategoryAd ad = new CategoryAd();
        // 栏目ID
        ad.setCid(cursor.getInt(cid));
        // 广告类型
        ad.setType(cursor.getInt(type));
        // 广告是否关闭
        ad.setClosed(cursor.getInt(adClosed) == 1);

        CategoryAdInfo adInfo = new CategoryAdInfo();
        // 广告标题
        adInfo.setTitle(cursor.getString(title));
        // 广告图片地址
        adInfo.setImg(cursor.getString(img));
        // 广告链接
        adInfo.setLink(cursor.getString(link));
        // 广告开始时间
        adInfo.setSt(cursor.getInt(startTime));
        // 广告结束时间
        adInfo.setEt(cursor.getInt(endTime));

        ad.setInfo(adInfo);

        return ad;
    }

    /**
     * 创建表
     */
    private void createTable(SQLiteDatabase db) {
        // The column set must match the keys used by toContentValues and fromCursor;
        // getColumnIndex returns -1 for a column missing here.
        ArrayList<DataColumn> columns = new ArrayList<DataColumn>();
        // 栏目ID
        columns.add(new DataColumn(CID_COLUMN, DataColumn.DataType.INTEGER,
                null, false));
        // 广告类型
        columns.add(new DataColumn(AD_TYPE_COLUMN, DataColumn.DataType.INTEGER,
                -1, true));
        // 广告标题
        columns.add(new DataColumn(AD_TITLE_COLUMN, DataColumn.DataType.TEXT,
                null, true));
        // 广告图片地址
        columns.add(new DataColumn(AD_IMG_COLUMN, DataColumn.DataType.TEXT,
                null, true));
        // 广告链接
        columns.add(new DataColumn(AD_LINK_COLUMN, DataColumn.DataType.TEXT,
                -1, true));
        // 广告开始时间
        columns.add(new DataColumn(AD_START_TIME_COLUMN, DataColumn.DataType.INTEGER, -1,
                true));
        // 广告结束时间
        columns.add(new DataColumn(AD_END_TIME_COLUMN, DataColumn.DataType.INTEGER, -1,
                true));
        // 广告是否关闭
        columns.add(new DataColumn(AD_CLOSED_COLUMN, DataColumn.DataType.INTEGER,
                -1, false));

        TableUtils.createTable(db, TABLE_NAME, columns);
    }

    /**
     * 添加栏目广告
     */
    public long addCategoryAd(CategoryAd ad) {
        // A null ad is rejected with -1 before any database access.
        if (ad == null) {
            return -1;
        }
        // The existence check decodes the whole row via getCategoryAd; for a known cid the result
        // comes from updateCategoryAd and for a new one from insert, so the return value has a
        // different source on each path.
        if (isCategoryAdExisted(ad.getCid())) {
            // 已经存在，则更新
            return updateCategoryAd(ad);
        }
        ContentValues values = toContentValues(ad);
        // 如果此表中不存在的话，进行添加
        return database.insert(TABLE_NAME, null, values);
    }

    @Override
    public void createDao(SQLiteDatabase db) {
        Log.d(TAG, "createDao");
        createTable(db);
    }

    /**
     * 删除栏目广告
     */
    public int deleteCategoryAd(int cid) {
        // Removes every row with this cid; the id is bound as a string argument.
        return database.delete(TABLE_NAME, CID_COLUMN + " = ?",
                new String[] {
                        String.valueOf(cid)
                });
    }

    /**
     * 获取所有栏目广告
     */
    public List<CategoryAd> getAllCategoryAd() {
        // All columns, with no filter or ordering, so rows come back in whatever order SQLite
        // returns them.
        Cursor cursor = database.query(TABLE_NAME, null, null, null,
                null, null, null, null);
        // An empty table, or a null cursor, gives an empty list rather than null.
        List<CategoryAd> ads = new ArrayList<CategoryAd>();
        while (cursor != null && cursor.moveToNext()) {
            CategoryAd ad = fromCursor(cursor);
            ads.add(ad);
        }
        if (cursor != null) {
            cursor.close();
        }
        return ads;
    }

    /**
     * 根据ID获取栏目广告
     */
    public CategoryAd getCategoryAd(int cid) {

        // The int cid is concatenated straight into the selection; being a number it needs no
        // quoting. Only the first matching row is returned if several exist.
        Cursor cursor = database.query(TABLE_NAME, null, CID_COLUMN + " = " + cid,
                null, null, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            CategoryAd ad = fromCursor(cursor);
            // The cursor is closed before returning on both the found and the not-found path.
            cursor.close();
            return ad;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * 该CategoryAd是否存在
     */
    public boolean isCategoryAdExisted(int cid) {
        CategoryAd ad = getCategoryAd(cid);
        if (ad != null) {
            return true;
        }
        return false;
    }

    /**
     * 更新栏目广告
     */
    public long updateCategoryAd(CategoryAd ad) {
        // No null check here, unlike addCategoryAd: a null ad or null info throws. Every row with
        // this cid is overwritten with the same values.
        ContentValues values = toContentValues(ad);
        return database.update(TABLE_NAME, values, CID_COLUMN + " = ?",
                new String[] {
                        String.valueOf(ad.getCid())
                });
    }

    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgradeDao oldVersion=" + oldVersion + " newVersion="
                + newVersion);
        // Creates the table only when upgrading from below version 4: an upgrade from 3 creates
        // it, while one from 4 or later leaves the schema untouched.
        if (oldVersion < 4) {
            createTable(db);
        }
    }
}
