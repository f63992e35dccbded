/*
 * Stores video categories in one SQLite table and merges category lists sent by the server into
 * it. A row's c_index puts it on the home tab strip when above -1 and hides it at -1, while c_sort
 * orders the hidden options and, until the user edits the home strip, the home order too. syncList
 * first deletes stored rows the server no longer lists, then renumbers its in-memory copy of the
 * stored rows. It then sends each server category, by its attr, to handleNormal, handleFoot or
 * handleForcePrimary, which write through add or update. Moves, inserts and removals shift
 * neighbouring rows by one with bulk UPDATE statements from buildUpdateIndexSql.
 */
package com.dravilix.topvideo.core.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.db.DataColumn;
import com.dravilix.base.utils.db.DatabaseAccessor;
import com.dravilix.base.utils.db.DatabaseAccessorFactory;
import com.dravilix.base.utils.db.IDatabaseDao;
import com.dravilix.base.utils.db.TableUtils;
import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.video.CategoryDebugUtils;
import com.dravilix.topvideo.core.video.model.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CategoryDao implements IDatabaseDao, ICategoryDao {
	private static final String TAG = "CategoryDao";
	private static final String TABLE_NAME = "TABLE_VIDEO_CATEGORY";
	public static final String ID_COLUMN = "_id";
	public static final String CATEGORY_ID_COLUMN = "c_id";
	public static final String NAME_COLUMN = "c_name";
	public static final String ICON_COLUMN = "c_icon";
	public static final String INDEX_COLUMN = "c_index";
	public static final String SORT_COLUMN = "c_sort";
	public static final String GROUP_COLUMN = "c_group";
	public static final String DELETED_COLUMN = "c_deleted";
	public static final String OPENED_COLUMN = "c_opened";
	/**
	 * -1 marks a category that is not on the home strip; 1 is the slot a forced category is put
	 * into.
	 */
	public static final int INDEX_HIDDEN = -1;
	public static final int INDEX_FIRST = 1;
	private static final String ALTER_COLUMN_SQL_FORMAT = "ALTER TABLE %s add %s DEFAULT %s";
	private Context context;
	private DatabaseAccessor database;
	/**
	 * Filled on the first isInSelectedUserType call and reused after that for the life of this
	 * object.
	 */
	private Set<Integer> selectedGroupTypes;

	/**
	 * Leaves context and database unset, so methods that query the table or read settings need the
	 * other constructor; createDao and upgradeDao work on the database they are given.
	 */
	public CategoryDao() {
	}

	public CategoryDao(Context context) {
		this.context = context;
		database = DatabaseAccessorFactory.obtain(context, CategoryAdTable.class);
	}

	/**
	 * Looks the row up by c_id only and returns the first match, or null when the table has none.
	 */
	private Category findExisting(Category category) {
		Category exist = null;
		Log.d(TAG, "isExisted  " + category.toString());
		Cursor cursor = database.query(TABLE_NAME, null, CATEGORY_ID_COLUMN + " = " + category.id, null, null, null, null, null);
		// readCategories closes the cursor and returns null or a list with at least one element.
		List<Category> dbCategories = readCategories(cursor);
		exist = dbCategories != null ? dbCategories.get(0) : null;
		return exist;
	}

	/**
	 * Returns the first element equal to category by Category.equals, or null for a null list or
	 * no match.
	 */
	private Category findInList(List<Category> list, Category category) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Category cur = list.get(i);
				if (cur.equals(category)) {
					return cur;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	private String buildSelectAllSql() {
		return String.format("SELECT * FROM %s ORDER BY %s DESC", TABLE_NAME, CATEGORY_ID_COLUMN);
	}

	private String buildEqualsClause(String columnName, String value) {
		return String.format("%s='%s'", columnName, value);
	}

	/**
	 * For example (TABLE_NAME, "c_sort", "-1") gives "ALTER TABLE TABLE_VIDEO_CATEGORY add c_sort
	 * DEFAULT -1".
	 */
	private String buildAddColumnSql(String tableName, String column, String defaultValue) {
		return String.format(ALTER_COLUMN_SQL_FORMAT, tableName, column, defaultValue);
	}

	/**
	 * Turns every row into a Category and closes the cursor before returning; it returns null, not
	 * an empty list, when the cursor is null or has no rows, so every caller must check for null.
	 */
	private List<Category> readCategories(Cursor cursor) {
		List<Category> results = null;
		if (cursor != null && cursor.moveToFirst()) {
			// Column positions are looked up once per cursor; a column the table lacks gives -1
			// here, and reading it below throws the exception caught further down.
			int category_id = cursor.getColumnIndex(CATEGORY_ID_COLUMN);
			int name = cursor.getColumnIndex(NAME_COLUMN);
			int icon = cursor.getColumnIndex(ICON_COLUMN);
			int index = cursor.getColumnIndex(INDEX_COLUMN);
			int group = cursor.getColumnIndex(GROUP_COLUMN);
			int deleted = cursor.getColumnIndex(DELETED_COLUMN);
			int sort = cursor.getColumnIndex(SORT_COLUMN);
			int opened = cursor.getColumnIndex(OPENED_COLUMN);
			results = new ArrayList<Category>(cursor.getCount());
			try {
				do {
					Category category = new Category();
					category.id = cursor.getInt(category_id);
					category.name = cursor.getString(name);
					category.icon = cursor.getString(icon);
					category.index = cursor.getInt(index);
					category.group = cursor.getInt(group);
					// Flags are stored as 0/1 integers; any stored value other than 1 reads as
					// false.
					category.deleted = cursor.getInt(deleted) == 1;
					category.hasOpened = cursor.getInt(opened) == 1;
					category.sort = cursor.getInt(sort);
					Log.d(TAG, "converToList " + category.toString());
					results.add(category);
				} while (cursor.moveToNext());
			} catch (IllegalStateException ex) {
				// columns missing after an old upgrade: add them and restart the process
				Log.i(TAG, "db update from 1 to 3,lose column!!");
				database.execSQL(buildAddColumnSql(TABLE_NAME, SORT_COLUMN, String.valueOf(-1)));
				database.execSQL(buildAddColumnSql(TABLE_NAME, DELETED_COLUMN, String.valueOf(0)));
				database.execSQL(buildAddColumnSql(TABLE_NAME, GROUP_COLUMN, String.valueOf(0)));
				database.execSQL(buildAddColumnSql(TABLE_NAME, OPENED_COLUMN, String.valueOf(0)));
				// Ends the app process at once, so no list is returned from this path; the four
				// columns are in the table for the next time it is read.
				Process.killProcess(Process.myPid());
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return results;
	}

	/**
	 * Makes the same three-way choice that syncList makes for attr 1, but acts on it at once
	 * instead of batching it: after a user edit it appends, a visible row keeps its slot, and
	 * anything else is forced to slot 1.
	 */
	private void handlePrimary(Category category, Category dbCategory) {
		Log.d(TAG, " handlePrimary Server Category=" + category.toString());
		if (isHomeCategoryEdited()) {
			handleFoot(category, dbCategory);
		} else if (dbCategory != null && dbCategory.index > INDEX_HIDDEN) {
			handleNormal(category, dbCategory);
		} else {
			handleForcePrimary(category, dbCategory);
		}
	}

	/**
	 * Puts the category in slot 1 and pushes other home rows down by one to make room.
	 */
	private void handleForcePrimary(Category category, Category dbCategory) {
		Log.d(TAG, " handleForcePrimary Server Category=" + category.toString());
		category.index = INDEX_FIRST;
		if (dbCategory == null) {
			// An end of -1 means no upper bound, so home rows 1..4 become 2..5 before the new row
			// is inserted at 1.
			executeIndexShift(INDEX_FIRST, INDEX_FIRST, -1);
			this.add(category);
		} else {
			Log.d(TAG, " handleForcePrimary dbCategory=" + dbCategory.toString());
			// A row the user removed keeps its stored index and stays off the strip.
			if (dbCategory.deleted) {
				category.index = dbCategory.index;
			} else {
				// Only rows from slot 1 up to the old slot move: a row at 3 shifts rows 1..3 to
				// 2..4 and leaves 4 and up alone; a hidden row (index -1) shifts every home row,
				// because -1 also means no upper bound.
				executeIndexShift(INDEX_FIRST, INDEX_FIRST, dbCategory.index);
			}
			category.deleted = dbCategory.deleted;
			Log.d(TAG, "category icon=" + category.icon);
			// Keeps the stored opened flag when the server sends no icon or the same icon; a
			// changed icon resets it to false, so hasNewIcon counts the row again.
			category.hasOpened = category.icon == null || category.icon.equals(dbCategory.icon) ? dbCategory.hasOpened : false;
			this.update(category);
		}
	}

	/**
	 * Appends new rows and hidden rows the user did not remove at the position given by the
	 * visible-row count; a visible row keeps its slot and a removed row stays hidden.
	 */
	private void handleFoot(Category category, Category dbCategory) {
		Log.d(TAG, " handleFoot Server Category=" + category.toString());
		if (dbCategory == null) {
			// getHomeCategorySize gives 1 when the table cannot be counted.
			category.index = getHomeCategorySize();
			this.add(category);
		} else {
			Log.d(TAG, "handleFoot dbCategory=" + dbCategory.toString());
			if (dbCategory.index > INDEX_HIDDEN) {
				category.index = dbCategory.index;
			} else if (dbCategory.deleted) {
				category.index = -1;
			} else {
				category.index = getHomeCategorySize();
			}
			category.deleted = dbCategory.deleted;
			category.hasOpened = category.icon == null || category.icon.equals(dbCategory.icon) ? dbCategory.hasOpened : false;
			this.update(category);
		}
	}

	/**
	 * New rows start hidden; a stored row keeps the index and deleted flag of its in-memory copy,
	 * which syncListBySort may have renumbered, so this update is what writes that renumbering to
	 * the table.
	 */
	private void handleNormal(Category category, Category dbCategory) {
		Log.d(TAG, " handleNormal Server Category=" + category.toString());
		if (dbCategory == null) {
			category.index = INDEX_HIDDEN;
			this.add(category);
		} else {
			Log.d(TAG, "handleNormal dbCategory=" + dbCategory.toString());
			category.index = dbCategory.index;
			category.deleted = dbCategory.deleted;
			category.hasOpened = category.icon == null || category.icon.equals(dbCategory.icon) ? dbCategory.hasOpened : false;
			this.update(category);
		}
	}

	/**
	 * Changes only the in-memory list, never the table, and both bounds are inclusive: delta -1
	 * from 3 to Integer.MAX_VALUE turns indexes 3, 4, 5 into 2, 3, 4.
	 */
	private void shiftIndexes(List<Category> list, int delta, int fromIndex, int toIndex) {
		for (Category cate : list) {
			if (cate.index >= fromIndex && cate.index <= toIndex) {
				cate.index += delta;
			}
		}
	}

	/**
	 * Copies each server sort value onto the matching stored entry (the entry with id 1 keeps its
	 * stored sort), then renumbers every home entry above slot 1 from 2 upward in comparator
	 * order, leaving slot 1 and hidden entries alone. Entries at 2, 5 and 7 become 2, 3 and 4 in
	 * that order, which closes gaps. All of this is in memory; the handlers write it when they
	 * update the matching rows.
	 */
	private void syncListBySort(List<Category> serverList, List<Category> dbList) {
		if (dbList != null) {
			for (Category category : dbList) {
				Category serverCategory = findInList(serverList, category);
				if (serverCategory != null && serverCategory.id != 1) {
					category.sort = serverCategory.sort;
				}
			}
			List<Category> homeCategoryList = new ArrayList<Category>();
			for (Category category : dbList) {
				if (category.index > INDEX_FIRST) {
					homeCategoryList.add(category);
				}
			}

			Collections.sort(homeCategoryList, new CategoryDebugUtils.SortComparator());
			CategoryDebugUtils.logCategoryList(homeCategoryList, TAG, "syncListBySort homeCategoryList");

			int index = 2;
			for (Category category : homeCategoryList) {
				category.index = index;
				index++;
			}
			CategoryDebugUtils.logCategoryList(dbList, TAG, "syncListBySort homeCategoryList sort finish");
		}
	}

	private boolean executeIndexShift(int delta, final int indexBegin, final int indexEnd) {
		// Returns whatever the accessor's execSQL reports.
		return database.execSQL(buildUpdateIndexSql(delta, indexBegin, indexEnd));
	}

	private boolean removeByIds(List<String> ids) {
		Log.d(TAG, "remove Category:");
		// The size check keeps buildInClause from being built for an empty list; the result is
		// true only if at least one row was deleted.
		return ids != null && ids.size() > 0 && database.delete(TABLE_NAME, buildInClause(ids), null) > 0;
	}

	/**
	 * Counts rows with c_index above -1; the count stays 1 when there is no database or the query
	 * returns no row.
	 */
	private int getHomeCategorySize() {
		int count = 1;
		final String sql = String.format("SELECT COUNT(*) FROM %s WHERE %s", TABLE_NAME, INDEX_COLUMN + " > -1");
		if (database != null) {
			Cursor cursor = database.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			if (cursor != null) {
				cursor.close();
			}
			Log.d(TAG, "getHomeCategorySize count=" + count);
		}
		return count;
	}

	/**
	 * (1, 1, -1) gives "UPDATE TABLE_VIDEO_CATEGORY SET c_index = c_index + 1 WHERE c_index >= 1",
	 * and (-1, 2, 5) gives "... SET c_index = c_index-1 WHERE c_index >= 2 AND c_index <= 5". A
	 * negative delta carries its own minus sign, so " + " is added only for positive ones; an
	 * indexEnd of -1 leaves out the upper bound.
	 */
	private String buildUpdateIndexSql(int delta, int indexBegin, int indexEnd) {
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append(TABLE_NAME).append(" SET ").append(INDEX_COLUMN).append(" = ").append(INDEX_COLUMN);
		if (delta > 0) {
			sb.append(" + ");
		}
		sb.append(delta).append(" WHERE ").append(INDEX_COLUMN).append(" >= ").append(indexBegin);
		if (indexEnd != -1) {
			sb.append(" AND ").append(INDEX_COLUMN).append(" <= ").append(indexEnd);
		}
		Log.d(TAG, "createUpdateIndexSql:" + sb.toString());
		return sb.toString();
	}

	/**
	 * Each id is quoted and followed by a comma, and the last comma is then replaced: ["3", "7"]
	 * gives "c_id IN ('3','7')". The list must hold at least one id.
	 */
	private String buildInClause(List<String> ids) {
		StringBuilder sb = new StringBuilder();
		sb.append(CATEGORY_ID_COLUMN).append(" IN (");
		for (String id : ids) {
			sb.append("'").append(id).append("',");
		}
		sb.replace(sb.length() - 1, sb.length(), ")");
		return sb.toString();
	}

	/**
	 * True when the category's group equals any of the selected group types.
	 */
	private boolean isInSelectedUserType(Category c) {
		if (selectedGroupTypes == null) {
			selectedGroupTypes = CategoryDebugUtils.getSelectedUserTypes(context);
		}
		boolean inSelected = false;
		for (Integer groupType : selectedGroupTypes) {
			if (c.group == groupType) {
				inSelected = true;
				break;
			}
		}
		Log.d(TAG, "isInSelectedUserType " + inSelected + " Category:" + c.toString());
		return inSelected;
	}

	/**
	 * The group column is not written, so an update leaves the stored group unchanged and an
	 * insert gets the column default of 0.
	 */
	private ContentValues toContentValues(Category category) {
		ContentValues values = new ContentValues();
		values.put(CATEGORY_ID_COLUMN, category.id);
		values.put(NAME_COLUMN, category.name);
		values.put(ICON_COLUMN, category.icon);
		values.put(INDEX_COLUMN, category.index);
		values.put(SORT_COLUMN, category.sort);
		values.put(DELETED_COLUMN, category.deleted ? 1 : 0);
		values.put(OPENED_COLUMN, category.hasOpened ? 1 : 0);
		return values;
	}

	/**
	 * Reads every stored row and deletes each one the server list does not contain (List.contains,
	 * using Category.equals), except the row with c_id 10000. When a deleted row was visible,
	 * later entries in the in-memory list move down by one; the table keeps their old indexes
	 * until the handlers rewrite them. Returns the surviving entries, or null when the table was
	 * empty.
	 */
	private List<Category> cleanBadCategoryInDB(List<Category> serverList) {
		Log.d(TAG, "cleanBadCategoryInDB start");
		List<Category> dbCategoryList = readCategories(database.query(TABLE_NAME, null, null, null, null, null, null, null));
		Log.d(TAG, "cleanBadCategoryInDB end count=" + (dbCategoryList != null ? dbCategoryList.size() : 0));
		if (dbCategoryList != null) {
			for (Iterator<Category> iterator = dbCategoryList.iterator(); iterator.hasNext();) {
				Category category = iterator.next();
				if (!serverList.contains(category) && category.id != 10000) {
					if (category.index != INDEX_HIDDEN) {
						Log.d(TAG, "Category is removed:" + category.name);
						shiftIndexes(dbCategoryList, -1, category.index, Integer.MAX_VALUE);
					}
					remove(category);
					iterator.remove();
				}
			}
			Log.d(TAG, "cleanBadCategoryInDB end count=" + (dbCategoryList != null ? dbCategoryList.size() : 0));
		}
		return dbCategoryList;
	}

	@Override
	public void createDao(SQLiteDatabase database) {
		Log.d(TAG, "createDao");
		ArrayList<DataColumn> columns = new ArrayList<DataColumn>();
		columns.add(new DataColumn(CATEGORY_ID_COLUMN, DataColumn.DataType.INTEGER, null, true));
		columns.add(new DataColumn(NAME_COLUMN, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(ICON_COLUMN, DataColumn.DataType.TEXT, null, true));
		columns.add(new DataColumn(INDEX_COLUMN, DataColumn.DataType.INTEGER, null, true));
		columns.add(new DataColumn(SORT_COLUMN, DataColumn.DataType.INTEGER, -1, false));
		columns.add(new DataColumn(DELETED_COLUMN, DataColumn.DataType.INTEGER, 0, false));
		columns.add(new DataColumn(GROUP_COLUMN, DataColumn.DataType.INTEGER, 0, false));
		columns.add(new DataColumn(OPENED_COLUMN, DataColumn.DataType.INTEGER, 0, false));
		TableUtils.createTable(database, TABLE_NAME, columns);
	}

	@Override
	public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "upgradeDao" + oldVersion + " " + newVersion);
		// The cases have no breaks: version 1 runs both blocks, version 2 only the second, and 3
		// or later nothing.
		switch (oldVersion) {
		case 1:
			db.execSQL(buildAddColumnSql(TABLE_NAME, SORT_COLUMN, String.valueOf(-1)));
			db.execSQL(buildAddColumnSql(TABLE_NAME, DELETED_COLUMN, String.valueOf(0)));
			db.execSQL(buildAddColumnSql(TABLE_NAME, GROUP_COLUMN, String.valueOf(0)));
			db.execSQL(buildAddColumnSql(TABLE_NAME, OPENED_COLUMN, String.valueOf(0)));
		case 2:
			final String sql = new StringBuilder().append("DELETE FROM ").append(TABLE_NAME).append(" WHERE ")
					.append(CATEGORY_ID_COLUMN).append(" = ").append(10000).toString();
			db.execSQL(sql);
			// Moves every row with c_index of 0 or more down by one, so a row at 0 becomes -1 and
			// is hidden, while rows already at -1 are untouched.
			db.execSQL(buildUpdateIndexSql(-1, 0, -1));
		default:
			break;
		}
	}

	@Override
	public List<Category> getAllCategoryList() {
		// No ordering; null when the table is empty.
		return readCategories(database.query(TABLE_NAME, null, null, null, null, null, null, null));
	}

	@Override
	public List<Category> getHomeCategoryList() {
		Log.d(TAG, "getHomeCategoryList");
		// Visible rows in ascending c_index order, or null when none are visible.
		return readCategories(database.query(TABLE_NAME, null, INDEX_COLUMN + " > -1", null, null, null, INDEX_COLUMN, null));
	}

	@Override
	public List<Category> getOptionCategoryList() {
		Log.d(TAG, "getOptionCategoryList");
		// Hidden rows in ascending sort order, or null when none are hidden.
		return readCategories(database.query(TABLE_NAME, null, INDEX_COLUMN + " == -1", null, null, null, SORT_COLUMN + " ASC", null));
	}

	@Override
	public boolean isHomeCategoryExist() {
		Log.d(TAG, "getHomeCategoryList");
		// Because getHomeCategorySize falls back to 1, this also reports true when the table
		// cannot be counted.
		return getHomeCategorySize() > 0;
	}

	@Override
	public boolean hasNewIcon() {
		int count = -1;
		// Counts rows never opened that have a non-empty icon; the count stays -1 when no row
		// comes back, which gives false.
		final String sql = String.format("SELECT COUNT(*) FROM %s WHERE %s", TABLE_NAME, OPENED_COLUMN + " = 0 and length(" + ICON_COLUMN + ") > 0");
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		Log.d(TAG, "hasNewIcon count=" + count);
		return count > 0 ? true : false;
	}

	@Override
	public boolean isHomeCategoryEdited() {
		return SettingHelper.isHomeCategoryEdited(context);
	}

	@Override
	public void syncList(List<Category> serverList) {
		Log.d(TAG, "syncList start");
		if (serverList == null || serverList.size() < 1) {
			return;
		}
		CategoryDebugUtils.logCategoryList(serverList, TAG, "syncList sever list");
		List<Category> dbCategoryList = cleanBadCategoryInDB(serverList);
		
		CategoryDebugUtils.logCategoryList(dbCategoryList, TAG, "syncListBySort dbCategoryList");
		// Once the user has edited the home strip, the stored home order is kept as it is.
		if (!isHomeCategoryEdited()) {
			syncListBySort(serverList, dbCategoryList);
		}
		CategoryDebugUtils.logCategoryList(dbCategoryList, TAG, "syncListBySort dbCategoryList after sort");
		
		List<Category> selectedCategoryList = new ArrayList<Category>();
		List<Category> forcePrimaryCategoryList = new ArrayList<Category>();
		List<Category> primaryCategoryList = new ArrayList<Category>();
		List<Category> footCategoryList = new ArrayList<Category>();
		
		for (Category category : serverList) {
			// Looks the category up in the cleaned in-memory copy, not in the table.
			Category dbCategory = findInList(dbCategoryList, category);
			switch (category.attr) {
			// attr 0 is handled at once; the other attrs are collected and handled in the passes
			// below.
			case 0:
				handleNormal(category, dbCategory);
				break;
			case 1:
				// 非编辑状态则强制排在首页tab的前面
				if (isHomeCategoryEdited()) {
					footCategoryList.add(category);
				} else if (dbCategory != null && dbCategory.index > INDEX_HIDDEN) {
					handleNormal(category, dbCategory);
				} else {
					primaryCategoryList.add(category);
				}
				break;
			case 2:
				forcePrimaryCategoryList.add(category);
				break;
			case 3:
				footCategoryList.add(category);
				break;
			case 99:
				selectedCategoryList.add(category);
				break;
			default:
				Log.d(TAG, "unkown arrt=" + category.attr);
				break;
			}
		}
		
		Collections.sort(selectedCategoryList, new CategoryDebugUtils.SortComparator());
		CategoryDebugUtils.logCategoryList(selectedCategoryList, TAG, "selectedCategoryList");
		for (Category category : selectedCategoryList) {
			handleFoot(category, findInList(dbCategoryList, category));
		}
		
		
		Collections.sort(footCategoryList, new CategoryDebugUtils.SortComparator());
		CategoryDebugUtils.logCategoryList(footCategoryList, TAG, "footCategoryList");
		for (Category category : footCategoryList) {
			handleFoot(category, findInList(dbCategoryList, category));
		}

		//当同时有强制编辑和不强制编辑的时候，强制编辑跑在前面。加到首页为第一个
		Collections.sort(primaryCategoryList, new CategoryDebugUtils.PrimaryComparator());
		CategoryDebugUtils.logCategoryList(primaryCategoryList, TAG, "primaryCategoryList");
		for (Category category : primaryCategoryList) {
			handleForcePrimary(category, findInList(dbCategoryList, category));
		}
		
		Collections.sort(forcePrimaryCategoryList, new CategoryDebugUtils.PrimaryComparator());
		CategoryDebugUtils.logCategoryList(forcePrimaryCategoryList, TAG, "forcePrimaryCategoryList");
		for (Category category : forcePrimaryCategoryList) {
			handleForcePrimary(category, findInList(dbCategoryList, category));
		}
		
		CategoryDebugUtils.logCategoryList(dbCategoryList, TAG, "final");
	}

	/**
	 * Simpler merge without attr handling: each server category is looked up in the table
	 * directly, new ones are added hidden, and existing ones keep their stored index.
	 */
	public void syncList_old(List<Category> serverList) {
		Log.d(TAG, "syncList");
		if (serverList == null || serverList.size() < 1) {
			return;
		}
		cleanBadCategoryInDB(serverList);

		for (Category category : serverList) {
			Category dbCategory = findExisting(category);
			if (dbCategory == null) {
				category.index = INDEX_HIDDEN;
				this.add(category);
			} else {
				category.index = dbCategory.index;
				this.update(category);
			}
		}
	}

	@Override
	public boolean addToHome(Category category, int newIndex) {
		Log.d(TAG, "addToHome Category:" + category.name + "  index:" + newIndex);
		category.index = newIndex;
		return this.update(category);
	}

	@Override
	public boolean add(Category category) {
		Log.d(TAG, "adds Category:" + category.toString());
		boolean success = false;
		Category exitCategory = findExisting(category);
		if (exitCategory == null) {
			long result = database.insert(TABLE_NAME, null, toContentValues(category));
			Log.d(TAG, "addTask result : " + result);
			// Counts as success when the returned row id is 0 or more.
			success = result >= 0;
		} else {
			category.index = exitCategory.index;
			success = this.update(category);
		}
		return success;
	}

	@Override
	public boolean update(Category category) {
		boolean success = false;
		if (category != null) {
			Log.d(TAG, "update " + category.toString());
			int cnt = database.update(TABLE_NAME, toContentValues(category), CATEGORY_ID_COLUMN + " = " + category.id, null);
			success = cnt > 0;
		}
		return success;
	}

	@Override
	public boolean remove(Category category) {
		Log.d(TAG, "remove Category:" + category.name);
		final List<String> ids = new ArrayList<String>(1);
		ids.add(String.valueOf(category.id));
		return removeByIds(ids);
	}

	@Override
	public boolean openHomeCategory(Category category) {
		Log.d(TAG, "openHomeCategory " + category.toString());
		if (!category.hasOpened) {
			category.hasOpened = true;
			this.update(category);
			return true;
		}
		return false;
	}

	@Override
	public void sortHomeIndex(Category category, int fromIndex, int toIndex) {
		Log.d(TAG, "sortHomeIndex from:" + fromIndex + "  to:" + toIndex);
		if (fromIndex != toIndex) {
			executeIndexShift(fromIndex > toIndex ? 1 : -1, fromIndex > toIndex ? toIndex : fromIndex, fromIndex > toIndex ? fromIndex : toIndex);
			category.index = toIndex;
			this.update(category);
		}
	}

	@Override
	public boolean removeFromHome(Category category) {
		Log.d(TAG, "removeFromHome Category:" + category.toString());
		int fromIndex = category.index;
		executeIndexShift(-1, fromIndex, -1);
		category.index = -1;
		category.deleted = true;
		return this.update(category);
	}

}
