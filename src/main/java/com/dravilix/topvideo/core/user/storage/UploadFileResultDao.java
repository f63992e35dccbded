/*
 * Stores upload results in a SQLite table keyed by task id, one row holding the task id, result
 * text, user id and video id. createDao builds the table and its task_id index on the database
 * passed in, so it works even on an instance made with the no-argument constructor; every other
 * method goes through the DBUtil that the Context constructor obtains and needs that constructor.
 * Rows are written by insert-or-replace or by update, read back as UploadResultItem lists, and
 * removed by task id or all at once; upgradeDao only logs, leaving the schema unchanged.
 */
package com.dravilix.topvideo.core.user.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravilix.base.utils.db.DataColumn;
import com.dravilix.base.utils.db.DBUtil;
import com.dravilix.base.utils.db.DBUtilFactory;
import com.dravilix.base.utils.db.IDatabaseDao;
import com.dravilix.base.utils.db.TableUtils;
import com.dravilix.base.utils.log.Logger;
import com.dravilix.base.utils.log.LoggerFactory;
import com.dravilix.topvideo.core.user.data.UploadResultItem;
import com.dravilix.topvideo.core.user.storage.db.UploadTaskDbHelper;

import java.util.ArrayList;

public class UploadFileResultDao implements IDatabaseDao {
	public static final String TASK_ID_COLUMN = "task_id";
	public static final String UPLOAD_RESULT_COLUMN = "upload_result";
	public static final String USER_ID_COLUMN = "user_id";
	public static final String VIDEO_ID_COLUMN = "video_id";
	public static final String ID_COLUMN = "_id";

	private final Logger logger = LoggerFactory.getLogger();
	private final static String TABLE_NAME = "TABLE_UPLOAD_FILE_RESULT";
	private final static String INDEX_NAME = "UPLOAD_FILE_RESULT";

	/**
	 * OR REPLACE takes effect through the unique index on task_id, so a repeated task_id
	 * replaces its row.
	 */
	private static final String INSERT_SQL = String.format(
			"INSERT OR REPLACE INTO %s (%s,%s,%s,%s) VALUES(?,?,?,?)",
			TABLE_NAME, TASK_ID_COLUMN, UPLOAD_RESULT_COLUMN, USER_ID_COLUMN,
			VIDEO_ID_COLUMN);

	private DBUtil database = null;

	public UploadFileResultDao() {

	}

	public UploadFileResultDao(Context context) {
		database = DBUtilFactory.getDBUtil(context, UploadTaskDbHelper.class);
	}

	private ContentValues toContentValues(UploadResultItem uploadItem) {
		// A null item yields null values rather than an empty set.
		if (uploadItem == null) {
			return null;
		}

		ContentValues values = new ContentValues();
		values.put(TASK_ID_COLUMN, uploadItem.taskId);
		values.put(UPLOAD_RESULT_COLUMN, uploadItem.uploadResult);
		values.put(USER_ID_COLUMN, uploadItem.userId);
		values.put(VIDEO_ID_COLUMN, uploadItem.videoId);
		return values;
	}

	/**
	 * Returns null, not an empty list, when the cursor is null or holds no rows, so callers of
	 * queryAllData must check for null.
	 */
	private ArrayList<UploadResultItem> queryItems(String sql) {
		Cursor cursor = database.rawQuery(sql, null);
		ArrayList<UploadResultItem> uploadItems = null;
		if (cursor != null && cursor.moveToFirst()) {
			// Column indexes are resolved once before the loop and reused for every row.
			int taskId = cursor.getColumnIndex(TASK_ID_COLUMN);
			int uploadResult = cursor.getColumnIndex(UPLOAD_RESULT_COLUMN);
			int userId = cursor.getColumnIndex(USER_ID_COLUMN);
			int videoId = cursor.getColumnIndex(VIDEO_ID_COLUMN);
			int dataCount = cursor.getCount();
			uploadItems = new ArrayList<UploadResultItem>(dataCount);
			do {
				UploadResultItem item = new UploadResultItem();
				item.taskId = cursor.getString(taskId);
				item.uploadResult = cursor.getString(uploadResult);
				item.userId = cursor.getString(userId);
				item.videoId = cursor.getString(videoId);
				uploadItems.add(item);
			} while (cursor.moveToNext());
		}
		// The cursor is closed on both the empty and the filled path.
		if (cursor != null) {
			cursor.close();
		}
		return uploadItems;
	}

	public boolean clear() {
		// True only when at least one row was removed; clearing an empty table returns false.
		return database.delete(TABLE_NAME, null, null) > 0 ? true : false;
	}

	@Override
	public void createDao(SQLiteDatabase database) {
		ArrayList<DataColumn> columns = new ArrayList<DataColumn>();
		columns.add(new DataColumn(TASK_ID_COLUMN, DataColumn.DataType.TEXT, null, false));
		columns.add(new DataColumn(UPLOAD_RESULT_COLUMN, DataColumn.DataType.TEXT, null,
				false));
		columns.add(new DataColumn(USER_ID_COLUMN, DataColumn.DataType.TEXT, null, false));
		columns.add(new DataColumn(VIDEO_ID_COLUMN, DataColumn.DataType.INTEGER, null,
				true));

		TableUtils.createTable(database, TABLE_NAME, columns);
		String[] indexColumns = new String[] { TASK_ID_COLUMN };
		TableUtils.createIndex(database, INDEX_NAME, TABLE_NAME,
				indexColumns);
	}

    public boolean delete(String taskId) {
        String sql = String.format("DELETE FROM %s WHERE %s=?", TABLE_NAME, TASK_ID_COLUMN);
        logger.info("delete sql : " + sql);
        boolean ret = database.execSQL(sql, new Object[] { taskId });
        logger.info("delete result : " + ret);
        return ret;
    }

	public boolean insertUploadResultItem(UploadResultItem item) {
		// A null taskId is rejected before any SQL runs, since task_id is the column rows are
		// replaced and looked up by.
		if (item == null || item.taskId == null) {
			return false;
		}

		// The bind order must match the column order in INSERT_SQL: task id, result, user id,
		// video id.
		boolean ret = database.execSQL(INSERT_SQL, new Object[] { item.taskId,
				item.uploadResult, item.userId, item.videoId });
		logger.info("insertUploadResultItem result : " + ret);
		return ret;
	}

	public ArrayList<UploadResultItem> queryAllData() {
		String sql = String.format("SELECT * FROM %s", TABLE_NAME);
		logger.info("queryData sql : " + sql);
		return queryItems(sql);
	}

	public boolean update(UploadResultItem item) {
		boolean ret = false;
		if (null != item) {
			ContentValues values = toContentValues(item);
			// Unlike insertUploadResultItem, this never adds a row: a task id with no stored row
			// updates nothing and returns false.
			int n = database.update(TABLE_NAME, values, TASK_ID_COLUMN + "=?",
					new String[] { String.valueOf(item.taskId) });
			ret = n > 0 ? true : false;
			logger.debug("result: " + ret);
		}
		return ret;
	}

	@Override
	public void upgradeDao(SQLiteDatabase database, int oldVer, int newVersion) {
		logger.info("upgradeDao oldVer: " + oldVer + " newVersion: " + newVersion);
	}
}
