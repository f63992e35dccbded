/*
 * Stores upload tasks (UploadBurstInfo) as rows of a SQLite table, and creates and migrates the
 * schema of every upload table. An instance built with a context works on one table through a
 * shared DBUtil. save inserts every column. update finds the row by task ID, or else by video ID,
 * and rewrites it. getList maps cursor rows back to objects. Each delete first removes the linked
 * topic messages. createDao and upgradeDao work on the SQLiteDatabase passed in, for each name in
 * UserStorageTables.UPLOAD_TABLE_NAMES. The column names in createTable, rebuildTable, getList,
 * save and update must stay in step.
 */
package com.dravilix.topvideo.core.user.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravilix.base.utils.NumberUtils;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.base.utils.db.DataColumn;
import com.dravilix.base.utils.db.DataColumn.DataType;
import com.dravilix.base.utils.db.DBUtil;
import com.dravilix.base.utils.db.DBUtilFactory;
import com.dravilix.base.utils.db.TableUtils;
import com.dravilix.base.utils.db.IDatabaseDao;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.base.utils.log.Logger;
import com.dravilix.base.utils.log.LoggerFactory;
import com.dravilix.topvideo.core.topic.UserTopicMsgController;
import com.dravilix.topvideo.core.upload.data.State.UploadState;
import com.dravilix.topvideo.core.user.data.UploadBurstInfo;
import com.dravilix.topvideo.core.user.storage.UserStorageTables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 上传表-DAO
 */

public class UploadTaskDao implements IDatabaseDao {
	private final Logger logger = LoggerFactory.getLogger();
    /**
     * Holds the application context rather than the caller's, so the DAO does not keep a
     * short-lived component alive; deleteWhere hands it to UserTopicMsgController.
     */
    private Context context;
	/**
	 * Obtained from DBUtilFactory for UploadTaskDbHelper; all row reads and writes go through it,
	 * while the schema methods use the SQLiteDatabase argument instead.
	 */
	private DBUtil database;
	/**
	 * Table that the row methods query and change; createDao and upgradeDao ignore it and loop
	 * over every upload table name.
	 */
	protected String tableName;

	/**
	 * Leaves database, context and tableName null, so only createDao and upgradeDao, which use
	 * only the db argument, can run on such an instance.
	 */
	public UploadTaskDao() {

	}

	/**
	 * database is fetched before the context is reduced to its application context; both come from
	 * the same caller context.
	 */
	public UploadTaskDao(Context context, String tablename) {
		this.database = DBUtilFactory.getDBUtil(context, UploadTaskDbHelper.class);
		this.context = context.getApplicationContext();
		tableName = tablename;
	}

	/**
	 * @param db
	 * @param table
	 *            将要创建的表名
	 */
	private void createTable(SQLiteDatabase db, String table) {
		ArrayList<DataColumn> columnTemps = new ArrayList<DataColumn>();
		columnTemps.add(new DataColumn("task_id", DataType.TEXT, null, true)); // 任务ID
		columnTemps.add(new DataColumn("upload_title", DataType.TEXT, null, true)); // 视频标题
		columnTemps.add(new DataColumn("upload_msg", DataType.TEXT, null, true)); // 视频描述
		columnTemps.add(new DataColumn("upload_lnglat", DataType.TEXT, null, true)); // 视频经纬度
		columnTemps.add(new DataColumn("upload_provience", DataType.TEXT, null, true)); // 视频所属省
		columnTemps.add(new DataColumn("upload_city", DataType.TEXT, null, true)); // 视频所属城市
		columnTemps.add(new DataColumn("upload_prefectures", DataType.TEXT, null, true)); // 视频所属区县
		columnTemps.add(new DataColumn("upload_address", DataType.TEXT, null, true)); // 视频所在地址
		columnTemps.add(new DataColumn("rotation_Angle", DataType.INTEGER, null, true)); // 视频旋转角度
		columnTemps.add(new DataColumn("cover_time", DataType.TEXT, null, true)); // 视频截取图片的时段
		columnTemps.add(new DataColumn("frame_rate", DataType.INTEGER, null, true)); // 视频帧率
		columnTemps.add(new DataColumn("server_num", DataType.INTEGER, null, true)); // 服务器PG编号
		columnTemps.add(new DataColumn("upload_url", DataType.TEXT, null, true)); // 视频上传ＵＲＬ
		columnTemps.add(new DataColumn("file_path", DataType.TEXT, null, true)); // 上传文件路径
		columnTemps.add(new DataColumn("file_size", DataType.TEXT, null, true)); // 上传文件的大小
		columnTemps.add(new DataColumn("user_id", DataType.TEXT, null, true)); // 用户的uid
		columnTemps.add(new DataColumn("net_mode", DataType.TEXT, null, true)); // 上传时的网络状态
		columnTemps.add(new DataColumn("subject_id", DataType.INTEGER, 0, true)); // 当前选中话题ID
		columnTemps.add(new DataColumn("auto_destroy", DataType.INTEGER, 0, true)); // 当前视频是否点选过阅后即焚
		columnTemps.add(new DataColumn("anonymity", DataType.INTEGER, "anonymity", true)); // 当前视频是否点选过匿名
		columnTemps.add(new DataColumn("STATUS", DataType.INTEGER, "0", true)); // 上传任务状态
		// The helper groups are appended in the same order the upgrades add them, so a freshly
		// created table has the same columns as a fully upgraded one.
		addMediaColumns(columnTemps);
		addAfterExecuteColumns(columnTemps);
		addShootColumn(columnTemps); //是否本地拍摄
		addStreetColumn(columnTemps); //街拍或随手拍
		addServerEncodeColumn(columnTemps);  //服务器编码开关
		// TableUtils turns the column list into the create statement and runs it on the given db.
		TableUtils.createTable(db, table, columnTemps);
	}

	private void upgradeTable(SQLiteDatabase db, String tablename, int oldVersion, int newVersion) {
		// Collects the columns missing for oldVersion. The steps are cumulative, so a lower old
		// version queues every later group too.
		ArrayList<DataColumn> columnTemps = new ArrayList<DataColumn>();
		// Version 1 tables lack the topic, burn-after-reading, anonymity and status columns, so
		// these four are queued first.
		if (oldVersion <= 1) {
			columnTemps.add(new DataColumn("subject_id", DataType.INTEGER, 0, true)); // 当前选中话题ID
			columnTemps.add(new DataColumn("auto_destroy", DataType.INTEGER, 0, true)); // 当前视频是否点选过阅后即焚
			columnTemps.add(new DataColumn("anonymity", DataType.INTEGER, "anonymity", true)); // 当前视频是否点选过匿名
			columnTemps.add(new DataColumn("STATUS", DataType.INTEGER, "0", true)); // 上传任务状态
		}
        if (oldVersion < 2) {
            logger.debug("upgrade to 2.");
            addMediaColumns(columnTemps);
        }
        if (oldVersion < 3) {
            logger.debug("upgrade to 3.");
            addAfterExecuteColumns(columnTemps);
        }
        if(oldVersion < 4) {
            logger.debug("upgrade to 4.");
            addShootColumn(columnTemps);
        }
        // Any table older than 6 is handled here. The queued ALTERs run first, so that every
        // column rebuildTable copies exists in the old table, and then the table is rebuilt.
        // Example, oldVersion 3: only shoot is queued and added, then the rebuild runs. The street
        // and server_encode columns queued after this are never applied, because the createTable
        // inside the rebuild already includes them.
        if(oldVersion < 6) {
            logger.debug("upgrade to 5.");
            try {
                addColumns(db, tablename, columnTemps);
                rebuildTable(db, tablename);
            } catch (Exception e) {
                e.printStackTrace();
                TableUtils.dropTable(db, tablename);
                createDao(db);
                return;
            }
            addStreetColumn(columnTemps);
        }
        // Example, oldVersion 6: only server_encode is queued, and the addColumns call below
        // applies it.
        if(oldVersion < 7){
            addServerEncodeColumn(columnTemps);
        }
        // This runs the queued columns only when the version 4/5 branch did not run; the
        // rebuild in that branch already creates every current column.
        if (oldVersion >= 6) {
            addColumns(db, tablename, columnTemps);
        }
	}
	
	/**
	 * Adds each queued column with its own ALTER TABLE statement. NOT NULL and DEFAULT clauses are
	 * appended only when the DataColumn asks for them. An empty list does nothing.
	 */
	private void addColumns(SQLiteDatabase db, String tablename, ArrayList<DataColumn> columnTemps){
		if (columnTemps.isEmpty()) {
			return;
		}
		for (DataColumn dataColumn : columnTemps) {
			StringBuilder builder = new StringBuilder();
			builder.append("ALTER TABLE ");
			builder.append(tablename);
			builder.append(" add COLUMN ");
			builder.append(dataColumn.name).append(" ");
			builder.append(dataColumn.type);

			if (!dataColumn.allowNull) {
				builder.append(" NOT NULL");
			} 
			if (null != dataColumn.defaultValue) {
				builder.append(" DEFAULT ").append(String.valueOf(dataColumn.defaultValue));
			}
			// SQLite's ADD COLUMN takes one column per statement. If a column already exists,
			// execSQL throws and the remaining columns are not added; the caller decides what
			// happens next.
			db.execSQL(builder.toString());
		} // end for
	}

	/**
	 * Media and playback columns, added at version 2.
	 */
	private void addMediaColumns(ArrayList<DataColumn> columnTemps){
	    // video
        columnTemps.add(new DataColumn("video_id", DataType.TEXT, null, true));
        columnTemps.add(new DataColumn("media_id", DataType.TEXT, null, true));
        columnTemps.add(new DataColumn("url", DataType.TEXT, null, true));
        columnTemps.add(new DataColumn("progress", DataType.INTEGER, null, true));
        columnTemps.add(new DataColumn("time", DataType.TEXT, null, true));
        columnTemps.add(new DataColumn("read_count", DataType.INTEGER, null, true));
        columnTemps.add(new DataColumn("summary_img", DataType.TEXT, null, true));
        columnTemps.add(new DataColumn("destroy_time", DataType.TEXT, null, true));
        columnTemps.add(new DataColumn("subject_title", DataType.TEXT, null, true));
        columnTemps.add(new DataColumn("state", DataType.INTEGER, null, true));
        columnTemps.add(new DataColumn("img_path", DataType.TEXT, null, true));
        columnTemps.add(new DataColumn("length_time", DataType.INTEGER, null, true));
	}
	
    /**
     * Shared by every delete method. It finds the matching rows that have a topic, removes their
     * topic messages, and then deletes the rows themselves.
     */
    private boolean deleteWhere(String where, String[] args){
        // Only rows with a subject_id have topic messages to clear. The caller's condition is
        // ANDed in front, and its args still bind in order because the filter adds no
        // placeholders.
        String selFilter = "subject_id IS NOT NULL ";
        if(!TextUtils.isEmpty(where)){
            selFilter = where + " AND " + selFilter; 
        }
        
        // The rows are read before the delete, because afterwards their task and video IDs could
        // no longer be found.
        List<UploadBurstInfo> infos = getList(null, selFilter, args, null, null, null, null);
        if(null != infos && infos.size() > 0){
            for(UploadBurstInfo info : infos){
                UserTopicMsgController uth = new UserTopicMsgController(context);
                // The message is removed by task ID when there is one, otherwise by the row's
                // video ID.
                if(!StringUtils.isEmpty(info.taskId)){
                    uth.deleteVideoMsgByTaskId(info.taskId);
                } else{
                    uth.deleteVideoMsgByVd(Collections.singleton(info.vd));
                }
            }
        }
        
        // Deletes every row matching where, including rows with a null subject_id. A null where
        // deletes all rows. The result is true when at least one row was removed.
        return database.delete(tableName, where, args) > 0;
    }
	
	/**
	 * Rebuilds the table in place: rename it to a temp name, create the current schema under the
	 * old name, copy the old columns across, then drop the temp table.
	 */
	private void rebuildTable(SQLiteDatabase db, String tablename){
		// Example: a table named t is moved to t_temp.
		String tempTable = tablename.trim() + "_temp";
		String sql = "ALTER TABLE " + tablename + " RENAME TO " + tempTable;
		db.execSQL(sql);
		TableUtils.dropTable(db, tablename);
		//创建
		createTable(db, tablename);
		// Lists every column that exists before version 6. street and server_encode are left out
		// because the old table does not have them yet; copied rows get their defaults. Every name
		// here must exist in the old table, which is why upgradeTable runs addColumns first.
		StringBuffer columns = new StringBuffer();
		columns.append("task_id").append(",");
		columns.append("upload_title").append(",");
		columns.append("upload_msg").append(",");
		columns.append("upload_lnglat").append(",");
		columns.append("upload_provience").append(",");
		columns.append("upload_city").append(",");
		columns.append("upload_prefectures").append(",");
		columns.append("upload_address").append(",");
		columns.append("rotation_Angle").append(",");
		columns.append("cover_time").append(",");
		columns.append("frame_rate").append(",");
		columns.append("server_num").append(",");
		columns.append("upload_url").append(",");
		columns.append("file_path").append(",");
		columns.append("file_size").append(",");
		columns.append("user_id").append(",");
		columns.append("net_mode").append(",");
		columns.append("subject_id").append(",");
		columns.append("auto_destroy").append(",");
		columns.append("anonymity").append(",");
		columns.append("STATUS").append(",");
		columns.append("img_path").append(",");
		columns.append("video_id").append(",");
		columns.append("media_id").append(",");
		columns.append("url").append(",");
		columns.append("progress").append(",");
		columns.append("time").append(",");
		columns.append("read_count").append(",");
		columns.append("summary_img").append(",");
		columns.append("destroy_time").append(",");
		columns.append("subject_title").append(",");
		columns.append("state").append(",");
		columns.append("length_time").append(",");
		columns.append("after_excute_class").append(",");
		columns.append("after_excute_params").append(",");
		columns.append("shoot");
		// The same list is used on both sides of INSERT INTO ... SELECT, so values line up column
		// by column.
		String sql1 = "INSERT INTO "+tablename + " (" + columns + ") SELECT " + columns + " FROM "+tempTable;
		logger.debug(sql1);
		db.execSQL(sql1);
		// Dropped only after the copy succeeds. If an earlier statement throws, the temp table is
		// left for the caller's error path.
		TableUtils.dropTable(db, tempTable);
	}
	
	/**
	 * Columns that hold the class and JSON parameters of a post-upload action, added at version 3.
	 */
	private void addAfterExecuteColumns(ArrayList<DataColumn> columnTemps){
	    columnTemps.add(new DataColumn("after_excute_class", DataType.TEXT, null, true));
	    columnTemps.add(new DataColumn("after_excute_params", DataType.TEXT, null, true));
	}
	
	/**
	 * Added at version 4.
	 */
	private void addShootColumn(ArrayList<DataColumn> columnTemps){
	    columnTemps.add(new DataColumn("shoot", DataType.INTEGER, null, true));
	}
	
	// true only when the table holds at least one row
	private boolean tableExists(SQLiteDatabase db, String tablename){
        // count(*) always returns exactly one row, so the loop reads a single value.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT count(*) FROM ").append(tablename);
        
        Cursor cursor = null;
        try{
            cursor = db.rawQuery(sql.toString(), null);
            while(cursor.moveToNext()){
                int count = cursor.getInt(0);
                if(count > 0){
                    return true;
                }
            }
        } finally{
            if(null != cursor){
                cursor.close();
            }
        }
        
        return false;
    }

	/**
	 * Added in the version 6 step, but only through createTable; it is never ALTERed in.
	 */
	private void addStreetColumn(ArrayList<DataColumn> columnTemps){
	    columnTemps.add(new DataColumn("street", DataType.TEXT, null, true));
	}

	/**
	 * Added at version 7. getList reads this TEXT column with getInt.
	 */
	private void addServerEncodeColumn(ArrayList<DataColumn> columnTemps){
        columnTemps.add(new DataColumn("server_encode", DataType.TEXT, null, true));
    }
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public void createDao(SQLiteDatabase db) {
		logger.info("createDao");
		for (String table : UserStorageTables.UPLOAD_TABLE_NAMES) {
			createTable(db, table);
			logger.debug("create table, the table name is: " + table);
		}

	}

	/**
	 * String.valueOf on a null String yields "null", so a null task ID matches only rows whose
	 * task_id holds that text.
	 */
	public boolean delete(String taskId) {
		return deleteWhere("task_id=?", new String[] { String.valueOf(taskId) });
	}

	public boolean deleteAll() {
		return deleteWhere(null, null);
	}

	/**
	 * Compares with the playback state column, not STATUS.
	 */
	public boolean deleteByState(int state) {
		return deleteWhere("state=?", new String[] { String.valueOf(state) });
	}
	
	/**
	 * Counts rows whose state equals the draft value, which is written into the SQL as a literal
	 * number. The result stays 0 when the query fails or returns no row.
	 */
	public int getDraftSum() {
		int sum = 0;
		StringBuilder rawSql = new StringBuilder();
		rawSql.append("select count(*) from ").append(tableName).append(" where ");
		rawSql.append("state").append(" = ").append(UploadState.DRAFTS.getValue());

		try {
			Cursor cursor = database.rawQuery(rawSql.toString(), null);
			if (null != cursor && cursor.moveToFirst()) {
				sum = cursor.getInt(0);
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sum;
	}

	/**
	 * Matches on the video_id column.
	 */
	public boolean deleteByVd(String vd) {
		return deleteWhere("video_id=?", new String[] { String.valueOf(vd) });
	}

	/**
	 * Runs a query on tableName and maps each row to an UploadBurstInfo. Every caller here passes
	 * null columns, so all columns are present.
	 */
	public List<UploadBurstInfo> getList(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy,
			String limit) {
		List<UploadBurstInfo> list = new ArrayList<UploadBurstInfo>();
		Cursor c = null;
		try {
			c = database.query(tableName, columns, selection, selectionArgs, groupBy, having,orderBy, limit);
			// Column indexes are looked up once, before the loop. getColumnIndex returns -1 for a
			// column the cursor lacks.
			if (c != null && c.moveToFirst()) {
				int taskIdColumn = c.getColumnIndex("task_id");
				int uploadTitleColumn = c.getColumnIndex("upload_title");
				int uploadMsgColumn = c.getColumnIndex("upload_msg");
				int uploadLngLatColumn = c.getColumnIndex("upload_lnglat");
				int uploadProvienceColumn = c.getColumnIndex("upload_provience");
				int uploadCityColumn = c.getColumnIndex("upload_city");
				int uploadPrefectureColumn = c.getColumnIndex("upload_prefectures");
				int uploadAddressColumn = c.getColumnIndex("upload_address");
				int rotationAngleColumn = c.getColumnIndex("rotation_Angle");
				int coverTimeColumn = c.getColumnIndex("cover_time");
				int frameRateColumn = c.getColumnIndex("frame_rate");
				int serverNumColumn = c.getColumnIndex("server_num");
				int uploadUrlColumn = c.getColumnIndex("upload_url");
				int filePathColumn = c.getColumnIndex("file_path");
				int fileSizeColumn = c.getColumnIndex("file_size");
				int userIdColumn = c.getColumnIndex("user_id");
				int netModeColumn = c.getColumnIndex("net_mode");
				int subjectIdColumn = c.getColumnIndex("subject_id");
				int autoDestroyColumn = c.getColumnIndex("auto_destroy");
				int anonymityColumn = c.getColumnIndex("anonymity");
				int statusColumn = c.getColumnIndex("STATUS");
				
				int imgColumn = c.getColumnIndex("img_path");
				int vdColumn = c.getColumnIndex("video_id");
				int mdColumn = c.getColumnIndex("media_id");
				int urlColumn = c.getColumnIndex("url");
				int progressColumn = c.getColumnIndex("progress");
				int timeColumn = c.getColumnIndex("time");
				int read_countColumn = c.getColumnIndex("read_count");
				int summary_imgColumn = c.getColumnIndex("summary_img");
				int destroy_timeColumn = c.getColumnIndex("destroy_time");
				int subject_titleColumn = c.getColumnIndex("subject_title");
				int stateColumn = c.getColumnIndex("state");
				int lengthColumn = c.getColumnIndex("length_time");
				
				int excuteClassColumn = c.getColumnIndex("after_excute_class");
				int excuteParamsColumn = c.getColumnIndex("after_excute_params");
				int shootColumn = c.getColumnIndex("shoot");
				int streetColumn = c.getColumnIndex("street");
				int serverEncodeColumn = c.getColumnIndex("server_encode");
				// A do-while is used because moveToFirst has already placed the cursor on the
				// first row.
				do {
					UploadBurstInfo mInfo = new UploadBurstInfo();
					mInfo.taskId = c.getString(taskIdColumn);
					mInfo.title = c.getString(uploadTitleColumn);
					mInfo.msg = c.getString(uploadMsgColumn);
					mInfo.lnglat = c.getString(uploadLngLatColumn);
					mInfo.provience = c.getString(uploadProvienceColumn);
					mInfo.city = c.getString(uploadCityColumn);
					mInfo.prefecture = c.getString(uploadPrefectureColumn);
					mInfo.address = c.getString(uploadAddressColumn);
					mInfo.rotationAngle = c.getInt(rotationAngleColumn);
					mInfo.coverTime = c.getString(coverTimeColumn);
					mInfo.frameRate = c.getInt(frameRateColumn);
					mInfo.serverNum = c.getInt(serverNumColumn);
					mInfo.uploadUrl = c.getString(uploadUrlColumn);
					mInfo.filePath = c.getString(filePathColumn);
					// file_size is stored as text by save and parsed back into a long here.
					mInfo.fileSize = NumberUtils.parseLong(c.getString(fileSizeColumn));
					mInfo.userId = c.getString(userIdColumn);
					mInfo.netMode = c.getString(netModeColumn);
					mInfo.subject_id = c.getInt(subjectIdColumn);
					mInfo.autoDestroy = c.getInt(autoDestroyColumn);
					mInfo.anonymity = c.getInt(anonymityColumn);
					mInfo.status = c.getInt(statusColumn);

					mInfo.vd = c.getString(vdColumn);
					mInfo.md = c.getString(mdColumn);
					mInfo.url = c.getString(urlColumn);
					mInfo.progress = c.getLong(progressColumn);
					
					// time is stored as decimal text. When it is empty or unparsable, the field
					// keeps the default set by UploadBurstInfo's constructor.
					String time = c.getString(timeColumn);
                    if(!TextUtils.isEmpty(time)){
                        try {
                            mInfo.time = Long.parseLong(time);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
					
					mInfo.read_count = c.getInt(read_countColumn);
					mInfo.summary_img = c.getString(summary_imgColumn);
					String destroyTime = c.getString(destroy_timeColumn);
					if(!TextUtils.isEmpty(destroyTime)){
					    try {
					        mInfo.destroy_time = Long.parseLong(destroyTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
	                }
					mInfo.subject_title = c.getString(subject_titleColumn);
					mInfo.state = c.getInt(stateColumn);
					mInfo.img = c.getString(imgColumn);
					mInfo.length = c.getInt(lengthColumn);
					mInfo.uploadedExcuteClass = c.getString(excuteClassColumn);
					// after_excute_params holds the JSON that save wrote from excuteParams, read
					// back as a HashMap.
					mInfo.excuteParams = JacksonUtils.shareJacksonUtils().parseJson2Obj(c.getString(excuteParamsColumn), HashMap.class);
					mInfo.shoot = c.getInt(shootColumn);
					mInfo.street = c.getString(streetColumn);
					mInfo.serverEncode = c.getInt(serverEncodeColumn);
					
					list.add(mInfo);
				} while (c.moveToNext());
			}// end if
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * Returns all rows, newest time first.
	 */
	public List<UploadBurstInfo> queryAll() {
		return getList(null, null, null, null, null, "time desc", null);
	}

	/**
	 * Returns the first row with this task ID, or null when there is none.
	 */
	public UploadBurstInfo queryById(String taskId) {
		List<UploadBurstInfo> list = getList(null, "task_id=?", new String[] { taskId }, null, null, null, null);
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Returns an empty list, not null, when no row has this topic.
	 */
	public List<UploadBurstInfo> queryBySubjectId(int subjectId) {
		List<UploadBurstInfo> list = getList(null, "subject_id=?", new String[] { String.valueOf(subjectId) }, null, null, null,
				null);
		return list;
	}

	/**
	 * Returns the first row with this video ID, or null when there is none.
	 */
	public UploadBurstInfo queryByVd(String upload_vd) {
		List<UploadBurstInfo> list = getList(null, "video_id=?", new String[] { upload_vd }, null, null, null, null);
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Drafts only, meaning state equal to the draft value, newest first.
	 */
	public List<UploadBurstInfo> queryDrafts() {
		return getList(null, "state=?", new String[] { String.valueOf(UploadState.DRAFTS.getValue()) }, null, null,
				"time desc", null);
	}

	/**
	 * Rows whose state is above the draft value, newest first.
	 */
	public List<UploadBurstInfo> queryUploadList() {
		return getList(null, "state>?", new String[] { String.valueOf(UploadState.DRAFTS.getValue()) }, null, null,
				"time desc", null);
	}

	/**
	 * Inserts one row with every column and returns the value from database.insert. A null info
	 * returns -1 without touching the table.
	 */
	public long save(UploadBurstInfo info) {
		long row = -1;
		if (info == null) {
			return row;
		}
		ContentValues values = new ContentValues();
		values.put("task_id", info.taskId);
		values.put("upload_title", info.title);
		values.put("upload_msg", info.msg);
		values.put("upload_lnglat", info.lnglat);
		values.put("upload_provience", info.provience);
		values.put("upload_city", info.city);
		values.put("upload_prefectures", info.prefecture);
		values.put("upload_address", info.address);
		values.put("rotation_Angle", info.rotationAngle);
		values.put("cover_time", info.coverTime);
		values.put("frame_rate", info.frameRate);
		values.put("server_num", info.serverNum);
		values.put("upload_url", info.uploadUrl);
		values.put("file_path", info.filePath);
		// file_size, time and destroy_time are written as decimal strings, which getList parses
		// back.
		values.put("file_size", String.valueOf(info.fileSize));
		values.put("user_id", info.userId);
		values.put("net_mode", info.netMode);
		values.put("subject_id", info.subject_id);
		values.put("auto_destroy", info.autoDestroy);
		values.put("anonymity", info.anonymity);
		values.put("STATUS", info.status);
		values.put("img_path", info.img);
		values.put("video_id", info.vd);
		values.put("media_id", info.md);
		values.put("url", info.url);
		values.put("progress", info.progress);
		values.put("time", String.valueOf(info.time));
		values.put("read_count", info.read_count);
		values.put("summary_img", info.summary_img);
		values.put("destroy_time", String.valueOf(info.destroy_time));
		values.put("subject_title", info.subject_title);
		values.put("state", info.state);
		values.put("length_time", info.length);
		values.put("after_excute_class", info.uploadedExcuteClass);
		values.put("after_excute_params", JacksonUtils.shareJacksonUtils().parseObj2Json(info.excuteParams));
		values.put("shoot", info.shoot);
		values.put("street", info.street);
		values.put("server_encode", info.serverEncode);
		row = database.insert(tableName, null, values);
		return row;
	}

	/**
	 * Each row is saved through save(info), whose -1 result is ignored, so true only means no
	 * exception was thrown. endTransaction is always called once the transaction has begun.
	 */
	public boolean save(List<UploadBurstInfo> list) {
		boolean result = false;
		if (list == null || list.size() < 1) {
			return result;
		}
		try {
			database.beginTransaction();
			try {
				for (UploadBurstInfo mInfo : list) {
					save(mInfo);
				}
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Rewrites an existing row and returns true only when at least one row changed. It returns
	 * false when info is null or no row matches.
	 */
	public boolean update(UploadBurstInfo info) {
		boolean result = false;
		if (info == null) {
			return result;
		}
		ContentValues values = new ContentValues();
		// 优先taskID, 然后是视频ID
		UploadBurstInfo temp = null;
		// Records which key found the row, so the UPDATE uses the same key.
		boolean byVd = false;
		if (!TextUtils.isEmpty(info.taskId)) {
			temp = queryById(info.taskId);
		}

		// Falls back to the video ID when the task ID is empty or finds no row.
		if (null == temp) { // taskID为空或找不到这条记录时, 按upload_vd查
			temp = queryByVd(info.vd);
			byVd = true;
		}

		if (null != temp) {
			// upload_url, img_path and length_time are written only when non-empty or positive, so
			// the stored values survive a partial info. Every other column below is overwritten,
			// even with null or 0.
			if(!TextUtils.isEmpty(info.uploadUrl)){
				values.put("upload_url", info.uploadUrl);
			}
			//一般不会更新为空
			if(!TextUtils.isEmpty(info.img)){
				values.put("img_path", info.img);
			}
			if(info.length>0){
				values.put("length_time", info.length);
			}
			
			values.put("upload_title", info.title); //允许修改
			values.put("upload_msg", info.msg);
			values.put("upload_lnglat", info.lnglat);
			values.put("upload_provience", info.provience);
			values.put("upload_city", info.city);
			values.put("upload_prefectures", info.prefecture);
			values.put("upload_address", info.address);
			values.put("rotation_Angle", info.rotationAngle);
			values.put("cover_time", info.coverTime);
			values.put("frame_rate", info.frameRate);
			values.put("server_num", info.serverNum);
			values.put("file_path", info.filePath);
			values.put("file_size", String.valueOf(info.fileSize));
			values.put("user_id", info.userId);
			values.put("net_mode", info.netMode);
			values.put("subject_id", info.subject_id);
			values.put("auto_destroy", info.autoDestroy);
			values.put("anonymity", info.anonymity);
			values.put("STATUS", info.status);
			// video_id is always overwritten, so a row found by task ID takes on info.vd as its
			// video ID.
			values.put("video_id", info.vd);
			values.put("media_id", info.md);
			values.put("url", info.url);
			values.put("progress", info.progress);
			values.put("time", String.valueOf(info.time));
			values.put("read_count", info.read_count);
			values.put("summary_img", info.summary_img);
			values.put("destroy_time", String.valueOf(info.destroy_time));
			values.put("subject_title", info.subject_title);
			values.put("state", info.state);
			values.put("after_excute_class", info.uploadedExcuteClass);
			values.put("after_excute_params", JacksonUtils.shareJacksonUtils().parseObj2Json(info.excuteParams));
			values.put("shoot", info.shoot);
			values.put("street", info.street);
			values.put("server_encode", info.serverEncode);
			// Example: for a row found by video ID "v1", the update runs with video_id=? and the
			// argument "v1".
			result = database.update(tableName, values, byVd ? "video_id=?" : "task_id=?",
					new String[] { byVd ? info.vd : info.taskId }) > 0;
		}

		return result;
	}

	@Override
	public void upgradeDao(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An exception is printed and passed on, so the open fails, the helper rolls the whole
		// upgrade back and keeps the old version, and the next open runs the upgrade again.
		logger.info("upgradeDao, oldVersion = " + oldVersion + ", newVersion = " + newVersion);
		try{
		    for(String table : UserStorageTables.UPLOAD_TABLE_NAMES){
		        // Empty tables go through the else branch and are recreated with the current
		        // schema, so only tables that hold rows are migrated column by column. An
		        // exception from any table stops the loop and fails the whole upgrade.
		        if(tableExists(db, table)){
		            logger.info("onUpgrade 表已经存在，升级表 :" + table + ", oldVersion: " + oldVersion + ", newVersion:　" + newVersion);
		            upgradeTable(db, table, oldVersion, newVersion);
		        } else{
		            logger.info("onUpgrade 创建表 :" + table);
                    // The table is dropped before being created, so an empty table with an older
                    // schema is replaced by the current one.
                    TableUtils.dropTable(db, table);
                    createTable(db, table);
		        }
		        
		    }
		} catch (Exception e){
		    e.printStackTrace();
		    throw e;
		}
	}
}
