/*
 * Names the database, provider authority, table, columns and content URI shared by
 * DelayShareProvider and its callers; DB_VERSION drives the helper's upgrade that adds the md
 * column.
 */
package com.dravilix.topvideo.core.share.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class DelayShareContract {
	public static final int DB_VERSION = 2;
	public static final String DB_NAME = "delay_share.db";
	
	public static final String AUTHORITY = "com.dravilix.topvideo.core.share.provider.DelayShareProvider";
	
	public static class DelayShareColumns implements BaseColumns {
		public static final String TABLE_NAME = "TABLE_DELAY_SHARE";
		public static final String ID = "c_id";
		public static final String PLATFORMS = "c_platforms";
		public static final String READY = "c_ready";
		public static final String TITLE = "c_title";
		public static final String IMG = "c_img";
		public static final String URL = "c_url";
		public static final String MD = "c_md";
		
		/**
		 * READY is an INTEGER defaulting to 0, and PLATFORMS is TEXT, so platform codes are stored
		 * as a string; every other column defaults to NULL.
		 */
		public final static String CREATE_TABLE_SQL = 
				"CREATE TABLE  IF NOT EXISTS  " + TABLE_NAME + " (" +
				BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				ID + " TEXT DEFAULT NULL," +
				PLATFORMS + " TEXT DEFAULT NULL," +
				READY + " INTEGER DEFAULT 0," +
				TITLE + " TEXT DEFAULT NULL," +
				IMG + " TEXT DEFAULT NULL," +
				MD + " TEXT DEFAULT NULL," +
				URL + " TEXT DEFAULT NULL)";
		
		/**
		 * Builds content scheme, this authority, then delay_share/task, the only path
		 * DelayShareProvider's UriMatcher accepts.
		 */
		@SuppressWarnings("resource")
		public static final Uri CONTENT_URI = new Uri.Builder()
		.authority(AUTHORITY).scheme(ContentResolver.SCHEME_CONTENT)
		.appendPath("delay_share")
		.appendPath("task")
		.build();
		
	}
}
