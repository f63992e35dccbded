/*
 * Holds the schema and content URIs for the local topic_msgs SQLite table that TopicMsgProvider
 * serves. Column-name constants are shared by the CREATE statement, the provider's projection map
 * and TopicMessage.cursor2TopicMessage, so renaming a column here changes all three at once.
 */
package com.dravilix.topvideo.core.topic.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class TopicDbContract {

    public static final String DB_NAME = "topic.db";
    /**
     * Bumping this number runs TopicMsgProvider's onUpgrade. That method only adds rotation_angle
     * for databases older than 2, so a new version needs its own oldVersion branch there.
     */
    public static final int DB_VERSION = 2;
    /**
     * Both the URIs below and the provider's UriMatcher patterns are built from this string. A
     * change here changes which URIs the provider accepts.
     */
    public static final String AUTHORITY = "com.dravilix.topvideo.core.topic.db.TopicMsgProvider";
    
    public static class MsgColumns implements BaseColumns {
        public static final String TABLE_NAME = "topic_msgs";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        /**
         * This URI has no numeric segment, so it does not match the provider's
         * "topic_msgs/subject_id/#" pattern as it stands. A subject id must be appended first,
         * e.g. .../topic_msgs/subject_id/7.
         */
        public static final Uri SUBJECT_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME+"/subject_id");
        /**
         * The provider's query falls back to this newest-first order whenever the caller passes a
         * null or empty sortOrder.
         */
        public static final String SORT_CREATE_TIME_DESC = MsgColumns.COLUMN_CREATE_TIME + " DESC";
        
        public static final String COLUMN_LNGLAT = "lnglat";
        public static final String COLUMN_ADDRESS = "address";
        public static final String COLUMN_PROVINCE = "province";
        public static final String COLUMN_CITY = "city";
        public static final String COLUMN_PREFECTURE = "prefecture";
        public static final String COLUMN_IMG = "img";
        public static final String COLUMN_URL = "url";
        public static final String COLUMN_PATH = "path";
        public static final String COLUMN_VD = "vd";
        public static final String COLUMN_MD = "md";
        public static final String COLUMN_LENGTH = "length";
        public static final String COLUMN_READY = "ready";
        public static final String COLUMN_AVATOR = "avator";
        public static final String COLUMN_NICK = "nick";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_ANONYMITY = "anonymity";
        public static final String COLUMN_DESTROY_TIME = "destroy_time";
        public static final String COLUMN_CREATE_TIME = "create_time";
        public static final String COLUMN_MSG = "msg";
        public static final String COLUMN_SUBJECT_ID = "subject_id";
        public static final String COLUMN_TASK_ID = "task_id";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_MSG_ID = "msg_id";
        public static final String COLUMN_ROTATION_ANGLE = "rotation_angle";

        /**
         * IF NOT EXISTS makes this harmless on an existing table. It only runs on a fresh
         * database, which therefore gets rotation_angle here rather than through onUpgrade's
         * ALTER, so both definitions must keep the same default of 0.
         */
        public static final String TABLE_CREATE_SQL = "CREATE TABLE  IF NOT EXISTS  "
                + TABLE_NAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_ANONYMITY + " INTEGER DEFAULT 0,"
                + COLUMN_DESTROY_TIME + " INTEGER DEFAULT 0,"
                + COLUMN_CREATE_TIME + " INTEGER DEFAULT 0,"
                + COLUMN_SUBJECT_ID + " INTEGER DEFAULT 0,"
                + COLUMN_STATUS + " INTEGER DEFAULT 0,"
                + COLUMN_MSG_ID + " INTEGER DEFAULT 0,"
                + COLUMN_MSG + " TEXT DEFAULT NULL,"
                + COLUMN_LNGLAT + " TEXT DEFAULT NULL,"
                + COLUMN_ADDRESS + " TEXT DEFAULT NULL,"
                + COLUMN_PROVINCE + " TEXT DEFAULT NULL,"
                + COLUMN_CITY + " TEXT DEFAULT NULL,"
                + COLUMN_PREFECTURE + " TEXT DEFAULT NULL,"
                + COLUMN_IMG + " TEXT DEFAULT NULL,"
                + COLUMN_URL + " TEXT DEFAULT NULL,"
                + COLUMN_PATH +  " TEXT DEFAULT NULL,"
                + COLUMN_VD + " TEXT DEFAULT NULL,"
                + COLUMN_MD + " TEXT DEFAULT NULL,"
                + COLUMN_LENGTH + " TEXT DEFAULT NULL,"
                + COLUMN_READY + " TEXT DEFAULT NULL,"
                + COLUMN_AVATOR + " TEXT DEFAULT NULL,"
                + COLUMN_NICK + " TEXT DEFAULT NULL,"
                + COLUMN_TYPE + " TEXT DEFAULT NULL,"
                + COLUMN_ROTATION_ANGLE + " INTEGER DEFAULT 0,"
                + COLUMN_TASK_ID + " TEXT DEFAULT NULL" + ")";
    }
}
