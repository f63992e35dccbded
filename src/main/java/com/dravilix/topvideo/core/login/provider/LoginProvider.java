/*
 * Serves the login database through Android's content-provider interface, mapping three URI paths
 * to the user, OAuth and session tables. onCreate opens the database once through the nested
 * SQLiteOpenHelper, which builds or upgrades the schema. The resulting database handle and
 * ContentResolver are then shared by query, insert, delete and update. Those four methods are
 * synchronized, so calls on one provider instance run one at a time. Each first resolves the URI
 * with URI_MATCHER and throws IllegalArgumentException for any other path. Successful inserts, and
 * every delete or update, notify observers of the URI that was passed in.
 */
package com.dravilix.topvideo.core.login.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dravilix.base.utils.EncryptUtils;
import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.login.provider.LoginDbContract.OAuthColumns;
import com.dravilix.topvideo.core.login.provider.LoginDbContract.SessionColumns;
import com.dravilix.topvideo.core.login.provider.LoginDbContract.UserInfoColumns;

import java.util.HashMap;
import java.util.Map;

public class LoginProvider extends ContentProvider {
    public static final String TAG = "LoginProvider";

    /**
     * Codes returned by URI_MATCHER; the switch statements below branch on these values.
     */
    private static final int CODE_USER = 1;
    private static final int CODE_RESERVED_2 = 2;
    private static final int CODE_OAUTH = 3;
    private static final int CODE_RESERVED_4 = 4;
    private static final int CODE_SESSION = 5;

    /**
     * Templates used by buildAddColumnSql, filled with table, column and, in the first, a default
     * inserted verbatim without quoting. For example, (topv_user_info, user_group, 0) gives ALTER
     * TABLE topv_user_info add user_group DEFAULT 0.
     */
    private static final String ALTER_ADD_WITH_DEFAULT_SQL = "ALTER TABLE %s add %s DEFAULT %s";
    private static final String ALTER_ADD_SQL = "ALTER TABLE %s add %s";

    /**
     * Built once in the static block. A URI with any other path, or with an extra segment such as
     * a row id, matches nothing and reaches the default branches.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(LoginDbContract.AUTHORITY, "login_data/user", CODE_USER);
        URI_MATCHER.addURI(LoginDbContract.AUTHORITY, "login_data/oauth", CODE_OAUTH);
        URI_MATCHER.addURI(LoginDbContract.AUTHORITY, "login_data/session", CODE_SESSION);
    }

    /**
     * Identity map from every user-table column to itself, set on the query builder. A requested
     * column outside it is rejected by the builder, and a null projection expands to all of these
     * columns; the OAuth and session maps below work the same way.
     */
    public static final Map<String, String> USER_PROJECTION_MAP = new HashMap<>();
    static {
        USER_PROJECTION_MAP.put(BaseColumns._ID, BaseColumns._ID);
        USER_PROJECTION_MAP.put(UserInfoColumns.COLUMN_USER_ID, UserInfoColumns.COLUMN_USER_ID);
        USER_PROJECTION_MAP.put(UserInfoColumns.COLUMN_NICKNAME, UserInfoColumns.COLUMN_NICKNAME);
        USER_PROJECTION_MAP.put(UserInfoColumns.COLUMN_AVATAR, UserInfoColumns.COLUMN_AVATAR);
        USER_PROJECTION_MAP.put(UserInfoColumns.COLUMN_BIRTHDAY, UserInfoColumns.COLUMN_BIRTHDAY);
        USER_PROJECTION_MAP.put(UserInfoColumns.COLUMN_SIGN, UserInfoColumns.COLUMN_SIGN);
        USER_PROJECTION_MAP.put(UserInfoColumns.COLUMN_TAGS, UserInfoColumns.COLUMN_TAGS);
        USER_PROJECTION_MAP.put(UserInfoColumns.COLUMN_REAL_NAME, UserInfoColumns.COLUMN_REAL_NAME);
        USER_PROJECTION_MAP.put(UserInfoColumns.COLUMN_LOCATION, UserInfoColumns.COLUMN_LOCATION);
        USER_PROJECTION_MAP.put(UserInfoColumns.COLUMN_GENDER, UserInfoColumns.COLUMN_GENDER);
        USER_PROJECTION_MAP.put(UserInfoColumns.COLUMN_HOMEIMG, UserInfoColumns.COLUMN_HOMEIMG);
        USER_PROJECTION_MAP.put(UserInfoColumns.COLUMN_LAST_LOGIN_TIME, UserInfoColumns.COLUMN_LAST_LOGIN_TIME);
        USER_PROJECTION_MAP.put(UserInfoColumns.COLUMN_EXPIRES, UserInfoColumns.COLUMN_EXPIRES);
        USER_PROJECTION_MAP.put(UserInfoColumns.COLUMN_USER_GROUP, UserInfoColumns.COLUMN_USER_GROUP);
        USER_PROJECTION_MAP.put(UserInfoColumns.COLUMN_MOBILE, UserInfoColumns.COLUMN_MOBILE);
        USER_PROJECTION_MAP.put(UserInfoColumns.COLUMN_LOGIN_TYPE, UserInfoColumns.COLUMN_LOGIN_TYPE);
    }

    public static final Map<String, String> OAUTH_PROJECTION_MAP = new HashMap<>();
    static {
        OAUTH_PROJECTION_MAP.put(BaseColumns._ID, BaseColumns._ID);
        OAUTH_PROJECTION_MAP.put(OAuthColumns.COLUMN_USER_ID, OAuthColumns.COLUMN_USER_ID);
        OAUTH_PROJECTION_MAP.put(OAuthColumns.COLUMN_PLATFORM, OAuthColumns.COLUMN_PLATFORM);
        OAUTH_PROJECTION_MAP.put(OAuthColumns.COLUMN_AUTH_ID, OAuthColumns.COLUMN_AUTH_ID);
        OAUTH_PROJECTION_MAP.put(OAuthColumns.COLUMN_TOKEN, OAuthColumns.COLUMN_TOKEN);
        OAUTH_PROJECTION_MAP.put(OAuthColumns.COLUMN_EXPIRE, OAuthColumns.COLUMN_EXPIRE);
        OAUTH_PROJECTION_MAP.put(OAuthColumns.COLUMN_AVATAR, OAuthColumns.COLUMN_AVATAR);
        OAUTH_PROJECTION_MAP.put(OAuthColumns.COLUMN_NICK_NAME, OAuthColumns.COLUMN_NICK_NAME);
    }

    public static final Map<String, String> SESSION_PROJECTION_MAP = new HashMap<>();
    static {
        SESSION_PROJECTION_MAP.put(BaseColumns._ID, BaseColumns._ID);
        SESSION_PROJECTION_MAP.put(SessionColumns.COLUMN_SESSION_ID, SessionColumns.COLUMN_SESSION_ID);
        SESSION_PROJECTION_MAP.put(SessionColumns.COLUMN_USER_ID, SessionColumns.COLUMN_USER_ID);
        SESSION_PROJECTION_MAP.put(SessionColumns.COLUMN_SESSION_EXPIRES, SessionColumns.COLUMN_SESSION_EXPIRES);
    }

    /**
     * Opened once in onCreate and kept for the provider's lifetime; it stays null if onCreate
     * found no context.
     */
    private SQLiteDatabase database;

    /**
     * Used only to send change notifications after writes.
     */
    private ContentResolver contentResolver;

    /**
     * Opens the database eagerly, so schema creation or upgrade happens when the provider starts
     * rather than on the first query.
     */
    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate: " + this);
        Context context = getContext();
        if (context != null) {
            LoginSQLiteHelper sqliteHelper = new LoginSQLiteHelper(context);
            contentResolver = context.getContentResolver();
            // getWritableDatabase opens the file and, on first creation or after a version bump,
            // runs the helper's onCreate or onUpgrade before returning.
            database = sqliteHelper.getWritableDatabase();
            return database != null;
        }
        // Without a context no database is opened, and false reports that the provider could not
        // load.
        return false;
    }

    /**
     * Picks the table and projection map from the URI, then runs one SELECT with no GROUP BY or
     * HAVING. The selection and selectionArgs pass through unchanged, and the returned cursor
     * reads from the shared database.
     */
    @Nullable
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A new builder per call, because the table and projection map are set per URI.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Log.d(TAG, "query:" + uri.toString() + "   " + uri.getPathSegments());

        switch (URI_MATCHER.match(uri)) {
            case CODE_USER:
                qb.setTables(UserInfoColumns.TABLE_NAME);
                qb.setProjectionMap(USER_PROJECTION_MAP);
                break;
            case CODE_OAUTH:
                qb.setTables(OAuthColumns.TABLE_NAME);
                qb.setProjectionMap(OAUTH_PROJECTION_MAP);
                break;
            case CODE_SESSION:
                qb.setTables(SessionColumns.TABLE_NAME);
                qb.setProjectionMap(SESSION_PROJECTION_MAP);
                break;
            default:
                // If the incoming URI was not recognized, throw an exception
                throw new IllegalArgumentException("Unknow URI: " + uri);
        }

        // If no sortOrder is specified, sort by default sort order
        String orderBy;
        // A null or empty sortOrder gets a per-table default: users by last_login_time descending,
        // and OAuth and session rows with no ORDER BY, so their order is whatever SQLite returns.
        if (TextUtils.isEmpty(sortOrder)) {
            switch (URI_MATCHER.match(uri)) {
                case CODE_USER:
                    orderBy = UserInfoColumns.SORT_ORDER_LAST_LOGIN;
                    break;
                case CODE_OAUTH:
                case CODE_SESSION:
                    orderBy = null;
                    break;
                default:
                    // If the incoming URI was not recognized, throw an exception
                    throw new IllegalArgumentException("Unknow URI: " + uri);
            }
        } else {
            // Use the sort order given by the caller.
            orderBy = sortOrder;
        }

        // Return the results
        return qb.query(database, projection, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * Reports no MIME type for any URI, including the three handled paths.
     */
    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Maps the URI to a table, inserts the values as one row, and returns the content URI of that
     * row, or null when the insert fails.
     */
    @Nullable
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues inserValues = values;

        Uri uriResult = null;
        String table = null;
        switch (URI_MATCHER.match(uri)) {
            case CODE_USER:
                table = UserInfoColumns.TABLE_NAME;
                break;
            case CODE_OAUTH:
                table = OAuthColumns.TABLE_NAME;
                break;
            case CODE_SESSION:
                table = SessionColumns.TABLE_NAME;
                break;
            default:
                throw new IllegalArgumentException("Unknow URI: " + uri);
        }

        // SQLiteDatabase.insert returns -1 on failure instead of throwing, which the rowId check
        // below relies on.
        long rowId = database.insert(table, null, inserValues);

        // If the insert succeeded, the rowId exists
        if (rowId > 0) {
            // Builds the result from the table's own CONTENT_URI. For example, rowId 12 on the
            // session path gives the AUTHORITY URI ending in login_data/session/12.
            switch (URI_MATCHER.match(uri)) {
                case CODE_USER:
                    uriResult = ContentUris.withAppendedId(UserInfoColumns.CONTENT_URI, rowId);
                    break;
                case CODE_OAUTH:
                    uriResult = ContentUris.withAppendedId(OAuthColumns.CONTENT_URI, rowId);
                    break;
                case CODE_SESSION:
                    uriResult = ContentUris.withAppendedId(SessionColumns.CONTENT_URI, rowId);
                    break;
                default:
                    throw new IllegalArgumentException("Unknow URI: " + uri);
            }
            // Notification goes to the URI the caller used, not to the per-row URI, and a failed
            // insert notifies no one.
            contentResolver.notifyChange(uri, null);
        }
        return uriResult;
    }

    /**
     * Deletes the rows matching selection from the URI's table and returns the count. A null
     * selection removes every row of that table.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d(TAG, "delete:" + uri.toString() + "   " + uri.getPathSegments());
        int count;
        switch (URI_MATCHER.match(uri)) {
            case CODE_USER:
                count = database.delete(UserInfoColumns.TABLE_NAME, selection, selectionArgs);
                break;
            case CODE_OAUTH:
                count = database.delete(OAuthColumns.TABLE_NAME, selection, selectionArgs);
                break;
            case CODE_SESSION:
                count = database.delete(SessionColumns.TABLE_NAME, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknow URI: " + uri);
        }

        // Observers are notified even when count is 0.
        contentResolver.notifyChange(uri, null);
        return count;
    }

    /**
     * Applies values to the matching rows of the URI's table and returns the number changed. Like
     * delete, it notifies observers regardless of the count.
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        Log.d(TAG, "update:" + uri.toString() + "   " + uri.getPathSegments());

        switch (URI_MATCHER.match(uri)) {
            case CODE_USER:
                count = database.update(UserInfoColumns.TABLE_NAME, values, selection, selectionArgs);
                break;
            case CODE_OAUTH:
                count = database.update(OAuthColumns.TABLE_NAME, values, selection, selectionArgs);
                break;
            case CODE_SESSION:
                count = database.update(SessionColumns.TABLE_NAME, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknow URI: " + uri);
        }

        contentResolver.notifyChange(uri, null);
        return count;
    }


    /**
     * Owns the schema lifecycle for login_data.db: creation at the current layout, and stepwise
     * upgrades from older versions.
     */
    private static class LoginSQLiteHelper extends SQLiteOpenHelper {

        public LoginSQLiteHelper(Context context) {
            super(context, LoginDbContract.DATABASE_NAME, null, LoginDbContract.DATABASE_VERSION);
        }

        /**
         * A fresh database gets all three tables at the latest layout, and no upgrade step runs
         * afterwards.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(UserInfoColumns.CREATE_TABLE_SQL);
            db.execSQL(SessionColumns.CREATE_TABLE_SQL);
            db.execSQL(OAuthColumns.CREATE_TABLE_SQL);
        }

        /**
         * Steps are cumulative: each if tests oldVersion <= n with no else, so an old database
         * runs every later step in order. For example, oldVersion 3 creates the session table,
         * adds user_group with default 0, then adds mobile, the OAuth avatar and nick_name
         * columns, and login_type, which it then fills.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops two tables named by literal strings, then recreates the user and OAuth tables
            // from the current CREATE statements. Later column additions therefore find those
            // columns present and skip them. The session table is left to the oldVersion <= 3
            // step.
            if (oldVersion <= 1) {
                // remove old talbe
                db.execSQL(" DROP TABLE IF EXISTS TABLE_NAME_LOGIN");
                db.execSQL(" DROP TABLE IF EXISTS TABLE_NAME_PLATFORM");
                db.execSQL(UserInfoColumns.CREATE_TABLE_SQL);
                db.execSQL(OAuthColumns.CREATE_TABLE_SQL);
            }

            // update userId to new key
            if (oldVersion <= 2) {
                // A null oldKey means stored user_id values are taken as they are and encrypted
                // with CryptConfig.secretKey1002, first in the user table and then in the OAuth
                // table.
                updateUserIdEncryption(db, UserInfoColumns.TABLE_NAME, null, CryptConfig.secretKey1002);
                updateUserIdEncryption(db, OAuthColumns.TABLE_NAME, null, CryptConfig.secretKey1002);
            }

            if (oldVersion <= 3) {
                db.execSQL(SessionColumns.CREATE_TABLE_SQL);
            }

            if (oldVersion <= 4) {
                addColumnIfMissing(db, UserInfoColumns.TABLE_NAME, UserInfoColumns.COLUMN_USER_GROUP, String.valueOf(0));
            }

            if(oldVersion <= 5) {
                String table = UserInfoColumns.TABLE_NAME;
                addColumnIfMissing(db, table, UserInfoColumns.COLUMN_MOBILE, "");

                table = OAuthColumns.TABLE_NAME;
                addColumnIfMissing(db, table, OAuthColumns.COLUMN_AVATAR, "");
                addColumnIfMissing(db, table, OAuthColumns.COLUMN_NICK_NAME, "");
                addLoginTypeToUserInfo(db);
            }
        }

        /**
         * Reads the table's column names from an empty result, since LIMIT 0 returns no rows but
         * still exposes the columns, and issues ALTER TABLE only when the column is absent, which
         * keeps the step repeatable. SQL errors are printed and swallowed, so a failed ALTER does
         * not abort the rest of onUpgrade.
         */
        private void addColumnIfMissing(SQLiteDatabase db, String table, String column, String defaultVal) {
            Cursor cursor = null;
            Log.d(TAG, "alterColumn table=" + table + " column=" + column + " defValue=" + defaultVal);
            try {
                cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
                boolean isContainColumn = cursor != null && cursor.getColumnIndex(column) != -1;
                if (!isContainColumn) {
                    db.execSQL(buildAddColumnSql(table, column, defaultVal));
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        /**
         * A null or empty defaultVal drops the DEFAULT clause, so existing rows get NULL. For
         * example, (other_oauth, avatar, "") gives ALTER TABLE other_oauth add avatar.
         */
        private String buildAddColumnSql(String table, String column, String defaultVal) {
            if (TextUtils.isEmpty(defaultVal)) {
                return String.format(ALTER_ADD_SQL, table, column);
            } else {
                return String.format(ALTER_ADD_WITH_DEFAULT_SQL, table, column, defaultVal);
            }
        }

        /**
         * Re-encrypts the user_id column of the given table with the new key,
         * decrypting with the old key first when one is given.
         */
        private void updateUserIdEncryption(SQLiteDatabase db, String table, String oldKey, String newKey) {
            Log.d(TAG, "updateUserIdEncryption table=" + table);
            Cursor cursor = null;
            try {
                // Reads every row's user_id, then rewrites the matching rows in place through an
                // update keyed on that value.
                cursor = db.query(table, new String[]{UserInfoColumns.COLUMN_USER_ID}, null, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    String userId = cursor.getString(cursor.getColumnIndex(UserInfoColumns.COLUMN_USER_ID));
                    Log.d(TAG, "updateUserIdEncryption old userId=" + userId);
                    if (!StringUtils.isEmpty(oldKey)) {
                        userId = EncryptUtils.decrypt(userId, oldKey);
                        Log.d(TAG, "updateUserIdEncryption userId=" + userId);
                    }
                    String update = EncryptUtils.encrypt(userId, newKey);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(UserInfoColumns.COLUMN_USER_ID, update);
                    int ret = db.update(table, contentValues, UserInfoColumns.COLUMN_USER_ID + " = ?", new String[]{userId});
                    Log.d(TAG, "updateUserIdEncryption new userId=" + update + " ret=" + ret);
                }
            } catch (SQLException e) {
                // An SQL error ends the loop early; rows already rewritten keep their new value,
                // and the upgrade continues with the next step.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Adds login_type, then for each user row looks up OAuth rows with the same user_id and
         * copies the platform of the first one returned into login_type. Users with no OAuth row
         * keep NULL, because the column is added without a default.
         */
        private void addLoginTypeToUserInfo(SQLiteDatabase db) {
            Cursor cursor = null;
            Cursor cursorOther = null;
            String userId = null;
            String platform = null;
            addColumnIfMissing(db, UserInfoColumns.TABLE_NAME, UserInfoColumns.COLUMN_LOGIN_TYPE, "");
            try {
                cursor = db.query(UserInfoColumns.TABLE_NAME, new String[]{UserInfoColumns.COLUMN_USER_ID}, null, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    userId = cursor.getString(cursor.getColumnIndex(UserInfoColumns.COLUMN_USER_ID));
                    // Closes the previous user's lookup cursor before replacing it, so at most one
                    // inner cursor is open at a time; the last one is closed in finally.
                    if (cursorOther != null) {
                        cursorOther.close();
                    }
                    cursorOther = db.query(OAuthColumns.TABLE_NAME, new String[]{OAuthColumns.COLUMN_USER_ID, OAuthColumns.COLUMN_PLATFORM}, OAuthColumns.COLUMN_USER_ID + " = ?", new String[]{userId}, null, null, null);
                    if (cursorOther != null && cursorOther.moveToNext()) {
                        platform = cursorOther.getString(cursorOther.getColumnIndex(OAuthColumns.COLUMN_PLATFORM));
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(UserInfoColumns.COLUMN_LOGIN_TYPE, platform);
                        int ret = db.update(UserInfoColumns.TABLE_NAME, contentValues, UserInfoColumns.COLUMN_USER_ID + " = ?", new String[]{userId});
                        Log.d(TAG, "addLoginType2UserInfo "+" userId=" + userId + " loginType=" + platform + " ret=" + ret);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if(cursorOther != null) {
                    cursorOther.close();
                }
            }
        }
    }
}
