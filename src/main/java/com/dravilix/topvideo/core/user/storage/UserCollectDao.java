/*
 * Stores the user's collected videos in one SQLite table, one row per CollectionModel, looked up
 * by the video's md. createDao and upgradeDao build the table and an index on md through
 * TableUtils. The other methods go through the DBUtil fetched for the user database in the Context
 * constructor. saveCollection inserts or updates by md. Reads go through queryCollections, which
 * turns each cursor row into a model, and deletes go through deleteWhere, which reports whether
 * any row was removed.
 */
package com.dravilix.topvideo.core.user.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravilix.base.utils.db.DataColumn;
import com.dravilix.base.utils.db.DBUtil;
import com.dravilix.base.utils.db.DBUtilFactory;
import com.dravilix.base.utils.db.TableUtils;
import com.dravilix.base.utils.db.IDatabaseDao;
import com.dravilix.topvideo.core.user.model.CollectionModel;

import java.util.ArrayList;
import java.util.List;

public class UserCollectDao implements IDatabaseDao {

    private static final String TABLE_NAME = "TABLE_USER_COLLECT";
    
    /**
     * Null after the no-argument constructor; only createDao and upgradeDao, which receive their
     * own database, work without it.
     */
    private DBUtil database = null;
    /**
     * The column mapping in saveCollection and queryCollections must stay in step with these
     * names.
     */
    public static final String	COLUMN_COLLECT_ID		= "collect_id";		// 收藏列表记录的id
	public static final String	COLUMN_MD				= "md";				// video id
	public static final String	COLUMN_TITLE			= "title";			// title
	public static final String	COLUMN_PUBTIME			= "pubtime";		// 发表时间
	public static final String	COLUMN_PIC				= "pic";			// 图片
	public static final String	COLUMN_DURATION			= "duration";		// 时长
	public static final String	COLUMN_URL				= "url";			// 链接
	public static final String	COLUMN_LY				= "ly";				// 来源
	public static final String	COLUMN_CQ				= "cq";				// 评论数
	public static final String	COLUMN_PLAYTIMES		= "playtimes";		// 播放次数
	public static final String	COLUMN_VL				= "vl";				// 播放数据
	public static final String	COLUMN_TIME				= "time";			// 收藏时间
	public static final String	COLUMN_USER_ID			= "user_id";		// user id
	public static final String	COLUMN_NICK				= "nick";			// user nickname
    
    /**
     * Index on md, the column that every lookup, update and delete here filters on.
     */
    private static final String INDEX_NAME = "I_USER_COLLECT";
    public UserCollectDao() {
    }
    
    public UserCollectDao(Context context) {
		super();
		// Fetches the DBUtil bound to UserDatabaseFactory for this context.
		database = DBUtilFactory.getDBUtil(context, UserDatabaseFactory.class);
	}

	@Override
    public void createDao(SQLiteDatabase database) {

    	// Fourteen columns, one for each CollectionModel field; md is the only column given an
    	// index below.
    	ArrayList<DataColumn> list = new ArrayList<DataColumn>();
    	list.add(new DataColumn(COLUMN_COLLECT_ID, DataColumn.DataType.TEXT, null, true));
    	list.add(new DataColumn(COLUMN_MD, DataColumn.DataType.TEXT, null, false));
    	list.add(new DataColumn(COLUMN_TITLE, DataColumn.DataType.TEXT, null, true));
    	list.add(new DataColumn(COLUMN_PUBTIME, DataColumn.DataType.INTEGER, null, true));
    	list.add(new DataColumn(COLUMN_PIC, DataColumn.DataType.TEXT, null, false));
    	list.add(new DataColumn(COLUMN_DURATION, DataColumn.DataType.INTEGER, null, false));
    	list.add(new DataColumn(COLUMN_URL, DataColumn.DataType.TEXT, null, true));
    	list.add(new DataColumn(COLUMN_LY, DataColumn.DataType.TEXT, null, true));
    	list.add(new DataColumn(COLUMN_CQ, DataColumn.DataType.INTEGER, null, true));
    	list.add(new DataColumn(COLUMN_PLAYTIMES, DataColumn.DataType.INTEGER, null, true));
    	list.add(new DataColumn(COLUMN_VL, DataColumn.DataType.TEXT, null, true));
    	list.add(new DataColumn(COLUMN_TIME, DataColumn.DataType.INTEGER, null, true));
    	list.add(new DataColumn(COLUMN_USER_ID, DataColumn.DataType.TEXT, null, true));
    	list.add(new DataColumn(COLUMN_NICK, DataColumn.DataType.TEXT, null, true));
    	
    	
    	TableUtils.createTable(database, TABLE_NAME, list);
        String[] dadaColumn = { COLUMN_MD };
        TableUtils.createIndex(database, INDEX_NAME, TABLE_NAME, dadaColumn);
    }
	
    @Override
    public void upgradeDao(SQLiteDatabase database, int oldVersion, int newVersion) {
    	
    	// Any version change drops and recreates the table, so every stored collection is lost on
    	// upgrade, whatever oldVersion and newVersion are.
    	TableUtils.dropTable(database, TABLE_NAME);
        createDao(database);
    }
    
	/**
	 * Upserts by md: a null model or an empty md is refused with false, and otherwise an existing
	 * row for that md decides between insert and update. Returns false when the insert yields no
	 * positive row id or the update touches no row.
	 */
	public boolean saveCollection(CollectionModel collpn){
		boolean ret = true;
		if (collpn == null || TextUtils.isEmpty(collpn.md)) {
			return false;
		}
		
		// A separate read before the write, so the existence check and the insert or update are
		// not one atomic step.
		CollectionModel model = getCollectionByMd(collpn.md);
		ContentValues values = new ContentValues();
		values.put(COLUMN_COLLECT_ID, collpn._id);
		values.put(COLUMN_TITLE, collpn.title);
		values.put(COLUMN_PUBTIME, collpn.pubtime);
		values.put(COLUMN_PIC, collpn.pic);
		values.put(COLUMN_DURATION, collpn.duration);
		values.put(COLUMN_URL, collpn.url);
		values.put(COLUMN_LY, collpn.ly);
		values.put(COLUMN_CQ, collpn.cq);
		values.put(COLUMN_PLAYTIMES, collpn.playtimes);
		values.put(COLUMN_VL, collpn.vl);
		values.put(COLUMN_TIME, collpn.time);
		values.put(COLUMN_NICK, collpn.nick);
		
        if (model == null) {//insert
    		// md and user_id are set only on insert; an update keeps the row's md and user_id and
    		// overwrites the other twelve columns.
    		values.put(COLUMN_MD, collpn.md);
    		values.put(COLUMN_USER_ID, collpn.user_id);
    		long id = database.insert(TABLE_NAME, null, values);
    		if(id <= 0)	{
    			ret = false;
    		}
		}else{//update
			// Updates every row whose md matches, so any duplicate rows all receive the new
			// values.
			int cnt = database.update(TABLE_NAME, values, COLUMN_MD + "=?", 
					new String[]{collpn.md});
			if (cnt <= 0) {
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * Returns null for an empty md or no match; with several matching rows it returns the first
	 * one the query yields, since no order is given.
	 */
	public CollectionModel getCollectionByMd(String md){
		if (TextUtils.isEmpty(md)) {
			return null;
		}
		List<CollectionModel> list = queryCollections(null, COLUMN_MD + "=?", new String[]{md}, null, null, null, null);
		if (list != null && !list.isEmpty()) {//存在
			return list.get(0);
		}
		return null;	
	}
	
	/**
	 * Counts all rows with a raw count(*) query; an exception, or a cursor with no first row,
	 * leaves the result at 0.
	 */
	public int getSum(){
		int ret = 0;
		try{
			Cursor c = database.rawQuery("select count(*) from " + TABLE_NAME, null);        
			if(c != null && c.moveToFirst()){
				ret = c.getInt(0);
				c.close();
			}
		}catch(Exception exp){
			exp.printStackTrace();
		} 
		return ret;
	}
	
	public List<CollectionModel> getAll(){
		// Whole table, largest time first; an empty table or a failed query gives an empty list,
		// never null.
		return queryCollections(null, null, null, null, null, COLUMN_TIME + " desc", null);
	}
	
	public boolean delAll(){
		// Returns false when nothing was deleted, so an already empty table reports false.
		return deleteWhere(null, null);
	}
	
	/**
	 * Deletes every row with this md; returns false for an empty md or when no row matched.
	 */
	public boolean delCollection(String md){
		if (TextUtils.isEmpty(md)) {
			return false;
		}
		return deleteWhere(COLUMN_MD + "=?", new String[]{md});
	}
	
	/**
	 * Deletes all rows whose md is in the list in one statement; returns false for a null or empty
	 * list or when no row matched.
	 */
	public boolean delCollectByMd(ArrayList<String> list){
		boolean ret = false;
		if (list == null || list.isEmpty()) {
			return ret;
		}
		String[] strArg = list.toArray(new String[list.size()]);
		// One placeholder per value, so the md values are bound as arguments and never spliced
		// into the SQL; for [a, b, c] the clause becomes md IN(?,?,?) with the args {a, b, c}.
		StringBuffer selection = new StringBuffer();
		for(int i = 0; i < strArg.length; i++){
			selection.append("?");
			if (i < strArg.length - 1) {
				selection.append(",");
			}
		}
		ret = deleteWhere(COLUMN_MD + " IN("+ selection +")", strArg);
		return ret;
	}
	
	/**
	 * Shared delete path: a null clause removes every row, otherwise only matching rows go.
	 * Returns true only when the delete reports at least one row removed.
	 */
	private boolean deleteWhere(String whereClause, String[] whereArgs){
		boolean ret = true;
		if(whereClause == null){
			if (database.delete(TABLE_NAME, null, null)<= 0) {
				ret = false;
			}
		}else{
			if (database.delete(TABLE_NAME, whereClause, whereArgs) <= 0) {
				ret = false;
			}
		}
		return ret;
	}

	
	/**
	 * Runs one query with SQLiteDatabase-style arguments and maps each row to a CollectionModel.
	 * It always returns a list: empty when the cursor is null or has no rows, and holding the rows
	 * read so far if an exception stops the loop, since the exception is only printed.
	 */
	private List<CollectionModel> queryCollections(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit){
		List <CollectionModel> collections = new ArrayList <CollectionModel>();
		Cursor cursor = null;
		try {
			cursor = database.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
			boolean ret = false;
			if (cursor != null) {
				ret = cursor.moveToFirst();
			}
			
			if (ret) {
				// Indexes are resolved once before the loop. Every caller passes null columns, so
				// all fourteen columns are present in the result.
				int _idIndex = cursor.getColumnIndex(COLUMN_COLLECT_ID);
				int mdIndex = cursor.getColumnIndex(COLUMN_MD);
				int titleIndex = cursor.getColumnIndex(COLUMN_TITLE);
				int pubTimeIndex = cursor.getColumnIndex(COLUMN_PUBTIME);
				int picIndex = cursor.getColumnIndex(COLUMN_PIC);
				int durationIndex = cursor.getColumnIndex(COLUMN_DURATION);
				int urlIndex = cursor.getColumnIndex(COLUMN_URL);
				int lyIndex = cursor.getColumnIndex(COLUMN_LY);
				int cqIndex = cursor.getColumnIndex(COLUMN_CQ);
				int playTimesIndex = cursor.getColumnIndex(COLUMN_PLAYTIMES);
				int vlIndex = cursor.getColumnIndex(COLUMN_VL);
				int timeIndex = cursor.getColumnIndex(COLUMN_TIME);
				int userIDIndex = cursor.getColumnIndex(COLUMN_USER_ID);
				int nickIndex = cursor.getColumnIndex(COLUMN_NICK);
				
				// do-while reads the first row without another move, because moveToFirst already
				// placed the cursor on it.
				do {
					CollectionModel collpn = new CollectionModel();
					collpn._id = cursor.getString(_idIndex);
					collpn.md = cursor.getString(mdIndex);
					collpn.title = cursor.getString(titleIndex);
					collpn.pubtime = cursor.getLong(pubTimeIndex);
					collpn.pic = cursor.getString(picIndex);
					collpn.duration = cursor.getInt(durationIndex);
					collpn.url = cursor.getString(urlIndex);
					collpn.ly = cursor.getString(lyIndex);
					collpn.cq = cursor.getInt(cqIndex);
					collpn.playtimes = cursor.getInt(playTimesIndex);
					collpn.vl = cursor.getString(vlIndex);
					collpn.time = cursor.getLong(timeIndex);
					collpn.user_id = cursor.getString(userIDIndex);
					collpn.nick = cursor.getString(nickIndex);
					collections.add(collpn);
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The cursor is closed above on every path.
		return collections;
	
	}
}
