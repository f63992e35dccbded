/*
 * Defines the names, schema and content URIs for the login data store: one SQLite database that
 * holds user profiles, login sessions and third-party OAuth records. LoginProvider reads these
 * constants to create and upgrade the tables, to map incoming URIs to tables, and to build the
 * URIs it returns after inserts. A name changed here therefore changes both the stored schema and
 * the public URI paths.
 */
package com.dravilix.topvideo.core.login.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class LoginDbContract {

    /**
     * Host part of every CONTENT_URI below. LoginProvider registers its three paths under this
     * same value, so the two must stay equal for URIs to match.
     */
    public static final String AUTHORITY = "com.dravilix.topvideo.core.login.provider.LoginProvider";
    public static final String DATABASE_NAME = "login_data.db";
    /**
     * When this is higher than the version stored in an existing database file, LoginProvider's
     * helper runs onUpgrade with the old number. Each upgrade step there is keyed on oldVersion,
     * so a new schema change needs both a bump here and a matching step.
     */
    public static final int DATABASE_VERSION = 6;

    /**
     * Column names for the user profile table. _ID comes from BaseColumns and is the autoincrement
     * row key.
     */
    public static class UserInfoColumns implements BaseColumns {
        public static final String TABLE_NAME = "topv_user_info";

        public static final String COLUMN_NICKNAME = "nickname";
        public static final String COLUMN_AVATAR = "avatar";
        public static final String COLUMN_BIRTHDAY = "birthday";
        public static final String COLUMN_SIGN = "sign";
        public static final String COLUMN_TAGS = "tags";
        public static final String COLUMN_REAL_NAME = "real_name";
        public static final String COLUMN_LOCATION = "location";
        public static final String COLUMN_GENDER = "gender";
        public static final String COLUMN_HOMEIMG = "homeimg";
        public static final String COLUMN_LAST_LOGIN_TIME = "last_login_time";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_EXPIRES = "expires";
        public static final String COLUMN_USER_GROUP = "user_group";
        public static final String COLUMN_MOBILE = "mobile";
        public static final String COLUMN_LOGIN_TYPE = "login_type";

        /**
         * Newest login first. LoginProvider applies it to user queries whose sortOrder is null or
         * empty.
         */
        public static final String SORT_ORDER_LAST_LOGIN = COLUMN_LAST_LOGIN_TIME + " DESC";

        /**
         * IF NOT EXISTS lets upgrade steps run this again without failing on an existing table. It
         * already contains the columns that later upgrades add, such as user_group, mobile and
         * login_type, so a freshly created database needs no ALTER steps.
         */
        public static final String CREATE_TABLE_SQL = "CREATE TABLE  IF NOT EXISTS  " + TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + "," +
                COLUMN_NICKNAME + " TEXT DEFAULT NULL" + "," +
                COLUMN_AVATAR + " TEXT DEFAULT NULL" + "," +
                COLUMN_BIRTHDAY + " TEXT DEFAULT NULL" + "," +
                COLUMN_SIGN + " TEXT DEFAULT NULL" + "," +
                COLUMN_TAGS + " TEXT DEFAULT NULL" + "," +
                COLUMN_REAL_NAME + " TEXT DEFAULT NULL" + "," +
                COLUMN_LOCATION + " TEXT DEFAULT NULL" + "," +
                COLUMN_GENDER + " TEXT DEFAULT NULL" + "," +
                COLUMN_HOMEIMG + " TEXT DEFAULT NULL" + "," +
                COLUMN_LAST_LOGIN_TIME + " TIMESTAMP DEFAULT NULL" + "," +
                COLUMN_USER_ID + " TEXT DEFAULT NULL" + "," +
                COLUMN_MOBILE + " TEXT DEFAULT NULL" + "," +
                COLUMN_LOGIN_TYPE + " TEXT DEFAULT NULL" + "," +
                COLUMN_USER_GROUP + " INTEGER DEFAULT 0" + "," +
                COLUMN_EXPIRES + " TIMESTAMP DEFAULT NULL" +
                ")";

        /**
         * Path login_data/user is the one LoginProvider maps to this table. An insert returns this
         * URI with the new row id appended, e.g. .../login_data/user/7.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/login_data/user");
    }

    /**
     * Session rows link to a user only through equal user_id text. There is no foreign key, so
     * deleting a user row leaves its sessions in place.
     */
    public static class SessionColumns implements BaseColumns {
        public static final String TABLE_NAME = "topv_user_session";
        public static final String COLUMN_SESSION_ID = "session_id";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_SESSION_EXPIRES = "session_expires";

        public static final String CREATE_TABLE_SQL = "CREATE TABLE  IF NOT EXISTS  " + TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + "," +
                COLUMN_SESSION_ID + " TEXT DEFAULT NULL" + "," +
                COLUMN_USER_ID + " TEXT DEFAULT NULL" + "," +
                COLUMN_SESSION_EXPIRES + " TIMESTAMP DEFAULT NULL" +
                ")";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/login_data/session");
    }

    /**
     * OAuth records per platform. The avatar and nick_name columns are also added by an ALTER step
     * for databases upgraded from version 5 or below.
     */
    public static class OAuthColumns implements BaseColumns {
        public static final String TABLE_NAME = "other_oauth";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_PLATFORM = "platform";
        public static final String COLUMN_AUTH_ID = "authId";
        public static final String COLUMN_TOKEN = "token";
        public static final String COLUMN_EXPIRE = "expire";
        public static final String COLUMN_AVATAR = "avatar";
        public static final String COLUMN_NICK_NAME = "nick_name";

        public static final String CREATE_TABLE_SQL = "CREATE TABLE  IF NOT EXISTS  " + TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + "," +
                COLUMN_USER_ID + " TEXT DEFAULT NULL" + "," +
                COLUMN_PLATFORM + " TEXT DEFAULT NULL" + "," +
                COLUMN_AUTH_ID + " TEXT DEFAULT NULL" + "," +
                COLUMN_TOKEN + " TEXT DEFAULT NULL" + "," +
                COLUMN_AVATAR + " TEXT DEFAULT NULL" + "," +
                COLUMN_NICK_NAME + " TEXT DEFAULT NULL" + "," +
                COLUMN_EXPIRE + " TIMESTAMP DEFAULT NULL" +
                ")";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/login_data/oauth");
    }

}
