/*
 * Keeps the user's comments in a local SQLite table and tracks a sync state for each row in
 * syn_status. Rows come in two ways: API results (UserCommentData) go through a positional INSERT
 * OR REPLACE, and model objects (UserComment) go through ContentValues. Both set syn_status to
 * SYN_STATUS_NEW. updateSynStatusToDelete marks rows as deleted without removing them. queryData
 * then hides those rows, querySynDeleteIds lists them, and delete removes rows for good. createDao
 * builds the full current schema for a new database, while upgradeDao adds to an older table only
 * the column groups its version lacks.
 */
package com.dravilix.topvideo.core.user.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.db.DataColumn;
import com.dravilix.base.utils.db.DataColumn.DataType;
import com.dravilix.base.utils.db.DBUtilFactory;
import com.dravilix.base.utils.db.DBUtil;
import com.dravilix.base.utils.db.IDatabaseDao;
import com.dravilix.base.utils.db.TableUtils;
import com.dravilix.topvideo.core.user.api.result.UserCommentData;
import com.dravilix.topvideo.core.user.model.UserComment;

import java.util.ArrayList;
import java.util.List;

public class UserCommentDao implements IDatabaseDao {
	/**
	 * Values stored in syn_status: inserts write 1, soft deletion writes 3, and queryData skips
	 * rows holding 3.
	 */
	private static final int SYN_STATUS_NEW = 1;

	private static final int SYN_STATUS_UPDATE = 2;

	private static final int SYN_STATUS_DELETE = 3;

	private static final String TAG = "UserCommentDao";
	
	private static final String TABLE_NAME = "TABLE_USER_COMMENT";
	
	private static final String INDEX_NAME = "I_USER_COMMENT";

	public static final String ID_COLUMN = "_id";

	public static final String COMMENT_ID_COLUMN = "comment_id";

	public static final String COMMENT_CONTENT_COLUMN = "comment_content";

	public static final String COMMENT_PUB_TIME_COLUMN = "comment_pub_time";

	public static final String COMMENT_STATUS_COLUMN = "comment_status";
	
	public static final String MD_COLUMN = "md";
	
	public static final String NAME_COLUMN = "name";
	
	public static final String REF_URL_COLUMN = "ref_url";
	
	public static final String IMAGE_URL_COLUMN = "image_url";
	
	public static final String DURATION_COLUMN = "duration";
	
	public static final String PUBTIME_COLUMN = "pubtime";
	
	public static final String SYN_STATUS_COLUMN = "syn_status";
	
	/*
	 * 回复评论信息
	 */
	public static final String REPLY_ID_COLUMN = "reply_id";
	
	public static final String REPLY_USERID_COLUMN = "reply_userid";
	
	public static final String REPLY_UID_COLUMN = "reply_uid";
	
	public static final String REPLY_USERNAME_COLUMN = "reply_username";
	
	public static final String REPLY_CONTENT_COLUMN = "reply_content";
	
	public static final String REPLY_DEL_COLUMN = "reply_del";
	
	public static final String VAUTHOR_NICK_COLUMN = "vauthor_nick";
	
	public static final String VIDEO_TYPE_COLUMN = "video_type";
	
	public static final String VIDEO_STATUS_COLUMN = "video_status";
	
	public static final String COMMENT_TYPE_COLUMN = "comment_type";
	
	public static final String SUBJECT_ID_COLUMN = "subject_id";
	
	/**
	 * Lists 22 columns with 22 placeholders. Both args arrays in insertComment(UserCommentData)
	 * are positional, so their order must match this column list exactly, and adding a column
	 * means editing the list, the placeholders and both arrays together.
	 */
	private static final String INSERT_SQL = String
			.format("INSERT OR REPLACE INTO %s (%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					TABLE_NAME, COMMENT_CONTENT_COLUMN, COMMENT_ID_COLUMN,
					COMMENT_PUB_TIME_COLUMN, COMMENT_STATUS_COLUMN, MD_COLUMN,
					NAME_COLUMN, REF_URL_COLUMN, IMAGE_URL_COLUMN,
					DURATION_COLUMN, PUBTIME_COLUMN, SYN_STATUS_COLUMN,
					REPLY_ID_COLUMN,REPLY_UID_COLUMN,
					REPLY_USERID_COLUMN,REPLY_USERNAME_COLUMN,
					REPLY_CONTENT_COLUMN,VAUTHOR_NICK_COLUMN,VIDEO_TYPE_COLUMN,
					REPLY_DEL_COLUMN,VIDEO_STATUS_COLUMN,COMMENT_TYPE_COLUMN,
					SUBJECT_ID_COLUMN);
	
	/**
	 * Set only by the Context constructor. An instance made with the no-arg constructor can only
	 * use createDao and upgradeDao, which receive their SQLiteDatabase as an argument.
	 */
	private DBUtil database;
	
	public UserCommentDao() {}
	
	public UserCommentDao(Context context) {
		// Gets the shared DBUtil for the user database, keyed by UserDatabaseFactory.
		this.database = DBUtilFactory.getDBUtil(context, UserDatabaseFactory.class);
	}
	
	
	/**
	 * Returns true whenever the list is non-empty, whatever each row's insert returned. An item
	 * with a null md or _id is skipped without any error.
	 */
	public boolean insertComments(List<UserCommentData> commentDatas) {
		boolean ret = false;
		if (commentDatas != null && commentDatas.size() > 0) {
			// One transaction around the whole batch. Each insertComment call joins it, so the
			// rows are committed together at endTransaction.
			database.beginTransaction();
			for (UserCommentData commentData : commentDatas) {
				insertComment(commentData);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
			ret = true;
		}
		return ret;
	}
	
	public boolean insertComment(UserCommentData commentData) {
		boolean ret = false;
		// Both md and _id are required. Without them nothing is written and the result is false.
		if (commentData != null && commentData.md != null && commentData._id != null) {
			final Object[] args;
			// For a comment with no reply, the five reply columns and reply_del get NULL. Every
			// other column is filled the same way in both branches.
			if (commentData.reply == null) {
				args = new Object[] { commentData.content, commentData._id,
						commentData.pub_time, commentData.status,
						commentData.md, commentData.title, commentData.url,
						commentData.pic, commentData.duration,
						commentData.pubtime, SYN_STATUS_NEW, null,
						null, null, null, null,
						commentData.vauthor != null ? commentData.vauthor.nick : null,
						commentData.lyid,
						null,
						commentData.videostatus,
						commentData.comment_type,
						commentData.subject_id};
			} else {
				args = new Object[] { commentData.content, commentData._id,
						commentData.pub_time, commentData.status,
						commentData.md, commentData.title, commentData.url,
						commentData.pic, commentData.duration,
						commentData.pubtime, SYN_STATUS_NEW,
						// insert reply info
						commentData.reply._id,
						commentData.reply.uid,
						commentData.reply.user_id,
						commentData.reply.user_name,
						commentData.reply.content,
						commentData.vauthor != null ? commentData.vauthor.nick : null,
						commentData.lyid,
						commentData.reply.del,
						commentData.videostatus,
						commentData.comment_type,
						commentData.subject_id};
			}
			Log.d(TAG, "insert UserCommentData : " + commentData);
			ret = database.execSQL(INSERT_SQL, args);
			Log.d(TAG, "insertComment result : " + ret);
		}
		return ret;
	}
	
	/**
	 * Returns null for a null model. comment_status is not part of these values, so an insert
	 * through this path leaves that column unset.
	 */
	private ContentValues toContentValues(UserComment data) {
		ContentValues values = null;
		if (data == null) {
			return values;
		}
		values = new ContentValues();
		values.put(DURATION_COLUMN, data.duration);
		values.put(IMAGE_URL_COLUMN, data.imageUrl);
		values.put(MD_COLUMN, data.md);
		values.put(NAME_COLUMN, data.name);
		values.put(PUBTIME_COLUMN, data.pubTime);
		values.put(REF_URL_COLUMN, data.refUrl);
		values.put(COMMENT_CONTENT_COLUMN, data.commentContent);
		values.put(COMMENT_ID_COLUMN, data.commentId);
		values.put(COMMENT_PUB_TIME_COLUMN, data.commentPubTime);
		values.put(SYN_STATUS_COLUMN, SYN_STATUS_NEW);
		values.put(REPLY_ID_COLUMN, data.replyId);
		values.put(REPLY_UID_COLUMN, data.replyUid);
		values.put(REPLY_USERID_COLUMN, data.replyUserId);
		values.put(REPLY_USERNAME_COLUMN, data.replyUserName);
		values.put(REPLY_CONTENT_COLUMN, data.replyContent);
		values.put(VAUTHOR_NICK_COLUMN, data.vauthorNick);
		values.put(VIDEO_TYPE_COLUMN, data.videoType);
		values.put(REPLY_DEL_COLUMN, data.replyDel);
		values.put(VIDEO_STATUS_COLUMN, data.videoStatus);
		values.put(COMMENT_TYPE_COLUMN, data.commentType);
		values.put(SUBJECT_ID_COLUMN, data.subjectId);
		return values;
	}

	/**
	 * Writes a UserComment with a plain insert instead of INSERT OR REPLACE. Any result above -1
	 * counts as success; -1 is the failure result of SQLite inserts.
	 */
	public boolean insertComment(final UserComment comment) {
		boolean ret = false;
		if (comment == null || comment == null) {
			return ret;
		}
		long result = database.insert(TABLE_NAME, null, toContentValues(comment));
		Log.d(TAG, "insertPlayHistory result : " + result);
		if (result > -1) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Soft delete. For ids ["a","b"] the statement becomes UPDATE TABLE_USER_COMMENT SET
	 * syn_status=3 WHERE comment_id IN ('a','b'), and the rows stay in place until delete removes
	 * them.
	 */
	public boolean updateSynStatusToDelete(List<String> commentIds) {
		boolean ret = false;
		if (commentIds != null && commentIds.size() > 0) {
			final String ISTO = buildInClause(commentIds);
			String sql = String.format("UPDATE %s SET %s=%d WHERE %s %s",
					TABLE_NAME, SYN_STATUS_COLUMN, SYN_STATUS_DELETE,
					COMMENT_ID_COLUMN, ISTO);
			Log.d(TAG, "updateSynStatusToDelete sql : " + sql);
			ret = database.execSQL(sql);
			Log.d(TAG, "updateSynStatusToDelete result : " + ret);
		}
		return ret;
	}
	
	/**
	 * Returns the comment_id of every soft-deleted row, newest comment_pub_time first, or null
	 * when there are none.
	 */
	public List<String> querySynDeleteIds() {
		final String sql = String.format(
				"SELECT %s FROM %s WHERE %s=%d ORDER BY %s DESC",
				COMMENT_ID_COLUMN, TABLE_NAME, SYN_STATUS_COLUMN,
				SYN_STATUS_DELETE, COMMENT_PUB_TIME_COLUMN);
		Log.d(TAG, "querySynDeleteHistoryMds sql : " + sql);
		return queryCommentIds(sql);
	}
	
	/**
	 * Pages through the rows that are not soft-deleted, newest comment_pub_time first. For
	 * example, limit 20 and offset 40 give the 41st to 60th rows. Returns null for an empty page,
	 * not an empty list.
	 */
	public List<UserComment> queryData(int limit, int offset) {
		final String sql = String.format(
				"SELECT * FROM %s WHERE %s<>%d ORDER BY %s DESC LIMIT %d OFFSET %d",
				TABLE_NAME, SYN_STATUS_COLUMN,
				SYN_STATUS_DELETE, COMMENT_PUB_TIME_COLUMN, limit, offset);
		Log.d(TAG, "queryAll sql : " + sql);
		return queryComments(sql);
	}

	/**
	 * Reads comment_id from every row of the query. Returns null when the cursor is null or has no
	 * rows, and always closes the cursor.
	 */
	private List<String> queryCommentIds(final String sql) {
		List<String> ret = null;
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			int idx = cursor.getColumnIndex(COMMENT_ID_COLUMN);
			ret = new ArrayList<String>(cursor.getCount());
			do {
				ret.add(cursor.getString(idx));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return ret;
	}

	/**
	 * Turns every row of a SELECT * query into a UserComment, and returns null when there are no
	 * rows. The query must include every column read below.
	 */
	private List<UserComment> queryComments(final String sql) {
		List<UserComment> ret = null;
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			// Looks up each column index once before the loop, so each row only reads by position.
			int idxDurataion = cursor.getColumnIndex(DURATION_COLUMN);
			int idxImgUrl = cursor.getColumnIndex(IMAGE_URL_COLUMN);
			int idxMd = cursor.getColumnIndex(MD_COLUMN);
			int idxName = cursor.getColumnIndex(NAME_COLUMN);
			int idxRefUrl = cursor.getColumnIndex(REF_URL_COLUMN);
			int idxPubTime = cursor.getColumnIndex(PUBTIME_COLUMN);
			int idxCommentContent = cursor.getColumnIndex(COMMENT_CONTENT_COLUMN);
			int idxCommentId = cursor.getColumnIndex(COMMENT_ID_COLUMN);
			int idxCommentPubTime = cursor.getColumnIndex(COMMENT_PUB_TIME_COLUMN);
			// reply comment info
			int idxReplyId = cursor.getColumnIndex(REPLY_ID_COLUMN);
			int idxReplyUid = cursor.getColumnIndex(REPLY_UID_COLUMN);
			int idxReplyUserId = cursor.getColumnIndex(REPLY_USERID_COLUMN);
			int idxReplyUserName = cursor.getColumnIndex(REPLY_USERNAME_COLUMN);
			int idxReplyContent = cursor.getColumnIndex(REPLY_CONTENT_COLUMN);
			int idxVauthorNick = cursor.getColumnIndex(VAUTHOR_NICK_COLUMN);
			int idxVideoType = cursor.getColumnIndex(VIDEO_TYPE_COLUMN);
			int idxReplyDel = cursor.getColumnIndex(REPLY_DEL_COLUMN);
			int idxVideoStatus = cursor.getColumnIndex(VIDEO_STATUS_COLUMN);
			int idxCommentType = cursor.getColumnIndex(COMMENT_TYPE_COLUMN);
			int idxSubjectId = cursor.getColumnIndex(SUBJECT_ID_COLUMN);
			ret = new ArrayList<UserComment>(cursor.getCount());
			do {
				UserComment data = new UserComment();
				data.duration = cursor.getInt(idxDurataion);
				data.imageUrl = cursor.getString(idxImgUrl);
				data.md = cursor.getString(idxMd);
				data.name = cursor.getString(idxName);
				data.refUrl = cursor.getString(idxRefUrl);
				data.commentId = cursor.getString(idxCommentId);
				data.commentContent = cursor.getString(idxCommentContent);
				data.commentPubTime = cursor.getInt(idxCommentPubTime);
				// The times, duration and the integer reply and video fields are read as int.
				data.pubTime = cursor.getInt(idxPubTime);
				// reply comment info
				data.replyId = cursor.getString(idxReplyId);
				data.replyUid = cursor.getString(idxReplyUid);
				data.replyUserId = cursor.getString(idxReplyUserId);
				data.replyUserName = cursor.getString(idxReplyUserName);
				data.replyContent = cursor.getString(idxReplyContent);
				data.vauthorNick = cursor.getString(idxVauthorNick);
				data.videoType = cursor.getInt(idxVideoType);
				data.replyDel = cursor.getInt(idxReplyDel);
				data.videoStatus = cursor.getInt(idxVideoStatus);
				data.commentType = cursor.getInt(idxCommentType);
				data.subjectId = cursor.getInt(idxSubjectId);
				ret.add(data);
			} while (cursor.moveToNext());
		}
		Log.i(TAG, "query result:" + ret);
		// The cursor is closed on both the filled path and the empty path.
		if (cursor != null) {
			cursor.close();
		}
		return ret;
	}
	
	// builds " IN ('id1','id2',...)" with quotes inside the values escaped
	private String buildInClause(List<String> params) {
		StringBuilder sb = new StringBuilder();
		sb.append(" IN (");
		for (String param : params) {
			// Doubling single quotes keeps a value inside its SQL literal. For example, O'b
			// becomes 'O''b'. A null element is appended as the text null.
			String escaped = param != null ? param.replace("'", "''") : null;
			sb.append("'").append(escaped).append("'").append(",");
		}
		// Swaps the trailing comma for the closing parenthesis. For ["a","b"] the result is " IN
		// ('a','b')". The list must be non-empty, which is why both callers check its size first.
		sb.replace(sb.length() - 1, sb.length(), ")");
		return sb.toString();
	}
	
	/**
	 * Removes the rows for good, whatever their syn_status. Compare updateSynStatusToDelete, which
	 * only marks them.
	 */
	public boolean delete(List<String> commentIds) {
		boolean ret = false;
		if (commentIds != null && commentIds.size() > 0) {
			String sql = String.format("DELETE FROM %s WHERE %s %s",
					TABLE_NAME, COMMENT_ID_COLUMN,
					buildInClause(commentIds));
			Log.d(TAG, "delete sql : " + sql);
			ret = database.execSQL(sql);
			Log.d(TAG, "delete result : " + ret);
		}
		return ret;
	}

	public boolean clear() {
		// True only when the reported count of deleted rows is above zero, so clearing a table
		// that is already empty gives false.
		return database.delete(TABLE_NAME, null, null) > 0;
	}
	
	/**
	 * Builds the whole current schema at once, so a new database never goes through upgradeDao. In
	 * each DataColumn, the third argument is the default value and the fourth is whether NULL is
	 * allowed. ref_url, name, md, comment_id and comment_content are NOT NULL. comment_type and
	 * subject_id are added here directly rather than through addCommentTypeColumns.
	 */
	@Override
	public void createDao(SQLiteDatabase sqLiteDatabase) {
		ArrayList<DataColumn> columns = new ArrayList<DataColumn>();
		columns.add(new DataColumn(REF_URL_COLUMN, DataType.TEXT, null, false));
		columns.add(new DataColumn(NAME_COLUMN, DataType.TEXT, null, false));
		columns.add(new DataColumn(MD_COLUMN, DataType.TEXT, null, false));
		columns.add(new DataColumn(DURATION_COLUMN, DataType.INTEGER, null, true));
		columns.add(new DataColumn(IMAGE_URL_COLUMN, DataType.TEXT, null, true));
		columns.add(new DataColumn(PUBTIME_COLUMN, DataType.INTEGER, null, true));
		columns.add(new DataColumn(COMMENT_ID_COLUMN, DataType.TEXT, null, false));
		columns.add(new DataColumn(COMMENT_CONTENT_COLUMN, DataType.TEXT, null, false));
		columns.add(new DataColumn(COMMENT_PUB_TIME_COLUMN, DataType.INTEGER, null, true));
		columns.add(new DataColumn(COMMENT_STATUS_COLUMN, DataType.INTEGER, null, true));
		columns.add(new DataColumn(SYN_STATUS_COLUMN, DataType.INTEGER, null, true));
		columns.add(new DataColumn(COMMENT_TYPE_COLUMN, DataType.INTEGER, null, true));
		columns.add(new DataColumn(SUBJECT_ID_COLUMN, DataType.INTEGER, null, true));
		addReplyColumns(columns);
		addReplyDelColumns(columns);
		TableUtils.createTable(sqLiteDatabase, TABLE_NAME, columns);
		TableUtils.createIndex(sqLiteDatabase, INDEX_NAME, TABLE_NAME, new String[]{COMMENT_ID_COLUMN});
	}

	/**
	 * Each check applies to every version at or below its threshold, so an old table picks up
	 * every later group. For example, coming from version 6 adds reply_del, video_status,
	 * comment_type and subject_id. Coming from version 10 or later adds nothing.
	 */
	@Override
	public void upgradeDao(SQLiteDatabase sqLiteDatabase, int ovs, int nvs) {
		Log.d(TAG, "upgradeDao oldVer: " + ovs + " newVersion: " + nvs);
		// The comment_id index only exists from version 3 on, so older tables need it created
		// here.
		if (ovs <= 2) {
			TableUtils.createIndex(sqLiteDatabase, INDEX_NAME, TABLE_NAME, new String[]{COMMENT_ID_COLUMN});
		}
		ArrayList<DataColumn> columns = new ArrayList<DataColumn>();
		if (ovs <= 5) {
			addReplyColumns(columns);
		}
		if ( ovs <= 6){
			addReplyDelColumns(columns);
		}
		if (ovs <= 9) {
			addCommentTypeColumns(columns);
		}
		// This runs even when no group was collected; alterTableAddColumns then does nothing.
		alterTableAddColumns(sqLiteDatabase, TABLE_NAME, columns);
	}
	
	/**
	 * The reply group also holds vauthor_nick and video_type. All of them allow NULL, so they can
	 * be added to a table that already has rows.
	 */
	private void addReplyColumns(ArrayList<DataColumn> columns) {
		columns.add(new DataColumn(REPLY_ID_COLUMN, DataType.TEXT, null, true));
		columns.add(new DataColumn(REPLY_USERID_COLUMN, DataType.TEXT, null, true));
		columns.add(new DataColumn(REPLY_UID_COLUMN, DataType.TEXT, null, true));
		columns.add(new DataColumn(REPLY_USERNAME_COLUMN, DataType.TEXT, null, true));
		columns.add(new DataColumn(REPLY_CONTENT_COLUMN, DataType.TEXT, null, true));
		columns.add(new DataColumn(VAUTHOR_NICK_COLUMN, DataType.TEXT, null, true));
		columns.add(new DataColumn(VIDEO_TYPE_COLUMN, DataType.INTEGER, null, true));
	}
	
	private void addReplyDelColumns(ArrayList<DataColumn> columns){
		columns.add(new DataColumn(REPLY_DEL_COLUMN, DataType.INTEGER, null, true));
		columns.add(new DataColumn(VIDEO_STATUS_COLUMN, DataType.INTEGER, null, true));
	}
	
	private void addCommentTypeColumns(final ArrayList<DataColumn> columns) {
		columns.add(new DataColumn(COMMENT_TYPE_COLUMN, DataType.INTEGER, null, true));
		columns.add(new DataColumn(SUBJECT_ID_COLUMN, DataType.INTEGER, null, true));
	}
	
	/**
	 * Sends one ALTER TABLE per column, since SQLite's ADD COLUMN adds a single column per
	 * statement. SQLite refuses a NOT NULL column without a non-null default, and every column
	 * passed in from upgradeDao allows NULL.
	 */
	private void alterTableAddColumns(SQLiteDatabase sqLiteDatabase,
			String tableName, ArrayList<DataColumn> columns) {
		if (!columns.isEmpty()) {
			for (DataColumn column : columns) {
				StringBuilder sql = new StringBuilder();
				sql.append("ALTER TABLE ");
				sql.append(tableName);
				sql.append(" add COLUMN ");
				sql.append(column.name).append(" ");
				sql.append(column.type);
				// NOT NULL is added only for columns that disallow NULL, and DEFAULT only when a
				// default value is set.
				if (!column.allowNull) {
					sql.append(" NOT NULL");
				}
				if (column.defaultValue != null) {
					sql.append(" DEFAULT ").append(column.defaultValue + "");
				}
				sqLiteDatabase.execSQL(sql.toString());
			}
		}
	}
}
