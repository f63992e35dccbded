/*
 * Serves the topic_msgs table through a ContentProvider. Each call matches the URI to a code that
 * selects either the whole table or rows filtered by _id, subject_id, task_id or vd, taken from a
 * numeric path segment. Queries go through SQLiteQueryBuilder with a projection map and default to
 * newest-first ordering. All calls open the database through the private SQLiteOpenHelper, which
 * creates the table on first use and adds rotation_angle when upgrading from version 1. Only
 * delete notifies content observers.
 */
package com.dravilix.topvideo.core.topic.db;

import static com.dravilix.topvideo.core.topic.db.TopicDbContract.DB_NAME;
import static com.dravilix.topvideo.core.topic.db.TopicDbContract.DB_VERSION;
import static com.dravilix.topvideo.core.topic.db.TopicDbContract.MsgColumns.COLUMN_SUBJECT_ID;
import static com.dravilix.topvideo.core.topic.db.TopicDbContract.MsgColumns.COLUMN_TASK_ID;
import static com.dravilix.topvideo.core.topic.db.TopicDbContract.MsgColumns.COLUMN_VD;
import static com.dravilix.topvideo.core.topic.db.TopicDbContract.MsgColumns.TABLE_NAME;
import static com.dravilix.topvideo.core.topic.db.TopicDbContract.MsgColumns._ID;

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
import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.topic.db.TopicDbContract.MsgColumns;

import java.util.HashMap;

public class TopicMsgProvider extends ContentProvider {
    private static final String TAG = "TopicMsgProvider";

    private static final int CODE_TOPIC_MSGS = 1;
    private static final int CODE_TOPIC_MSG_ID = 2;
    private static final int CODE_TOPIC_MSGS_SUBJECT = 3;
    private static final int CODE_TOPIC_MSG_TASK = 4;
    private static final int CODE_TOPIC_MSG_VD = 5;

    /**
     * The default is inserted unquoted and no column type is given, e.g. "ALTER TABLE topic_msgs
     * add rotation_angle DEFAULT 0", so only numeric or SQL-literal defaults fit as passed.
     */
    private static final String ALTER_TABLE_FORMAT = "ALTER TABLE %s add %s DEFAULT %s";

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH) ;

    /**
     * Maps each column of the CREATE statement to itself. When the caller's projection is null,
     * the builder selects every mapped column; a requested name missing from the map is not passed
     * through as-is.
     */
    private static HashMap<String, String> PROJECTION_MAP;

    static {
        URI_MATCHER.addURI(TopicDbContract.AUTHORITY, "topic_msgs", CODE_TOPIC_MSGS);
        URI_MATCHER.addURI(TopicDbContract.AUTHORITY, "topic_msgs/#", CODE_TOPIC_MSG_ID);
        URI_MATCHER.addURI(TopicDbContract.AUTHORITY, "topic_msgs/subject_id/#", CODE_TOPIC_MSGS_SUBJECT);
        // These two patterns begin with topic_msg rather than the table name, so their URIs cannot
        // be built from CONTENT_URI. The # wildcard also means task_id and vd values must be all
        // digits to match.
        URI_MATCHER.addURI(TopicDbContract.AUTHORITY, "topic_msg/task_id/#", CODE_TOPIC_MSG_TASK);
        URI_MATCHER.addURI(TopicDbContract.AUTHORITY, "topic_msg/vd/#", CODE_TOPIC_MSG_VD);

        PROJECTION_MAP = new HashMap<String, String>();
        PROJECTION_MAP.put(MsgColumns._ID, MsgColumns._ID);
        PROJECTION_MAP.put(MsgColumns.COLUMN_ADDRESS, MsgColumns.COLUMN_ADDRESS);
        PROJECTION_MAP.put(MsgColumns.COLUMN_ANONYMITY, MsgColumns.COLUMN_ANONYMITY);
        PROJECTION_MAP.put(MsgColumns.COLUMN_DESTROY_TIME, MsgColumns.COLUMN_DESTROY_TIME);
        PROJECTION_MAP.put(MsgColumns.COLUMN_CREATE_TIME, MsgColumns.COLUMN_CREATE_TIME);
        PROJECTION_MAP.put(MsgColumns.COLUMN_SUBJECT_ID, MsgColumns.COLUMN_SUBJECT_ID);
        PROJECTION_MAP.put(MsgColumns.COLUMN_STATUS, MsgColumns.COLUMN_STATUS);
        PROJECTION_MAP.put(MsgColumns.COLUMN_MSG_ID, MsgColumns.COLUMN_MSG_ID);
        PROJECTION_MAP.put(MsgColumns.COLUMN_MSG, MsgColumns.COLUMN_MSG);
        PROJECTION_MAP.put(MsgColumns.COLUMN_LNGLAT, MsgColumns.COLUMN_LNGLAT);
        PROJECTION_MAP.put(MsgColumns.COLUMN_ADDRESS, MsgColumns.COLUMN_ADDRESS);
        PROJECTION_MAP.put(MsgColumns.COLUMN_PROVINCE, MsgColumns.COLUMN_PROVINCE);
        PROJECTION_MAP.put(MsgColumns.COLUMN_CITY, MsgColumns.COLUMN_CITY);
        PROJECTION_MAP.put(MsgColumns.COLUMN_PREFECTURE, MsgColumns.COLUMN_PREFECTURE);
        PROJECTION_MAP.put(MsgColumns.COLUMN_IMG, MsgColumns.COLUMN_IMG);
        PROJECTION_MAP.put(MsgColumns.COLUMN_URL, MsgColumns.COLUMN_URL);
        PROJECTION_MAP.put(MsgColumns.COLUMN_VD, MsgColumns.COLUMN_VD);
        PROJECTION_MAP.put(MsgColumns.COLUMN_MD, MsgColumns.COLUMN_MD);
        PROJECTION_MAP.put(MsgColumns.COLUMN_LENGTH, MsgColumns.COLUMN_LENGTH);
        PROJECTION_MAP.put(MsgColumns.COLUMN_READY, MsgColumns.COLUMN_READY);
        PROJECTION_MAP.put(MsgColumns.COLUMN_AVATOR, MsgColumns.COLUMN_AVATOR);
        PROJECTION_MAP.put(MsgColumns.COLUMN_NICK, MsgColumns.COLUMN_NICK);
        PROJECTION_MAP.put(MsgColumns.COLUMN_TYPE, MsgColumns.COLUMN_TYPE);
        PROJECTION_MAP.put(MsgColumns.COLUMN_PATH, MsgColumns.COLUMN_PATH);
        PROJECTION_MAP.put(MsgColumns.COLUMN_TASK_ID, MsgColumns.COLUMN_TASK_ID);
        PROJECTION_MAP.put(MsgColumns.COLUMN_ROTATION_ANGLE, MsgColumns.COLUMN_ROTATION_ANGLE);
    }

    /**
     * Set once in onCreate. Constructing it does not open the file; the first getReadableDatabase
     * or getWritableDatabase call opens it and runs onCreate or onUpgrade.
     */
    private TopicMsgSQLiteHelper databaseHelper;

    @Override
    public boolean onCreate() {
        databaseHelper = new TopicMsgSQLiteHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        Log.d(TAG, "query:" + uri.toString() + "   " + uri.getPathSegments());
        switch (URI_MATCHER.match(uri)) {
            case CODE_TOPIC_MSGS:
                sqLiteQueryBuilder.setTables(TABLE_NAME);
                sqLiteQueryBuilder.setProjectionMap(PROJECTION_MAP);
                break;
            case CODE_TOPIC_MSG_ID:
                sqLiteQueryBuilder.setTables(TABLE_NAME);
                sqLiteQueryBuilder.setProjectionMap(PROJECTION_MAP);
                sqLiteQueryBuilder.appendWhere(_ID + "=" + uri.getPathSegments().get(1));
                break;
            case CODE_TOPIC_MSGS_SUBJECT:
                sqLiteQueryBuilder.setTables(TABLE_NAME);
                sqLiteQueryBuilder.setProjectionMap(PROJECTION_MAP);
                // Segment 2 skips topic_msgs and subject_id, so …/topic_msgs/subject_id/7 filters
                // subject_id=7.
                sqLiteQueryBuilder.appendWhere(COLUMN_SUBJECT_ID + "=" + uri.getPathSegments().get(2));
                break;
            case CODE_TOPIC_MSG_TASK:
                sqLiteQueryBuilder.setTables(TABLE_NAME);
                sqLiteQueryBuilder.setProjectionMap(PROJECTION_MAP);
                sqLiteQueryBuilder.appendWhere(COLUMN_TASK_ID + "=" + uri.getPathSegments().get(2));
                break;
            case CODE_TOPIC_MSG_VD:
                sqLiteQueryBuilder.setTables(TABLE_NAME);
                sqLiteQueryBuilder.setProjectionMap(PROJECTION_MAP);
                sqLiteQueryBuilder.appendWhere(COLUMN_VD + "=" + uri.getPathSegments().get(2));
                break;
            default:
                // Unmatched URIs fail here before any database is opened.
                throw new IllegalArgumentException("Unknow URI: " + uri);
        }
        String orderBy = "";
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = MsgColumns.SORT_CREATE_TIME_DESC;
        } else {
            orderBy = sortOrder;
        }
        SQLiteDatabase sqLiteDatabase = this.databaseHelper.getReadableDatabase();
        // No GROUP BY or HAVING. The returned cursor stays tied to the helper's database, which is
        // not closed here.
        return sqLiteQueryBuilder.query(sqLiteDatabase, projection, selection, selectionArgs, null, null, orderBy);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        long rowId;
        Uri draftUri = null;

        // A wrong URI is only logged, and the row is still inserted into topic_msgs whatever the
        // URI was.
        if (URI_MATCHER.match(uri) != CODE_TOPIC_MSGS) {
            Log.e(TAG, "uri is incorrect");
        }

        SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure. The rowId > 0 check then leaves draftUri
        // null, so callers must handle a null result.
        rowId = database.insert(TABLE_NAME, null, values);

        if (rowId > 0) {
            // The returned URI, e.g. …/topic_msgs/15, matches CODE_TOPIC_MSG_ID and can be passed
            // straight back to query, update or delete.
            draftUri = ContentUris.withAppendedId(MsgColumns.CONTENT_URI, rowId);
        }

        return draftUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int reslut;
        SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
        // The vd code has no case here and reaches the default throw, so vd URIs can be queried
        // and updated but not deleted.
        switch (URI_MATCHER.match(uri)) {
            case CODE_TOPIC_MSGS:
                // With a null selection, SQLiteDatabase.delete removes every row in the table.
                reslut = database.delete(TABLE_NAME, selection, selectionArgs);
                break;
            case CODE_TOPIC_MSG_ID:
                reslut = database.delete(TABLE_NAME, _ID + "=" + uri.getPathSegments().get(1), null);
                break;
            case CODE_TOPIC_MSGS_SUBJECT:
                reslut = database.delete(TABLE_NAME, COLUMN_SUBJECT_ID + "=" + uri.getPathSegments().get(2), null);
                break;
            case CODE_TOPIC_MSG_TASK:
                reslut = database.delete(TABLE_NAME, COLUMN_TASK_ID + "=" + uri.getPathSegments().get(2), null);
                break;
            default:
                throw new IllegalArgumentException("Unknow URI :" + uri);
        }
        // Reached only when a case matched, since the default throws. Observers of the given URI
        // are told even if zero rows were removed.
        getContext().getContentResolver().notifyChange(uri, null);
        return reslut;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int reslut;
        SQLiteDatabase database = this.databaseHelper.getWritableDatabase();
        // The subject_id code has no case here and throws. No notifyChange follows an update,
        // unlike delete.
        switch (URI_MATCHER.match(uri)) {
            case CODE_TOPIC_MSGS:
                // The selection is used with selectionArgs bound to its "?" placeholders.
                reslut = database.update(TABLE_NAME, values, selection, selectionArgs);
                break;
            case CODE_TOPIC_MSG_ID:
                reslut = database.update(TABLE_NAME, values, _ID + "=" + uri.getPathSegments().get(1), null);
                break;
            case CODE_TOPIC_MSG_TASK:
                reslut = database.update(TABLE_NAME, values, COLUMN_TASK_ID + "=" + uri.getPathSegments().get(2), null);
                break;
            case CODE_TOPIC_MSG_VD:
                reslut = database.update(TABLE_NAME, values, COLUMN_VD + "=" + uri.getPathSegments().get(2), null);
                break;
            default:
                throw new IllegalArgumentException("Unknow URI : " + uri);
        }
        return reslut;
    }

    /**
     * Being an inner class, it calls the outer instance's buildAlterSql during upgrades.
     */
    private class TopicMsgSQLiteHelper extends SQLiteOpenHelper {
        public TopicMsgSQLiteHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(MsgColumns.TABLE_CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // Version 1 tables lack rotation_angle. A fresh install never reaches this because
            // onCreate already includes the column.
            if (oldVersion < 2) {
                database.execSQL(buildAlterSql(TABLE_NAME, MsgColumns.COLUMN_ROTATION_ANGLE, String.valueOf(0)));
            }
        }
    }

    /**
     * For example, ("topic_msgs", "rotation_angle", "0") yields "ALTER TABLE topic_msgs add
     * rotation_angle DEFAULT 0".
     */
    private String buildAlterSql(String tableName, String columnName, String defValue) {
        return String.format(ALTER_TABLE_FORMAT, tableName, columnName, defValue);
    }
}
