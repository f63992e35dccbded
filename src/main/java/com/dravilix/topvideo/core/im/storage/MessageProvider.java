package com.dravilix.topvideo.core.im.storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.im.storage.MessageContract.ChatMsgColumns;
import com.dravilix.topvideo.core.im.storage.MessageContract.ChatUserColumns;

/**
 * 聊天消息内容提供者，URI 见 MessageContract。
 * msg, session and unread queries join each message with the user row that the where clause
 * names; session gives the newest message per user, unread the unread count per user. Messages
 * and users are unique by remote id and by user id plus type, so a second insert replaces the row.
 */
public class MessageProvider extends ContentProvider {
    private static final String TAG = "MessageProvider";

    private static final String AUTHORITY = "com.dravilix.topvideo.core.im.storage.MessageProvider";
    private static final String DATABASE_NAME = "chat_message.db";
    private static final int DATABASE_VERSION = 1;

    private static final int CODE_MSG = 1;
    private static final int CODE_USER = 2;
    private static final int CODE_SESSION = 3;
    private static final int CODE_UNREAD = 4;
    private static final int CODE_USER_UNREAD = 5;

    private static final String JOINED_TABLES = ChatMsgColumns.TABLE_NAME + ", " + ChatUserColumns.TABLE_NAME;
    private static final String USER_GROUP_BY = ChatUserColumns.USER_ID_COLUMN + ", " + ChatUserColumns.USER_TYPE_COLUMN;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "chat/msg", CODE_MSG);
        URI_MATCHER.addURI(AUTHORITY, "chat/user", CODE_USER);
        URI_MATCHER.addURI(AUTHORITY, "chat/session", CODE_SESSION);
        URI_MATCHER.addURI(AUTHORITY, "chat/unread", CODE_UNREAD);
        URI_MATCHER.addURI(AUTHORITY, "chat/userUnread", CODE_USER_UNREAD);
    }

    private MessageDbHelper dbHelper;

    private static class MessageDbHelper extends SQLiteOpenHelper {

        MessageDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(ChatMsgColumns.CREATE_TABLE_SQL);
            db.execSQL(ChatMsgColumns.CREATE_INDEX_SQL);
            db.execSQL(ChatUserColumns.CREATE_TABLE_SQL);
            db.execSQL(ChatUserColumns.CREATE_INDEX_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        dbHelper = new MessageDbHelper(getContext());
        return true;
    }

    private static String tableOf(int code) {
        return code == CODE_USER ? ChatUserColumns.TABLE_NAME : ChatMsgColumns.TABLE_NAME;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = URI_MATCHER.match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String groupBy = null;
        String[] columns = projection;
        switch (code) {
            case CODE_MSG:
                builder.setTables(JOINED_TABLES);
                break;
            case CODE_SESSION:
                builder.setTables(JOINED_TABLES);
                groupBy = USER_GROUP_BY;
                // The bare columns of a max() query come from the row that holds the max.
                columns = new String[]{ChatMsgColumns.TABLE_NAME + ".*", ChatUserColumns.USER_ID_COLUMN,
                        ChatUserColumns.USER_TYPE_COLUMN, ChatUserColumns.NICK_COLUMN, ChatUserColumns.AVATAR_COLUMN,
                        ChatUserColumns.USER_GROUP_COLUMN, ChatUserColumns.REPLAY_ABLE_COLUMN, MessageContract.MAX_TIMESTAMP_COLUMN};
                break;
            case CODE_UNREAD:
                builder.setTables(JOINED_TABLES);
                groupBy = USER_GROUP_BY;
                columns = new String[]{ChatUserColumns.USER_ID_COLUMN, ChatUserColumns.USER_TYPE_COLUMN,
                        MessageContract.UNREAD_COUNT_COLUMN};
                break;
            case CODE_USER:
            case CODE_USER_UNREAD:
                builder.setTables(tableOf(code));
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        Cursor cursor = builder.query(dbHelper.getReadableDatabase(), columns, selection, selectionArgs, groupBy,
                null, sortOrder);
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = URI_MATCHER.match(uri);
        if (code != CODE_MSG && code != CODE_USER) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        long id = dbHelper.getWritableDatabase().insertWithOnConflict(tableOf(code), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        Log.d(TAG, "insert uri: " + uri + " id: " + id);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int code = URI_MATCHER.match(uri);
        if (code != CODE_MSG && code != CODE_USER) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insertWithOnConflict(tableOf(code), null, value, SQLiteDatabase.CONFLICT_REPLACE) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = URI_MATCHER.match(uri);
        if (code != CODE_MSG && code != CODE_USER) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        int count = dbHelper.getWritableDatabase().delete(tableOf(code), selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = URI_MATCHER.match(uri);
        if (code != CODE_MSG && code != CODE_USER) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        int count = dbHelper.getWritableDatabase().update(tableOf(code), values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
