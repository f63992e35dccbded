/*
 * Stores analytics StatRecord rows in one SQLite table and reads them back. fillContentValues
 * turns a record into column values for every write path: insert, update by content, and the row
 * copy during upgrade. Every read goes through getList, which runs the query and hands the cursor
 * to getListForCursor to build records. Deletes go through deleteWhere, either by a list of row
 * ids or by send type. The schema has three versions; onUpgrade adds the user_id column and then
 * rebuilds the table, keeping its rows.
 */
package com.dravilix.stat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.db.DataColumn;
import com.dravilix.base.utils.db.TableUtils;
import com.dravilix.stat.SendType;
import com.dravilix.stat.StatRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The insert, update, delete and query calls here are routed through the AutoSQLiteHelper
 * superclass. onUpgrade is the exception and uses the SQLiteDatabase it is handed.
 */
public class StatDao extends AutoSQLiteHelper {
	private static final String TAG2 = "StatDao";
	private static final String TABLE_NAME = "TABLE_STAT";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_CHANNEL_ID = "channel_id";
	private static final String COLUMN_UID = "uid";
	private static final String COLUMN_VERSION = "version";
	private static final String COLUMN_USER_ID = "user_id";
	private static final String COLUMN_EVENT_ID = "event_id";
	private static final String COLUMN_CONTENT = "content";
	private static final String COLUMN_SEND_NETWORK_TYPE = "send_network_type";
	private static final String COLUMN_CREATE_TIME = "create_time";
	private static final String COLUMN_VALID_PERIOD = "valid_period";
	/**
	 * Only read in getListForCursor, to pick up a text send type from older rows. onCreate never
	 * creates this column.
	 */
	public static final String SEND_TYPE_COLUMN = "send_type";
	public static final String DB_NAME = "DB_NAME_STAT";
	/**
	 * Raising this runs onUpgrade. The oldVersion < 2 and oldVersion < 3 branches there can both
	 * run in one upgrade.
	 */
	public static final int DB_VERSION = 3;
	/**
	 * 自动关闭数据库连接延迟5秒钟
	 */
	private static final int CLOSE_DELAY_MS = 5000;
	/**
	 * Holds SendType.getValue() as an integer; queries and deletes by send type filter on it.
	 */
	public static final String SEND_TYPE_VALUE_COLUMN = "send_type_value";

	public StatDao(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		super.setCloseDelayTime(CLOSE_DELAY_MS);
		Log.i(TAG2, "StatDao>>>");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG2, "onCreate>>>");
		ArrayList<DataColumn> list = new ArrayList<DataColumn>();

		list.add(new DataColumn(COLUMN_CHANNEL_ID, DataColumn.DataType.TEXT, null, true));
		list.add(new DataColumn(COLUMN_UID, DataColumn.DataType.TEXT, null, true));
		list.add(new DataColumn(COLUMN_VERSION, DataColumn.DataType.TEXT, null, true));
		list.add(new DataColumn(COLUMN_EVENT_ID, DataColumn.DataType.TEXT, null, true));
		list.add(new DataColumn(COLUMN_CONTENT, DataColumn.DataType.TEXT, null, true));
		// The third argument is the column default, so a row inserted without this column gets
		// SendType.Normal's value.
		list.add(new DataColumn(SEND_TYPE_VALUE_COLUMN, DataColumn.DataType.INTEGER, SendType.Normal.getValue(), true));
		list.add(new DataColumn(COLUMN_SEND_NETWORK_TYPE, DataColumn.DataType.INTEGER, 4, true));
		list.add(new DataColumn(COLUMN_CREATE_TIME, DataColumn.DataType.INTEGER, 0, true));
		list.add(new DataColumn(COLUMN_VALID_PERIOD, DataColumn.DataType.INTEGER, 0, true));
		// Appends the columns added after version 1, so a fresh install ends up with the same
		// schema as an upgraded one.
		upgradeVersion(list);

		TableUtils.createTable(db, true, TABLE_NAME, list);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG2, "onUpgrade>>>");
		// The columns from upgradeVersion are added one ALTER TABLE at a time. For user_id,
		// allowNull is true and the default is null, so no NOT NULL or DEFAULT clause is appended.
		if (oldVersion < 2) { // 兼容1到2的升级
			ArrayList<DataColumn> list = new ArrayList<DataColumn>();
			upgradeVersion(list);
			if (!list.isEmpty()) {
				for (DataColumn dataColumn : list) {
					StringBuilder sb = new StringBuilder();
					sb.append("ALTER TABLE ").append(TABLE_NAME).append(" add COLUMN ")
							.append(dataColumn.name).append(" ")
							.append(dataColumn.type);
					if (!dataColumn.allowNull) {
						sb.append(" NOT NULL");
					}
					if (dataColumn.defaultValue != null) {
						sb.append(" DEFAULT ").append(String.valueOf(dataColumn.defaultValue));
					}
					db.execSQL(sb.toString());
				}
			}
		}
		// Runs after the version-2 step, so a database coming from version 1 already has user_id
		// when its rows are read here.
		if (oldVersion < 3) { // 兼容版本升级：读取旧数据，重新建表后再写入
			List<StatRecord> records = null;
			Cursor cursor = null;
			try {
				cursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);
				records = getListForCursor(cursor);
			} catch (Exception e) {
				e.printStackTrace();
				// If reading fails, the table is still dropped and recreated, but empty, because
				// records stays null.
				records = null;
			} finally {
				if (cursor != null)
					cursor.close();
			}
			TableUtils.dropTable(db, TABLE_NAME);
			onCreate(db);
			Log.i(TAG2, "onUpgrade records:" + records);
			if (records != null && !records.isEmpty()) {
				for (StatRecord record : records) {
					if (record.getContent() == null) {
						record.setupContentIfNull();
					}
					// _id is never put into the values, so each re-inserted row gets a new auto
					// id, and the record is updated with it.
					ContentValues values = new ContentValues();
					fillContentValues(record, values);
					final long rid = db.insert(TABLE_NAME, null, values);
					record.setDbRecordAutoId(rid);
				}
			}
			Log.i(TAG2, "upgrade success.");
		}
	}

	/**
	 * Shared by onCreate and onUpgrade, so a column added here reaches both new and upgraded
	 * databases.
	 */
	public void upgradeVersion(ArrayList<DataColumn> list) {
		list.add(new DataColumn(COLUMN_USER_ID, DataColumn.DataType.TEXT, null, true));
	}

	/**
	 * 插入数据 插入数据成功后，统计数据会被赋ID
	 * 
	 * @param record
	 *            数据库对象
	 * @return long Id 失败返回-1
	 */
	public synchronized long insertStatRecord(StatRecord record) {
		long id = -1;
		// A record with no event id and an empty or null param list is not stored. It returns -1
		// and its auto id is left untouched.
		if (record.getEventId() == null && (record.getParamList() == null || record.getParamList().size() == 0)) {
			Log.w(TAG2, "insertStatRecord>>>both eventId and param list are null,return.");
		} else {
			// Content is filled in before saving because updateStatRecordByContent and
			// queryStatRecordByContent look rows up by it.
			if (record.getContent() == null) {
				record.setupContentIfNull();
			}
			ContentValues values = new ContentValues();
			fillContentValues(record, values);
			id = super.insert(TABLE_NAME, null, values);
			// The record takes the id returned by insert, which deleteStatRecordList later uses as
			// its _id key.
			record.setDbRecordAutoId(id);
		}
		return id;
	}

	/**
	 * Channel and event id are skipped when null. On insert those columns then fall back to their
	 * defaults; on update their stored values are left as they are. getSendType() must be
	 * non-null, since getValue() is called on it.
	 */
	private void fillContentValues(StatRecord record, ContentValues values) {
		if (record.getChannelType() != null) {
			values.put(COLUMN_CHANNEL_ID, record.getChannelType());
		}

		values.put(COLUMN_UID, record.getUid());
		values.put(COLUMN_VERSION, record.getVersion());
		if (record.getEventId() != null) {
			values.put(COLUMN_EVENT_ID, record.getEventId());
		}

		values.put(COLUMN_CONTENT, record.getContent());
		values.put(SEND_TYPE_VALUE_COLUMN, record.getSendType().getValue());
		values.put(COLUMN_SEND_NETWORK_TYPE, record.getSendNetworkType());
		values.put(COLUMN_CREATE_TIME, record.getCreateTime());
		values.put(COLUMN_VALID_PERIOD, record.getValidPeriod());
		values.put(COLUMN_USER_ID, record.getUserId());
	}

	/**
	 * 根据content更新统计记录
	 * 
	 * @param record
	 *            实体对象不能为空,content为准
	 * @return 成功返回true
	 */
	public boolean updateStatRecordByContent(StatRecord record) {
		boolean result = false;
		if (record != null) {
			ContentValues values = new ContentValues();
			fillContentValues(record, values);
			// Every row whose content matches is overwritten, and the result is true when at least
			// one row changed.
			String whereClause = COLUMN_CONTENT + "=?";
			String[] whereArgs = new String[] { record.getContent() };
			int row = super.update(TABLE_NAME, values, whereClause, whereArgs);
			result = row <= 0 ? false : true;
		}
		return result;
	}

	/**
	 * 删除多行记录
	 * 
	 * @param list
	 *            记录list
	 * @return 成功返回true
	 */
	public boolean deleteStatRecordList(List<StatRecord> list) {
		boolean result = false;
		if (list != null && list.size() >= 1) {
			// Builds an IN list from the records' auto ids. For example, ids 3 and 7 give " IN
			// (3,7," and the trailing comma is then replaced with ")", giving " IN (3,7)".
			StringBuilder sb = new StringBuilder(" IN (");
			for (StatRecord record : list) {
				sb.append(record.getDbRecordAutoId()).append(",");
			}
			sb.replace(sb.length() - 1, sb.length(), ")");
			String whereClause = COLUMN_ID + sb.toString();
			result = deleteWhere(whereClause, null);
		}
		return result;
	}

	/**
	 * 根据发送类型批量删除
	 * 
	 * @param type
	 * @return 成功返回true
	 */
	public boolean deleteStatRecordBySendType(SendType type) {
		boolean result = false;
		if (type != null) {
			String whereClause = SEND_TYPE_VALUE_COLUMN + "=?";
			// The integer send type value is passed as a string bind argument and compared against
			// the integer column.
			String[] whereArgs = new String[] { String.valueOf(type.getValue()) };
			result = deleteWhere(whereClause, whereArgs);
		}
		return result;
	}

	/**
	 * 批量删除
	 * 
	 * @param whereClause
	 * @param whereArgs
	 * @return 成功返回true
	 */
	private boolean deleteWhere(String whereClause, String[] whereArgs) {
		// The initial true is always overwritten: the result is true only when at least one row
		// was deleted, so zero matches returns false. A null clause deletes every row.
		boolean result = true;
		if (whereClause == null) {
			int row = super.delete(TABLE_NAME, null, null);
			result = row <= 0 ? false : true;
		} else {
			int row = super.delete(TABLE_NAME, whereClause, whereArgs);
			result = row <= 0 ? false : true;
		}
		return result;
	}

	/**
	 * 查询所有数据库记录
	 * @return list
	 */
	public List<StatRecord> queryStatRecords() {
		// No filter, order or limit is applied, so every row is returned, or null if the query
		// throws.
		return getList(null, null, null, null, null, null, null);
	}

	/**
	 * 获取数据包
	 * 
	 * @param sendType
	 * @param num
	 * @return list
	 */
	public List<StatRecord> queryStatRecords(SendType sendType, int num, int[] netWorkTypes) {
		// For example, a send type with network types {1,4} gives "send_type_value=? AND
		// send_network_type IN (1,4)". With both filters null, the selection is the empty string.
		// num becomes the LIMIT as text.
		StringBuffer selection = new StringBuffer();
		String[] selectionArgs = null;
		if (sendType != null) {
			selection.append(SEND_TYPE_VALUE_COLUMN + "=?");
			selectionArgs = new String[] { String.valueOf(sendType.getValue()) };
		}
		if (netWorkTypes != null) {
			selection.append((sendType == null ? "" : " AND "));
			selection.append(COLUMN_SEND_NETWORK_TYPE).append(" IN (");
			for (int i = 0; i < netWorkTypes.length; i++) {
				selection.append(netWorkTypes[i]).append((i == netWorkTypes.length - 1 ? "" : ","));
			}
			selection.append(")");
		}
		return getList(null, selection.toString(), selectionArgs, null, null, null, String.valueOf(num));
	}

	/**
	 * 根据content进行查询
	 * 
	 * @param content
	 * @return 第一条匹配记录，没有则返回null
	 */
	public StatRecord queryStatRecordByContent(String content) {
		String selection = COLUMN_CONTENT + "=?";
		String[] selectionArgs = new String[] { content };
		// No orderBy is passed, so which match counts as first is left to SQLite.
		List<StatRecord> statList = getList(null, selection, selectionArgs, null, null, null, null);
		if (statList != null && statList.size() > 0) {
			return statList.get(0);
		}
		return null;
	}

	/**
	 * Any exception from the query or the row mapping yields null rather than an empty list;
	 * callers must check for null. The cursor is closed in every case.
	 */
	public List<StatRecord> getList(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		List<StatRecord> list = null;
		Cursor cursor = null;
		try {
			cursor = super.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
			list = getListForCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * A null or empty cursor gives an empty list. Column indexes are looked up once, before the
	 * loop.
	 */
	public List<StatRecord> getListForCursor(Cursor cursor) {
		List<StatRecord> list = new ArrayList<StatRecord>();
		boolean moveToFirst = cursor != null && cursor.moveToFirst();
		if (moveToFirst) {
			int columnId_id = cursor.getColumnIndex(COLUMN_ID);
			// Despite its name, contentId holds the channel_id index. It is passed as the third
			// argument of putCommonParam.
			int contentId = cursor.getColumnIndex(COLUMN_CHANNEL_ID);
			int uidId = cursor.getColumnIndex(COLUMN_UID);
			int versionId = cursor.getColumnIndex(COLUMN_VERSION);
			int eventIdId = cursor.getColumnIndex(COLUMN_EVENT_ID);
			int contentIndex = cursor.getColumnIndex(COLUMN_CONTENT);
			final int sendTypeIntIndex = cursor.getColumnIndex(SEND_TYPE_VALUE_COLUMN);
			final int sendTypeIndex = cursor.getColumnIndex(SEND_TYPE_COLUMN);
			int networkTypeIndex = cursor.getColumnIndex(COLUMN_SEND_NETWORK_TYPE);
			int createTimeIndex = cursor.getColumnIndex(COLUMN_CREATE_TIME);
			int validPeriodIndex = cursor.getColumnIndex(COLUMN_VALID_PERIOD);
			final int userIdId = cursor.getColumnIndex(COLUMN_USER_ID);

			do {
				StatRecord record = new StatRecord();
				long id = cursor.getLong(columnId_id);
				record.setDbRecordAutoId(id);
				record.putCommonParam(cursor.getString(uidId), cursor.getString(versionId), cursor.getString(contentId),cursor.getString(userIdId));
				record.setEventId(cursor.getString(eventIdId));
				String content = cursor.getString(contentIndex);
				// Content that is only whitespace is stored in the record as null.
				if (null != content) {
					content = content.trim();
					if (content.length() == 0) {
						content = null;
					}
				}
				record.setContent(content);
				SendType sendType = null;
				// Rows that still have the older text send_type column are parsed with
				// SendType.valueOf(String). The integer column below is applied afterwards, so it
				// wins when both are present.
				if (sendTypeIndex >= 0) { // 兼容之前的数据，可能没有column，读取原先的值，并更改
					String sendTypeStr = cursor.getString(sendTypeIndex);
					if (!TextUtils.isEmpty(sendTypeStr)) {
						sendType = SendType.valueOf(sendTypeStr);
						record.setSendType(sendType);
					}
				}
				if (sendTypeIntIndex >= 0) {
					sendType = SendType.valueOf(cursor.getInt(sendTypeIntIndex));
					record.setSendType(sendType);
				}
				record.setSendNetworkType(cursor.getInt(networkTypeIndex));
				record.setCreateTime(cursor.getLong(createTimeIndex));
				record.setValidPeriod(cursor.getInt(validPeriodIndex));
				list.add(record);
			} while (cursor.moveToNext());
		}
		return list;
	}
}
