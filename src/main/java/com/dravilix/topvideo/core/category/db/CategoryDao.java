/*
 * Keeps the video category list in a SQLite table and tracks which categories sit on the home
 * screen through c_index: a value of 0 or more is the home position, NO_INDEX (-1) marks an
 * optional category. Reads map cursors to Category objects in toCategoryList and writes flatten
 * them in toContentValues, both keyed on c_id rather than _id. Moves and removals shift a range of
 * other rows' indexes with one UPDATE built in buildUpdateIndexSql before the moved or removed row
 * is rewritten. The two list reads and overwriteCategoryDb lock on CategoryDao.class so a full
 * rewrite cannot interleave with them.
 */
package com.dravilix.topvideo.core.category.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.db.DataColumn;
import com.dravilix.base.utils.db.DataColumn.DataType;
import com.dravilix.base.utils.db.DBUtil;
import com.dravilix.base.utils.db.DBUtilFactory;
import com.dravilix.base.utils.db.IDatabaseDao;
import com.dravilix.base.utils.db.TableUtils;
import com.dravilix.topvideo.core.category.CategoryUtil;
import com.dravilix.topvideo.core.category.model.Category;
import com.dravilix.topvideo.core.setting.SettingHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryDao implements IDatabaseDao, CategoryDaoApi {
    
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CATEGORY_ID = "c_id";
    public static final String COLUMN_NAME = "c_name";
    public static final String COLUMN_SHOW_NAME = "c_showname";
    public static final String COLUMN_ICON = "c_icon";
    public static final String COLUMN_INDEX = "c_index";
    public static final String COLUMN_SORT = "c_sort";
    public static final String COLUMN_GROUP = "c_group";
    public static final String COLUMN_DELETED = "c_deleted";
    public static final String COLUMN_OPENED = "c_opened";
    public static final String COLUMN_ALIAS_NAME = "c_alias_name";

    private static final String TAG = "CategoryDao";

    private static final String TABLE_NAME = "TABLE_VIDEO_CATEGORY";
    /**
     * Doubles as the end value in buildUpdateIndexSql that means no upper bound.
     */
    public static final int NO_INDEX = -1; // 不在首页

    private static final String ALTER_TABLE_FORMAT = "ALTER TABLE %s add %s DEFAULT %s";
    private static final String ALTER_TABLE_ADD_FORMAT = "ALTER TABLE %s add %s";

    private Context mContext;
    private DBUtil mDatabase;

    /**
     * Leaves mContext and mDatabase null; only createDao and upgradeDao work on such an instance.
     */
    public CategoryDao() {
    }

    public CategoryDao(Context context) {
        mContext = context;
        mDatabase = DBUtilFactory.getDBUtil(context, CategorySQLiteHelperFactory.class);
    }

    @Override
    public boolean addToHome(Category category, int index) {
        // Only this row's c_index is written; other home rows are not shifted, and the result is
        // true only if a row with this c_id exists.
        Log.d(TAG, "addToHome Category:" + category.name + "  index:" + index);
        category.index = index;
        return update(category);
    }

    @Override
    public boolean removeFromHome(Category category) {
        Log.d(TAG, "removeFromHome Category:" + category.toString());
        // Closes the gap: with home indexes 0 to 3 and this category at 1, rows at 1, 2 and 3 drop
        // to 0, 1 and 2; this row is then rewritten below with -1 and deleted set.
        updateIndexes(-1, category.index, NO_INDEX);
        category.index = NO_INDEX;
        category.deleted = true;
        return update(category);
    }

    @Override
    public boolean add(Category category) {
        boolean result = false;
        Log.d(TAG, "adds Category:" + category.toString());
        // An existing row keeps its stored home index; the other fields come from the argument.
        Category existedCategory = findExisting(category);
        if (existedCategory == null) {
            ContentValues values = toContentValues(category);
            long id = mDatabase.insert(TABLE_NAME, null, values);
            Log.d(TAG, "addTask result : " + id);
            // The insert returns the new row id, so a negative value counts as failure.
            result = id >= 0;
        } else {
            category.index = existedCategory.index;
            result = update(category);
        }
        return result;
    }

    // 存在返回数据库中的category，不存在返回null
    private Category findExisting(Category category) {
        // toCategoryList returns null for no rows, so a non-null list always has an element at 0.
        Category result = null;
        Log.d(TAG, "isExisted  " + category.toString());
        String clause = COLUMN_CATEGORY_ID + " = " + category.id;
        Cursor cursor = mDatabase.query(TABLE_NAME, null, clause, null, null, null, null, null);
        List<Category> list = toCategoryList(cursor);
        if (list != null) {
            result = list.get(0);
        }
        return result;

    }

    @Override
    public boolean remove(Category category) {
        Log.d(TAG, "remove Category:" + category.name);
        List<String> deleteList = new ArrayList<String>(1);
        deleteList.add(String.valueOf(category.id));
        return removeByIds(deleteList);
    }

    private boolean removeByIds(List<String> ids) {
        Log.d(TAG, "remove Category:");
        boolean result = false;
        // Null or empty ids return false without touching the table, which also keeps
        // buildInClause from getting an empty list.
        if (ids != null && ids.size() > 0) {
            String idClause = buildInClause(ids);
            int count = mDatabase.delete(TABLE_NAME, idClause, (String[])null);
            if (count > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Example: ids 3 and 7 give c_id IN ('3','7'); the final comma is replaced by the closing
     * bracket, so the list must not be empty or the opening bracket would be replaced instead.
     */
    private String buildInClause(List<String> ids) {
        StringBuilder builder = new StringBuilder();
        builder.append(COLUMN_CATEGORY_ID);
        builder.append(" IN (");
        for (String id : ids) {
            builder.append("'").append(id).append("',");
        }
        builder.replace(builder.length() - 1, builder.length(), ")");
        return builder.toString();
    }

    @Override
    public boolean update(Category category) {
        // Matches by c_id, not _id; true only when at least one row changed, false for null.
        boolean result = false;
        if (category != null) {
            Log.d(TAG, "update " + category.toString());
            ContentValues values = toContentValues(category);
            int count = mDatabase.update(TABLE_NAME, values, COLUMN_CATEGORY_ID + " = " + category.id, null);
            if (count > 0) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public Category get(int id) {
        // SQLite treats == as =; with several rows for one c_id the lowest c_sort wins.
        String whereClause = COLUMN_CATEGORY_ID + " == " + id;
        Cursor cursor = mDatabase.query(TABLE_NAME, null, whereClause, null, null, null, COLUMN_SORT + " ASC", null);
        List<Category> list = toCategoryList(cursor);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    @Override
    public List<Category> getOptionCategoryList() {
        Log.d(TAG, "getOptionCategoryList");
        // Returns null rather than an empty list when no category has index -1.
        synchronized (CategoryDao.class) {
            final String where = COLUMN_INDEX + " == " + NO_INDEX; // <==> select * from category where index == -1
            Cursor cursor = mDatabase.query(TABLE_NAME, null, where, null, null, null, COLUMN_SORT + " ASC", null);
            return toCategoryList(cursor);
        }
    }

    @Override
    public List<Category> getHomeCategoryList() {
        Log.d(TAG, "getHomeCategoryList");
        synchronized (CategoryDao.class) {
            final String where = COLUMN_INDEX + " > " + NO_INDEX; // <==> select * from category where index > -1
            // Ordered by c_index, so list order is home-screen order; null when nothing is on
            // home.
            Cursor cursor = mDatabase.query(TABLE_NAME, null, where, null, null, null, COLUMN_INDEX, null);
            return toCategoryList(cursor);
        }

    }
    
    /**
     * Unlocked and unordered, unlike the two reads above; null for an empty table.
     */
    public List<Category> getAllCategoryList() {
        Cursor cursor = mDatabase.query(TABLE_NAME, null, null, null, null, null, null, null);
        return toCategoryList(cursor);
    }

    /**
     * Returns null, not an empty list, for a null or empty cursor; column positions are looked up
     * once before the row loop.
     */
    private List<Category> toCategoryList(Cursor cursor) {
        List<Category> list = null;
        if (cursor != null && cursor.moveToFirst()) {

            final int idColumn = cursor.getColumnIndex(COLUMN_CATEGORY_ID);
            final int nameColumn = cursor.getColumnIndex(COLUMN_NAME);
            final int showNameColumn = cursor.getColumnIndex(COLUMN_SHOW_NAME);
            final int iconColumn = cursor.getColumnIndex(COLUMN_ICON);
            final int indexColumn = cursor.getColumnIndex(COLUMN_INDEX);
            final int groupIndex = cursor.getColumnIndex(COLUMN_GROUP);
            final int deletedColumn = cursor.getColumnIndex(COLUMN_DELETED);
            final int sortColumn = cursor.getColumnIndex(COLUMN_SORT);
            final int openedColumn = cursor.getColumnIndex(COLUMN_OPENED);
            final int aliasNameColumn = cursor.getColumnIndex(COLUMN_ALIAS_NAME);

            list = new ArrayList<Category>(cursor.getCount());
            try {
                do {
                    Category category = new Category();
                    category.id = cursor.getInt(idColumn);
                    category.name = cursor.getString(nameColumn);
                    category.showname = cursor.getString(showNameColumn);
                    // An empty show name falls back to the name, matching what toContentValues
                    // writes.
                    if (TextUtils.isEmpty(category.showname)) {
                        category.showname = category.name;
                    }
                    category.icon = cursor.getString(iconColumn);
                    category.index = cursor.getInt(indexColumn);
                    category.group = cursor.getInt(groupIndex);
                    // Only a stored 1 reads as true for both flags.
                    category.deleted = (cursor.getInt(deletedColumn) == 1) ? true : false;
                    category.hasOpened = (cursor.getInt(openedColumn) == 1) ? true : false;
                    category.sort = cursor.getInt(sortColumn);
                    category.alias_name = cursor.getString(aliasNameColumn);
                    list.add(category);
                } while (cursor.moveToNext());
            } catch (IllegalStateException exception) { // db1 -> db3,数据库缺4列,导致报错
                // Adds the same four columns as the oldVersion <= 1 step of upgradeDao, then kills
                // the current process instead of returning a list.
                Log.i(TAG, "db update from 1 to 3,lose column!!");
                String sql4 = buildAlterTableSql(TABLE_NAME, CategoryDao.COLUMN_SORT, String.valueOf(NO_INDEX));
                mDatabase.execSQL(sql4);
                String sql5 = buildAlterTableSql(TABLE_NAME, CategoryDao.COLUMN_DELETED, String.valueOf(0));
                mDatabase.execSQL(sql5);
                String sql6 = buildAlterTableSql(TABLE_NAME, CategoryDao.COLUMN_GROUP, String.valueOf(0));
                mDatabase.execSQL(sql6);
                String sql7 = buildAlterTableSql(TABLE_NAME, CategoryDao.COLUMN_OPENED, String.valueOf(0));
                mDatabase.execSQL(sql7);
                Process.killProcess(Process.myPid());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    // 覆盖本地db所有数据
    @Override
    public void overwriteCategoryDb(List<Category> categoryList) {
        // Null or empty input leaves the table untouched, so an empty list never wipes the stored
        // categories.
        if (categoryList == null) {
            return;
        }
        if (categoryList.size() < 1) {
            return;
        }
        // Deletes all rows, sorts the caller's list in place, then reinserts; categories with
        // selected > 0 get home indexes 0, 1, 2 in sorted order, e.g. selected values 1, 0, 2 give
        // indexes 0, unchanged, 1, while unselected ones keep the index they carry.
        synchronized (CategoryDao.class) {
            CategoryUtil.debugCategoryList(categoryList, TAG, "overwriteCategoryDb start");
            mDatabase.delete(TABLE_NAME, null, null);
            Collections.sort(categoryList,new CategoryUtil.AscendingSortComparator());
            CategoryUtil.debugCategoryList(categoryList, TAG, "overwriteCategoryDb sort");
            int index = 0;
            for (Category category : categoryList) {
                if (category.selected > 0) {
                    category.index = index;
                    index++;
                }
                ContentValues values = toContentValues(category);
                mDatabase.insert(TABLE_NAME, null, values);
            }
            CategoryUtil.debugCategoryList(categoryList, TAG, "overwriteCategoryDb after sort");
        }
    }

    private boolean updateIndexes(int step, int start, int end) {
        String sql = buildUpdateIndexSql(step, start, end);
        return mDatabase.execSQL(sql);
    }

    private String buildUpdateIndexSql(int step, int start, int end) {
        // Example: step 1, start 2, end 5 gives UPDATE TABLE_VIDEO_CATEGORY SET c_index = c_index
        // + 1 WHERE c_index >= 2 AND c_index <= 5; a negative step prints without a plus, as
        // c_index-1.
        StringBuilder builder = new StringBuilder()
        .append("UPDATE ").append(TABLE_NAME)
        .append(" SET ").append(COLUMN_INDEX).append(" = ").append(COLUMN_INDEX)
        .append(step > 0 ? " + " : "").append(step)
        .append(" WHERE ").append(COLUMN_INDEX).append(" >= ").append(start);
        // An end of NO_INDEX drops the upper bound, so the shift reaches every index from start
        // up.
        if (end != NO_INDEX) {
            builder.append(" AND ").append(COLUMN_INDEX).append(" <= ").append(end);
        }
        Log.d(TAG, "createUpdateIndexSql:" + builder.toString());
        return builder.toString();
    }

    @Override
    public void sortHomeIndex(Category category, int from, int to) {
        Log.d(TAG, "sortHomeIndex from:" + from + "  to:" + to);
        if (from == to) {
            return;
        }
        // Moving up (from > to) shifts [to, from] by +1, moving down shifts [from, to] by -1, and
        // the moved row is then set to to. Example from 3 to 1: rows 1, 2, 3 become 2, 3, 4, then
        // the row that was at 3 is set to 1, leaving the old 1 and 2 at 2 and 3.
        int step = from > to ? 1 : -1;
        int start = from > to ? to : from;
        int end = from > to ? from : to;
        updateIndexes(step, start, end);
        category.index = to;
        update(category);
    }

    @Override
    public boolean isHomeCategoryEdited() {
        // Delegates to SettingHelper with mContext rather than querying the table.
        return SettingHelper.isHomeCategoryEdited(mContext);
    }

    @Override
    public boolean openHomeCategory(Category category) {
        boolean result = false;
        Log.d(TAG, "openHomeCategory " + category.toString());
        // True only when this call flips hasOpened; the update's own result is not checked.
        if (!category.hasOpened) {
            category.hasOpened = true;
            update(category);
            result = true;
        }
        return result;
    }

    @Override
    public boolean hasNewIcon() {
        boolean result = false;
        int count = -1;
        // Counts unopened rows with a non-empty icon; a NULL icon gives a NULL length and is not
        // counted. count stays -1 if no cursor comes back, which reads as false.
        String sql = String.format("SELECT COUNT(*) FROM %s WHERE %s", 
                TABLE_NAME, COLUMN_OPENED + " = " + 0 + " and length(" + COLUMN_ICON + ")" + " > " + 0);
        Cursor cursor = mDatabase.rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.d(TAG, "hasNewIcon count=" + count);
        if (count > 0) {
            result = true;
        }
        return result;
    }

    @Override
    public void createDao(SQLiteDatabase db) {
        Log.d(TAG, "createDao");

        ArrayList<DataColumn> categoryColumnList = new ArrayList<DataColumn>();
        // Declares every column toCategoryList reads, so a fresh table never hits its
        // missing-column path.
        categoryColumnList.add(new DataColumn(COLUMN_CATEGORY_ID, DataType.INTEGER, null, true));
        categoryColumnList.add(new DataColumn(COLUMN_NAME, DataType.TEXT, null, true));
        categoryColumnList.add(new DataColumn(COLUMN_SHOW_NAME, DataType.TEXT, null, true));
        categoryColumnList.add(new DataColumn(COLUMN_ICON, DataType.TEXT, null, true));
        categoryColumnList.add(new DataColumn(COLUMN_INDEX, DataType.INTEGER, null, true));
        categoryColumnList.add(new DataColumn(COLUMN_SORT, DataType.INTEGER, -1, false));
        categoryColumnList.add(new DataColumn(COLUMN_DELETED, DataType.INTEGER, 0, false));
        categoryColumnList.add(new DataColumn(COLUMN_GROUP, DataType.INTEGER, 0, false));
        categoryColumnList.add(new DataColumn(COLUMN_OPENED, DataType.INTEGER, 0, false));
        categoryColumnList.add(new DataColumn(COLUMN_ALIAS_NAME, DataType.TEXT, null, true));
        TableUtils.createTable(db, TABLE_NAME, categoryColumnList);
    }

    @Override
    public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "upgradeDao" + oldVersion + " " + newVersion);
        // The steps are separate ifs, so they add up: oldVersion 1 runs all four, oldVersion 5
        // only the alias column.
        if (oldVersion <= 1) {
            String sql4 = buildAlterTableSql(TABLE_NAME, COLUMN_SORT, String.valueOf(NO_INDEX));
            db.execSQL(sql4);
            String sql5 = buildAlterTableSql(TABLE_NAME, COLUMN_DELETED, String.valueOf(0));
            db.execSQL(sql5);
            String sql6 = buildAlterTableSql(TABLE_NAME, COLUMN_GROUP, String.valueOf(0));
            db.execSQL(sql6);
            String sql7 = buildAlterTableSql(TABLE_NAME, COLUMN_OPENED, String.valueOf(0));
            db.execSQL(sql7);
        }
        if (oldVersion <= 2) {
            String removeYoumei = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_CATEGORY_ID + " = " + 10000;
            db.execSQL(removeYoumei);
            // Shifts every home index down by one, as c_index = c_index-1 WHERE c_index >= 0 with
            // no upper bound, so a row at 0 becomes -1 and leaves home.
            String sql8 = buildUpdateIndexSql(-1, 0, -1);
            db.execSQL(sql8);
        }
        // Tables before version 5 lack c_showname, and tables before version 7 lack c_alias_name.
        // Both columns are added with no default, so old rows read NULL.
        if (oldVersion <= 4) {
            String sql9 = String.format(ALTER_TABLE_ADD_FORMAT, TABLE_NAME, COLUMN_SHOW_NAME);
            db.execSQL(sql9);
        }
        if (oldVersion <= 6) {
            String sql10 = String.format(ALTER_TABLE_ADD_FORMAT, TABLE_NAME, COLUMN_ALIAS_NAME);
            db.execSQL(sql10);
        }
    }

    private ContentValues toContentValues(Category category) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CATEGORY_ID, category.id);
        values.put(COLUMN_NAME, category.name);
        // Show name falls back to name, so a later read gives back the same value either way.
        values.put(COLUMN_SHOW_NAME, TextUtils.isEmpty(category.showname) ? category.name : category.showname);
        values.put(COLUMN_ICON, category.icon);
        values.put(COLUMN_INDEX, category.index);
        values.put(COLUMN_SORT, category.sort);
        values.put(COLUMN_DELETED, category.deleted ? 1 : 0);
        values.put(COLUMN_OPENED, category.hasOpened ? 1 : 0);
        values.put(COLUMN_ALIAS_NAME, category.alias_name);
        return values;
    }

    /**
     * Example: COLUMN_SORT with -1 gives ALTER TABLE TABLE_VIDEO_CATEGORY add c_sort DEFAULT -1.
     */
    private String buildAlterTableSql(String tableName, String columnName, String DefaultValue) {
        return String.format(ALTER_TABLE_FORMAT, tableName, columnName, DefaultValue);
    }
}
