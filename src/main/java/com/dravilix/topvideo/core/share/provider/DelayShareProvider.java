/*
 * Serves the delay-share table through a ContentProvider backed by a private SQLiteOpenHelper,
 * accepting only the delay_share/task path and throwing IllegalArgumentException for any other
 * URI. query restricts columns through the projection map, insert returns the content URI with the
 * new rowid appended, and delete and update pass the selection straight to SQLite. Only update
 * notifies observers. The helper creates the table from the contract's SQL and upgrades version 1
 * databases by adding the md column.
 */
package com.dravilix.topvideo.core.share.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.db.TableUtils;

import java.util.HashMap;
import java.util.Map;

public class DelayShareProvider extends ContentProvider {
	public final static String TAG = "DelayShareProvider";
	private static final UriMatcher URI_MATCHER;
	private DelayShareSQLiteHelper dbHelper;
	
	private static final int MATCH_TASK = 1;
    
    /**
     * Maps each public column to itself; SQLiteQueryBuilder refuses a requested column absent from
     * this map, and a null projection selects every value here.
     */
    public static final Map<String, String> PROJECTION_MAP;
    
    static {
    	URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    	URI_MATCHER.addURI(DelayShareContract.AUTHORITY, "delay_share/task", MATCH_TASK);
    	
    	PROJECTION_MAP = new HashMap<String, String>();
    	PROJECTION_MAP.put(BaseColumns._ID, BaseColumns._ID);
    	PROJECTION_MAP.put(DelayShareContract.DelayShareColumns.ID, 
    			DelayShareContract.DelayShareColumns.ID);
    	PROJECTION_MAP.put(DelayShareContract.DelayShareColumns.TITLE, 
    			DelayShareContract.DelayShareColumns.TITLE);
    	PROJECTION_MAP.put(DelayShareContract.DelayShareColumns.IMG, 
    			DelayShareContract.DelayShareColumns.IMG);
    	PROJECTION_MAP.put(DelayShareContract.DelayShareColumns.URL, 
    			DelayShareContract.DelayShareColumns.URL);
    	PROJECTION_MAP.put(DelayShareContract.DelayShareColumns.READY, 
    			DelayShareContract.DelayShareColumns.READY);
    	PROJECTION_MAP.put(DelayShareContract.DelayShareColumns.PLATFORMS, 
    			DelayShareContract.DelayShareColumns.PLATFORMS);
    	PROJECTION_MAP.put(DelayShareContract.DelayShareColumns.MD, 
    			DelayShareContract.DelayShareColumns.MD);
    }
    
	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file opens lazily on the first getReadableDatabase
		// or getWritableDatabase call.
		dbHelper = new DelayShareSQLiteHelper(getContext());
		return true;
	}

	@Override
	public @Nullable Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Log.d(TAG, "query:"+uri.toString()+"   "+uri.getPathSegments());
		
		switch (URI_MATCHER.match(uri)) {
        case MATCH_TASK:
            qb.setTables(DelayShareContract.DelayShareColumns.TABLE_NAME);
            qb.setProjectionMap(PROJECTION_MAP);
            break;
        default:
            throw new IllegalArgumentException("Unknow URI: " + uri);
		}
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, null);
		
		return cursor;
	}

	@Override
	public @Nullable String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public @Nullable Uri insert(Uri uri, ContentValues values) {
		Log.d(TAG, "insert uri="+uri+",values="+values.toString());
		switch (URI_MATCHER.match(uri)) {
		case MATCH_TASK: {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			long id = db.insert(DelayShareContract.DelayShareColumns.TABLE_NAME, null, values);
			// SQLiteDatabase.insert returns -1 on failure, so that case falls through to return
			// null and callers must check for it.
			if(id > 0){
				// Example: rowid 5 gives CONTENT_URI with /5 appended.
				Uri tasUri = ContentUris.withAppendedId(
						DelayShareContract.DelayShareColumns.CONTENT_URI, id);
				return tasUri;
			}
		}
			break;
		default:
			throw new IllegalArgumentException("Unknow URI: " + uri);
		}
		
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		Log.d(TAG, "delete:"+uri.toString()+"   "+uri.getPathSegments());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (URI_MATCHER.match(uri)) {
		case MATCH_TASK:{
			// A null selection deletes every row; the removed-row count is returned and no change
			// notification is sent.
			int rows = db.delete(DelayShareContract.DelayShareColumns.TABLE_NAME, selection, selectionArgs);
			return rows;
			}
		default:
            throw new IllegalArgumentException("Unknow URI: " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Log.d(TAG, "update:"+uri.toString()+"   "+uri.getPathSegments());
		switch (URI_MATCHER.match(uri)) {
		case MATCH_TASK: {
			int count = db.update(DelayShareContract.DelayShareColumns.TABLE_NAME, 
					values, selection, selectionArgs);
			// Observers are told only when at least one row changed; getContext can be null before
			// the provider is attached.
			if(count > 0 && getContext() != null){
				getContext().getContentResolver().notifyChange(uri, null);
			}
			
			return count;
		}
		
		default:
            throw new IllegalArgumentException("Unknow URI: " + uri);
		}
		
		
	}
	
	/**
	 * Bound to DB_NAME and DB_VERSION; the stored schema version decides whether onCreate or
	 * onUpgrade runs on first open.
	 */
	private class DelayShareSQLiteHelper extends SQLiteOpenHelper {
		public DelayShareSQLiteHelper(Context context) {
		    super(context, DelayShareContract.DB_NAME, null, DelayShareContract.DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Fresh installs get the current schema with md already present, so onUpgrade never
			// runs for them.
			db.execSQL(DelayShareContract.DelayShareColumns.CREATE_TABLE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "onUpgrade oldVersion="+oldVersion+" newVersion="+newVersion);
			// Any database at version 1 or lower gains md; a later version bump needs its own
			// branch, keeping this one so multi-step upgrades still apply it.
			if(oldVersion <= 1){
				// version 2 added the md column
				TableUtils.addColumn(db, DelayShareContract.DelayShareColumns.TABLE_NAME, 
						DelayShareContract.DelayShareColumns.MD, 
						null);
			}
		}
	}
}
