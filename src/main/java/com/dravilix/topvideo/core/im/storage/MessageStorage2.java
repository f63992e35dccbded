/*
 * Reads and writes chat messages and chat users through a ContentResolver. Every operation goes
 * through the provider URIs declared in MessageContract rather than through a database handle.
 * User ids are passed through ChatStringUtils.encrypt before they are stored or matched, and
 * through decrypt when they are read back. Query methods pair a prebuilt where clause with a
 * sort-and-limit string. The rows then go through createMessagesFromCursor or
 * createSessionsFromCursor, which also close the cursor. Message lists come back sorted oldest
 * first, and sessions newest first. Query methods return null rather than an empty list when
 * nothing matches.
 */
package com.dravilix.topvideo.core.im.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.StringUtils;
import com.dravilix.topvideo.core.im.data.ChatMessage;
import com.dravilix.topvideo.core.im.data.ChatSession;
import com.dravilix.topvideo.core.im.data.ChatUser;
import com.dravilix.topvideo.core.im.data.SendStatus;
import com.dravilix.topvideo.core.im.parser.ChatMessageParser;
import com.dravilix.topvideo.core.im.parser.ChatStringUtils;
import com.dravilix.topvideo.core.im.storage.MessageContract.ChatMsgColumns;
import com.dravilix.topvideo.core.im.storage.MessageContract.ChatUserColumns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 消息数据存储器<br/>
 * 用于对消息的增删改查<br/>
 */
public class MessageStorage2 implements MessageStorage {
    public static final String TAG = "MessageStorage";

    /**
     * These strings are passed as the sortOrder argument, so the LIMIT/OFFSET text is appended
     * after ORDER BY. For example, "timestamp desc limit 20 offset 40" selects rows 41–60 counting
     * from the newest.
     */
    private static final String ASC_LIMIT_FORMAT = "%s asc limit %d offset %d";
    private static final String DESC_LIMIT_FORMAT = "%s desc limit %d offset %d";

    /**
     * The OFFSET-only forms are used when pageSize is 0 or less, to skip rows without capping the
     * count.
     */
    private static final String ASC_OFFSET_FORMAT = "%s asc offset %d";
    private static final String DESC_OFFSET_FORMAT = "%s desc offset %d";

    /**
     * Placeholders are filled as (peer, self, peer, type). The clause keeps every message sent by
     * the peer, plus messages from self to the peer. The last two terms tie each message to its
     * sender's chat_user row.
     */
    private static final String SESSION_PEER_WHERE = String.format("(%s = ? or (%s = ? and %s = ?)) and %s = ? and %s = %s and %s = %s",
            ChatMsgColumns.FROM_USER_ID_COLUMN, ChatMsgColumns.FROM_USER_ID_COLUMN, ChatMsgColumns.ACCEPT_USER_ID_COLUMN, ChatMsgColumns.MSG_TYPE_COLUMN,
            ChatMsgColumns.FROM_USER_ID_COLUMN, ChatUserColumns.USER_ID_COLUMN, ChatMsgColumns.MSG_TYPE_COLUMN, ChatUserColumns.USER_TYPE_COLUMN);
    /**
     * Matches messages sent from one user to one other user, for one type, joined to the sender's
     * user row.
     */
    private static final String PAIR_MESSAGE_WHERE = String.format("%s = ? and %s = ? and %s = ? and %s = %s and %s = %s",
            ChatMsgColumns.FROM_USER_ID_COLUMN, ChatMsgColumns.ACCEPT_USER_ID_COLUMN, ChatMsgColumns.MSG_TYPE_COLUMN, ChatMsgColumns.FROM_USER_ID_COLUMN,
            ChatUserColumns.USER_ID_COLUMN, ChatMsgColumns.MSG_TYPE_COLUMN, ChatUserColumns.USER_TYPE_COLUMN);
    /**
     * Matches every message of one type sent by one user, whoever received it.
     */
    private static final String SELF_TYPE_WHERE = String.format("%s = ? and %s = ? and %s = %s and %s = %s",
            ChatMsgColumns.FROM_USER_ID_COLUMN, ChatMsgColumns.MSG_TYPE_COLUMN, ChatMsgColumns.FROM_USER_ID_COLUMN, ChatUserColumns.USER_ID_COLUMN,
            ChatMsgColumns.MSG_TYPE_COLUMN, ChatUserColumns.USER_TYPE_COLUMN);
    /**
     * Only the type placeholder is filled; the sender and receiver are left open.
     */
    private static final String TYPE_ONLY_WHERE = String.format("%s = ? and %s = %s",
            ChatMsgColumns.MSG_TYPE_COLUMN, ChatMsgColumns.MSG_TYPE_COLUMN, ChatUserColumns.USER_TYPE_COLUMN);
    /**
     * Placeholders are sender id, message type, and notice flag (1 or 0).
     */
    private static final String SELF_TYPE_NOTICE_WHERE = String.format("%s = ? and %s = ? and %s = %s and %s = %s and %s = ?",
            ChatMsgColumns.FROM_USER_ID_COLUMN, ChatMsgColumns.MSG_TYPE_COLUMN, ChatMsgColumns.FROM_USER_ID_COLUMN, ChatUserColumns.USER_ID_COLUMN,
            ChatMsgColumns.MSG_TYPE_COLUMN, ChatUserColumns.USER_TYPE_COLUMN, ChatMsgColumns.NOTICE_COLUMN);
    private static final String TYPE_NOTICE_WHERE = String.format("%s = ? and %s = %s and %s = ?",
            ChatMsgColumns.MSG_TYPE_COLUMN, ChatMsgColumns.MSG_TYPE_COLUMN, ChatUserColumns.USER_TYPE_COLUMN, ChatMsgColumns.NOTICE_COLUMN);
    /**
     * Its single placeholder is compared with the notice column, not with the read column.
     */
    private static final String NOTICE_WHERE = String.format("%s = ? and %s = %s and %s = %s",
            ChatMsgColumns.NOTICE_COLUMN, ChatMsgColumns.FROM_USER_ID_COLUMN, ChatUserColumns.USER_ID_COLUMN,
            ChatMsgColumns.MSG_TYPE_COLUMN, ChatUserColumns.USER_TYPE_COLUMN);
    /**
     * Both placeholders receive the caller's own id. Messages the caller received are joined to
     * the sender's user row, and messages the caller sent are joined to the receiver's user row.
     * This way each row is paired with the other party of the conversation.
     */
    private static final String CHAT_SESSION_WHERE = String.format("(%s = ? and %s = %s and %s = %s) or( %s = ? and %s = %s and %s = %s)",
            ChatMsgColumns.ACCEPT_USER_ID_COLUMN, ChatMsgColumns.FROM_USER_ID_COLUMN, ChatUserColumns.USER_ID_COLUMN, ChatMsgColumns.MSG_TYPE_COLUMN, ChatUserColumns.USER_TYPE_COLUMN,
            ChatMsgColumns.FROM_USER_ID_COLUMN, ChatMsgColumns.ACCEPT_USER_ID_COLUMN, ChatUserColumns.USER_ID_COLUMN, ChatMsgColumns.MSG_TYPE_COLUMN, ChatUserColumns.USER_TYPE_COLUMN);
    /**
     * Same pairing as CHAT_SESSION_WHERE, restricted to rows whose read column is 0.
     */
    private static final String UNREAD_SESSION_WHERE = String.format("((%s = ? and %s = %s and %s = %s) or( %s = ? and %s = %s and %s = %s)) and %s = 0",
            ChatMsgColumns.ACCEPT_USER_ID_COLUMN, ChatMsgColumns.FROM_USER_ID_COLUMN, ChatUserColumns.USER_ID_COLUMN, ChatMsgColumns.MSG_TYPE_COLUMN, ChatUserColumns.USER_TYPE_COLUMN,
            ChatMsgColumns.FROM_USER_ID_COLUMN, ChatMsgColumns.ACCEPT_USER_ID_COLUMN, ChatUserColumns.USER_ID_COLUMN, ChatMsgColumns.MSG_TYPE_COLUMN, ChatUserColumns.USER_TYPE_COLUMN, ChatMsgColumns.READ_COLUMN);
    /**
     * Placeholders are message type, then the encrypted sender id; the read=0 test is written as a
     * literal.
     */
    private static final String UNREAD_COUNT_WHERE = String.format("%s=? and %s=? and read=0", ChatMsgColumns.MSG_TYPE_COLUMN, ChatMsgColumns.FROM_USER_ID_COLUMN);

    /**
     * The only state held; it is set once in the constructor and shared by every operation.
     */
    private ContentResolver resolver;

    public MessageStorage2(Context cxt) {
        resolver = cxt.getContentResolver();
    }

    /**
     * Returns one page of messages for a type, or null when type is 0 or less or when nothing
     * matches. The filter depends on which ids are given: peer and self use SESSION_PEER_WHERE,
     * peer only uses SELF_TYPE_WHERE, and no peer uses TYPE_ONLY_WHERE. The database picks the
     * newest rows, and queryMessages then re-sorts the page oldest first.
     */
    @Override
    public List<ChatMessage> getMessagePage(int type, String selfUserId, String oppositeUserId, int pageIndex, int pageSize) {
        String where;
        String[] whereArgs;
        List<ChatMessage> messages = null;

        Log.d(TAG, "queryMessages selfUserId: " + selfUserId + " oppositeUserId: " + oppositeUserId + " type: " + type
                + " pageIndex: " + pageIndex + " pageSize: " + pageSize);

        if (type > 0) {
            if (!StringUtils.isEmpty(oppositeUserId)) {
                // The peer id is encrypted once here and reused for both placeholders, because
                // stored ids are in encrypted form.
                String encryptOppositeUserId = ChatStringUtils.encrypt(oppositeUserId);

                if (StringUtils.isEmpty(selfUserId)) {
                    where = SELF_TYPE_WHERE;
                    whereArgs = new String[]{encryptOppositeUserId, String.valueOf(type)};
                } else {
                    where = SESSION_PEER_WHERE;
                    whereArgs = new String[]{encryptOppositeUserId, ChatStringUtils.encrypt(selfUserId), encryptOppositeUserId, String.valueOf(type)};
                }
            } else {
                where = TYPE_ONLY_WHERE;
                whereArgs = new String[]{String.valueOf(type)};
            }
            // pageIndex is 1-based. With pageIndex 3 and pageSize 20, start is 40, so the page
            // covers rows 41–60 counting from the newest.
            int start = (pageIndex - 1) * pageSize;
            String sql;
            // A pageSize of 0 or less drops the LIMIT, returning every row from start onward.
            if (pageSize > 0) {
                sql = String.format(DESC_LIMIT_FORMAT, ChatMsgColumns.TIMESTAMP_COLUMN, pageSize, start);
            } else {
                sql = String.format(DESC_OFFSET_FORMAT, ChatMsgColumns.TIMESTAMP_COLUMN, start);
            }
            messages = queryMessages(where, whereArgs, sql);
        }
        return messages;
    }

    /**
     * Returns messages of one type filtered by notice flag, and optionally by sender. It returns
     * null when type is 0 or less or when nothing matches. No sort order is sent to the provider,
     * but the result is still sorted oldest first by queryMessages.
     */
    @Override
    public List<ChatMessage> getMessageList(int type, String fromUserId, boolean notice) {
        String where;
        String[] whereArgs;
        String sql = null;
        List<ChatMessage> messages = null;

        Log.d(TAG, "queryMessages type: " + type + " fromUserId: " + fromUserId + " notice: " + notice);
        if (type > 0) {
            if (!StringUtils.isEmpty(fromUserId)) {
                where = SELF_TYPE_NOTICE_WHERE;
                whereArgs = new String[]{ChatStringUtils.encrypt(fromUserId), String.valueOf(type), String.valueOf(notice ? 1 : 0)};
            } else {
                if (type <= 0) {
                    return null;
                }
                where = TYPE_NOTICE_WHERE;
                whereArgs = new String[]{String.valueOf(type), String.valueOf(notice ? 1 : 0)};
            }
            messages = queryMessages(where, whereArgs, sql);
        }
        return messages;
    }

    /**
     * Counts unread messages of one type sent by one user through USER_UNREAD_URI. It returns 0
     * when the cursor is null or empty, and the cursor is closed on both paths.
     */
    @Override
    public int countMessages(int type, String userId) {

        final String[] whereArgs = new String[]{String.valueOf(type), ChatStringUtils.encrypt(userId)};

        // The projection "COUNT(*)" makes the result a single row whose first column is the count,
        // which is why index 0 is read.
        final Cursor cursor = resolver.query(MessageContract.USER_UNREAD_URI, new String[]{"COUNT(*)"},
                UNREAD_COUNT_WHERE, whereArgs, null);
        int unread = 0;
        if (cursor != null && cursor.moveToFirst()) {
            unread = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.d(TAG, "queryUnreadSum sum: " + unread);
        return unread;
    }

    /**
     * The flag becomes 1 or 0 and fills the notice placeholder of NOTICE_WHERE. The result is
     * sorted oldest first, or null when nothing matches.
     */
    @Override
    public List<ChatMessage> getMessagesByReadState(boolean read) {
        return queryMessages(NOTICE_WHERE, new String[]{String.valueOf(read ? 1 : 0)}, null);
    }

    /**
     * Finds the earliest message from fromUserId to acceptUserId of the given type. The sort order
     * "timestamp asc limit 1 offset 0" returns at most one row, which is taken when present.
     * Returns null when type is 0 or less or when there is no match.
     */
    @Override
    public ChatMessage getMessage(int type, String fromUserId, String acceptUserId) {
        ChatMessage message = null;
        Log.d(TAG, "queryFarthestMessage type: " + type + " fromUserId: " + fromUserId + " acceptUserId: " + acceptUserId);
        if (type > 0) {
            List<ChatMessage> ms = queryMessages(PAIR_MESSAGE_WHERE, new String[]{ChatStringUtils.encrypt(fromUserId),
                            ChatStringUtils.encrypt(acceptUserId), String.valueOf(type)},
                    String.format(ASC_LIMIT_FORMAT, ChatMsgColumns.TIMESTAMP_COLUMN, 1, 0));
            if (ms != null && ms.size() > 0) {
                message = ms.get(0);
            }
        }
        return message;
    }

    /**
     * Builds one session per conversation partner, fills in each session's unread count, and
     * returns the list newest first. Returns null when the caller has no matching messages. Two
     * queries run in order: the session query creates the map entries, and the unread query can
     * only update entries that already exist.
     */
    @Override
    public List<ChatSession> getSessions(String selfUserId) {
        Log.d(TAG, "queryChatSession selfUserId: " + selfUserId);

        final String encryptSelfUserId = ChatStringUtils.encrypt(selfUserId);
        // The same encrypted id fills both placeholders, one for messages received and one for
        // messages sent.
        final String[] whereArgs = new String[]{encryptSelfUserId, encryptSelfUserId};
        List<ChatSession> sessions = null;
        HashMap<String, ChatSession> sessionMap = null;

        Cursor cursor = resolver.query(MessageContract.SESSION_URI, null, CHAT_SESSION_WHERE, whereArgs, null);

        // This call closes the session cursor, so the variable can be reused for the unread query
        // below.
        sessionMap = createSessionsFromCursor(cursor);

        //不为空的情况下才需要查看未读数目
        if (sessionMap != null && sessionMap.size() > 0) {

            // The unread query is run only when at least one session exists. Its rows are expected
            // to carry user_id, user_type and the "unread" alias.
            cursor = resolver.query(MessageContract.UNREAD_URI, null, UNREAD_SESSION_WHERE, whereArgs, null);

            Log.d(TAG, DatabaseUtils.dumpCursorToString(cursor));

            if (cursor != null && cursor.moveToFirst()) {

                int userIdIndex = cursor.getColumnIndex(ChatUserColumns.USER_ID_COLUMN);
                int userTypeIndex = cursor.getColumnIndex(ChatUserColumns.USER_TYPE_COLUMN);
                int unreadIndex = cursor.getColumnIndex(MessageContract.UNREAD_COLUMN);

                String userId;
                int userType;
                String key;
                ChatSession session;
                int unRead;

                do {
                    userId = cursor.getString(userIdIndex);
                    userType = cursor.getInt(userTypeIndex);
                    unRead = cursor.getInt(unreadIndex);

                    // Key layout must match createSessionsFromCursor: user type followed by the
                    // still-encrypted stored id. For example, type 2 and stored id "abc" give
                    // "2abc".
                    key = new StringBuilder().append(userType).append(userId).toString();

                    session = sessionMap.get(key);

                    Log.d(TAG, "queryChatSession key: " + key + " unRead: " + unRead + " session: " + session);

                    session.unreadNum = unRead;

                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }

            // HashMap order is arbitrary, so the sessions are sorted newest first here.
            sessions = new ArrayList<>(sessionMap.values());
            Collections.sort(sessions, sessionComparator);
        }

        return sessions;
    }

    /**
     * Runs a chat_msg query through the provider and converts the rows. A list with two or more
     * items is sorted oldest first. Collections.sort is stable, so rows with equal timestamps keep
     * the order the query returned. Returns null for a null or empty cursor.
     */
    private List<ChatMessage> queryMessages(String whereSql, String[] whereArgs, String sortOrder) {

        List<ChatMessage> ms;

        Log.d(TAG, "queryMessages where: " + whereSql + " limit: " + sortOrder + " whereArgs: " + whereArgs);

        Cursor cursor = resolver.query(ChatMsgColumns.CONTENT_URI, null, whereSql, whereArgs, sortOrder);

        Log.d(TAG, "queryMessages cursor: " + cursor);

        ms = createMessagesFromCursor(cursor);

        if (ms != null && ms.size() > 1) {
            Collections.sort(ms, messageComparator);
        }
        return ms;
    }

    /**
     * Maps each row to a ChatSession keyed by user type plus stored user id. If two rows produce
     * the same key, put keeps the later row. The cursor is closed before returning, and the method
     * returns null when the cursor is null or empty.
     */
    private HashMap<String, ChatSession> createSessionsFromCursor(Cursor cursor) {
        HashMap<String, ChatSession> sessionMap = null;

        if (cursor != null && cursor.moveToFirst()) {
            int contentIndex = cursor.getColumnIndex(ChatMsgColumns.MSG_BODY_COLUMN);
            int timeIndex = cursor.getColumnIndex(ChatMsgColumns.TIMESTAMP_COLUMN);
            int userIdIndex = cursor.getColumnIndex(ChatUserColumns.USER_ID_COLUMN);
            int userTypeIndex = cursor.getColumnIndex(ChatUserColumns.USER_TYPE_COLUMN);
            int nickIndex = cursor.getColumnIndex(ChatUserColumns.NICK_COLUMN);
            int avatarIndex = cursor.getColumnIndex(ChatUserColumns.AVATAR_COLUMN);
            int sendStatusIndex = cursor.getColumnIndex(ChatMsgColumns.SEND_STATUS_COLUMN);

            sessionMap = new HashMap<String, ChatSession>();

            String key;

            do {
                ChatSession session = new ChatSession();
                session.time = cursor.getLong(timeIndex);
                session.lastContent = cursor.getString(contentIndex);
                // The stored integer is used as an index into SendStatus.values(). A value outside
                // 0 to count−1 throws ArrayIndexOutOfBoundsException.
                session.status = SendStatus.values()[cursor.getInt(sendStatusIndex)];
                String userId = cursor.getString(userIdIndex);
                session.userId = StringUtils.isEmpty(userId) ? null : ChatStringUtils.decrypt(userId);
                session.avatar = cursor.getString(avatarIndex);
                session.nick = cursor.getString(nickIndex);
                session.type = cursor.getInt(userTypeIndex);
                // The key is built from the stored id, not the decrypted one, so the unread rows
                // in getSessions can find it without decrypting.
                key = new StringBuilder().append(session.type).append(userId).toString();

                Log.d(TAG, "createSessionsFromCursor key: " + key + " session: " + session);

                sessionMap.put(key, session);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return sessionMap;
    }

    /**
     * Turns each row into a ChatMessage with a nested ChatUser taken from the joined chat_user
     * columns. Column indices are looked up once, before the loop. An empty or null stored id
     * becomes null without calling decrypt. A flag is true only when its stored value is exactly
     * 1. The cursor is closed before returning, and the method returns null for a null or empty
     * cursor.
     */
    private List<ChatMessage> createMessagesFromCursor(Cursor cursor) {
        List<ChatMessage> messages = null;
        if (cursor != null && cursor.moveToFirst()) {
            int uuidIndex = cursor.getColumnIndex(ChatMsgColumns.MSG_UUID_COLUMN);
            int typeIndex = cursor.getColumnIndex(ChatMsgColumns.MSG_TYPE_COLUMN);
            int contentIndex = cursor.getColumnIndex(ChatMsgColumns.MSG_BODY_COLUMN);
            int remoteIdIndex = cursor.getColumnIndex(ChatMsgColumns.REMOTE_ID_COLUMN);
            int fromUserIdIndex = cursor.getColumnIndex(ChatMsgColumns.FROM_USER_ID_COLUMN);
            int acceptUserIdIndex = cursor.getColumnIndex(ChatMsgColumns.ACCEPT_USER_ID_COLUMN);
            int readIndex = cursor.getColumnIndex(ChatMsgColumns.READ_COLUMN);
            int sendStatusIndex = cursor.getColumnIndex(ChatMsgColumns.SEND_STATUS_COLUMN);
            int errorCodeIndex = cursor.getColumnIndex(ChatMsgColumns.ERROR_CODE_COLUMN);
            int errorReasonIndex = cursor.getColumnIndex(ChatMsgColumns.ERROR_REASON_COLUMN);
            int noticeIndex = cursor.getColumnIndex(ChatMsgColumns.NOTICE_COLUMN);
            int isSenderIndex = cursor.getColumnIndex(ChatMsgColumns.IS_SENDER_COLUMN);
            int timeIndex = cursor.getColumnIndex(ChatMsgColumns.TIMESTAMP_COLUMN);
            int iconIndex = cursor.getColumnIndex(ChatMsgColumns.ICON_COLUMN);
            //联接用户表
            int userIdIndex = cursor.getColumnIndex(ChatUserColumns.USER_ID_COLUMN);
            int userTypeIndex = cursor.getColumnIndex(ChatUserColumns.USER_TYPE_COLUMN);
            int nickIndex = cursor.getColumnIndex(ChatUserColumns.NICK_COLUMN);
            int avatarIndex = cursor.getColumnIndex(ChatUserColumns.AVATAR_COLUMN);
            int groupIndex = cursor.getColumnIndex(ChatUserColumns.USER_GROUP_COLUMN);
            int replayAbleIndex = cursor.getColumnIndex(ChatUserColumns.REPLAY_ABLE_COLUMN);

            messages = new ArrayList<ChatMessage>();

            do {
                ChatMessage user = new ChatMessage();
                user.msgUUID = cursor.getString(uuidIndex);
                user.remoteId = cursor.getString(remoteIdIndex);
                String from = cursor.getString(fromUserIdIndex);
                user.fromUserId = StringUtils.isEmpty(from) ? null : ChatStringUtils.decrypt(from);
                String accept = cursor.getString(acceptUserIdIndex);
                user.acceptUserId = StringUtils.isEmpty(accept) ? null : ChatStringUtils.decrypt(accept);
                user.type = cursor.getInt(typeIndex);
                user.status = SendStatus.values()[cursor.getInt(sendStatusIndex)];
                user.errorCode = cursor.getInt(errorCodeIndex);
                user.reason = cursor.getString(errorReasonIndex);
                user.time = cursor.getLong(timeIndex);
                user.isRead = cursor.getInt(readIndex) == 1 ? true : false;
                user.notice = cursor.getInt(noticeIndex) == 1 ? true : false;
                user.isSender = cursor.getInt(isSenderIndex) == 1 ? true : false;
                String content = cursor.getString(contentIndex);
                // The body column holds the toString() text written by messageToValues, and
                // ChatMessageParser turns it back into a body object.
                user.body = ChatMessageParser.parseChatBody(content);
                user.icon = cursor.getString(iconIndex);

                //用户对象
                user.from = new ChatUser();
                String userId = cursor.getString(userIdIndex);
                user.from.userId = StringUtils.isEmpty(userId) ? null : ChatStringUtils.decrypt(userId);
                user.from.avatar = cursor.getString(avatarIndex);
                user.from.nick = cursor.getString(nickIndex);
                user.from.group = cursor.getInt(groupIndex);
                user.from.type = cursor.getInt(userTypeIndex);
                user.from.reply = cursor.getInt(replayAbleIndex);

                Log.d(TAG, "createMessagesFromCursor item: " + user);

                messages.add(user);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return messages;
    }

    /**
     * Inserts the message, then its sender's user row when msg.from is set; the sender row
     * includes the reply column. It refuses a null message, or one with neither msgUUID nor
     * remoteId. After that check it returns true whatever the provider's inserts return.
     */
    @Override
    public boolean saveMessage(ChatMessage msg) {

        Uri uri;

        Log.d(TAG, "saveMessage msg: " + msg);

        if (msg == null || (StringUtils.isEmpty(msg.msgUUID) && StringUtils.isEmpty(msg.remoteId))) {
            return false;
        }

        uri = resolver.insert(ChatMsgColumns.CONTENT_URI, messageToValues(msg));

        Log.d(TAG, "saveMessage uri: " + uri);

        if (msg.from != null) {

            uri = resolver.insert(ChatUserColumns.CONTENT_URI, userToValues(msg.from, true));

            Log.d(TAG, "saveMessage user uri: " + uri);
        }

        return true;
    }

    /**
     * Inserts all messages in one bulkInsert, with no user rows. Returns false for a null or empty
     * list. Otherwise it returns true when the provider reports at least one row inserted.
     */
    @Override
    public boolean saveMessages(List<ChatMessage> msgs) {

        int result;

        Log.d(TAG, "saveMessages msgs: " + msgs);

        if (msgs == null || msgs.size() <= 0) {
            return false;
        }

        result = resolver.bulkInsert(ChatMsgColumns.CONTENT_URI, messagesToValues(msgs));

        Log.d(TAG, "saveMessages result: " + result);

        return result > 0;
    }

    /**
     * Rewrites every column of the stored message from msg, so fields left null or 0 in msg
     * overwrite the stored ones. It returns true without checking how many rows changed.
     */
    @Override
    public boolean updateMessage(ChatMessage msg) {

        Log.d(TAG, "updateMessage msg: " + msg);

        if (msg == null || (StringUtils.isEmpty(msg.msgUUID) && StringUtils.isEmpty(msg.remoteId))) {
            return false;
        }

        String where;
        String id;
        // msgUUID takes precedence. A message with uuid "u1" and remoteId "r9" is matched by
        // msg_uuid = "u1" only.
        if (!StringUtils.isEmpty(msg.msgUUID)) {
            where = ChatMsgColumns.MSG_UUID_COLUMN + " = ?";
            id = msg.msgUUID;
        } else {
            where = ChatMsgColumns.REMOTE_ID_COLUMN + " = ?";
            id = msg.remoteId;
        }
        resolver.update(ChatMsgColumns.CONTENT_URI, messageToValues(msg), where, new String[]{id});
        return true;
    }

    /**
     * Inserts a single user row, including the reply column. Returns true only when the provider
     * returns a row URI.
     */
    @Override
    public boolean saveUser(ChatUser user) {

        Uri uri;
        ContentValues values;

        Log.d(TAG, "saveChatUser user: " + user);

        if (user == null) {
            return false;
        }

        values = userToValues(user, true);

        uri = resolver.insert(ChatUserColumns.CONTENT_URI, values);

        Log.d(TAG, "saveChatUser user uri: " + uri);

        return uri != null;
    }

    /**
     * Writes the users with bulkInsert rather than update, and includes the reply column for each.
     * Returns true when at least one row is reported inserted, or false for a null or empty list.
     */
    @Override
    public boolean updateUsers(List<ChatUser> users) {
        if (users == null || users.size() <= 0) {
            return false;
        }

        int result = resolver.bulkInsert(ChatUserColumns.CONTENT_URI, usersToValues(users));

        Log.d(TAG, "saveChatUsers result: " + result);

        return result > 0;
    }

    /**
     * Updates the row matching the user's id and type. userToValues(user, false) leaves
     * replay_able out, so the stored reply permission is kept. Returns true for any non-null user,
     * whatever the update count.
     */
    @Override
    public boolean updateUser(ChatUser user) {

        Log.d(TAG, "updateChatUser user: " + user);

        if (user == null) {
            return false;
        }

        final String where = "user_id = ? and user_type = ? ";
        final String[] whereArgs = new String[]{ChatStringUtils.encrypt(user.userId), String.valueOf(user.type)};

        resolver.update(ChatUserColumns.CONTENT_URI, userToValues(user, false), where, whereArgs);

        return true;
    }

    /**
     * Despite its name, this sets the read column on every message of the given type sent by
     * fromUserId; it deletes no user row. Returns true when at least one message row changed.
     */
    @Override
    public boolean removeUser(int type, String fromUserId) {

        Log.d(TAG, "setMessageRead type: " + type + " fromUserId: " + fromUserId);

        String encryptFromUserId = ChatStringUtils.encrypt(fromUserId);

        String where = "msg_type = ? and from_user_id = ? ";
        String[] whereArgs = new String[]{String.valueOf(type), encryptFromUserId};
        ContentValues values = new ContentValues();
        values.put(ChatMsgColumns.READ_COLUMN, true);

        int result = resolver.update(ChatMsgColumns.CONTENT_URI, values, where, whereArgs);

        Log.d(TAG, "setMessageRead type: " + type + " fromUserId: " + fromUserId);

        return result > 0;
    }

    /**
     * Looks up one user by encrypted id and type. Only the first row is read, and the method
     * returns null when nothing matches.
     */
    @Override
    public ChatUser getUser(int type, String userId) {

        ChatUser user = null;

        final String where = "user_id = ? and user_type = ? ";
        final String[] whereArgs = new String[]{ChatStringUtils.encrypt(userId), String.valueOf(type)};

        Cursor cursor = resolver.query(ChatUserColumns.CONTENT_URI, null, where, whereArgs, null);

        Log.d(TAG, "queryMessages cursor: " + cursor);

        if (cursor != null && cursor.moveToFirst()) {
            int userIdIndex = cursor.getColumnIndex(ChatUserColumns.USER_ID_COLUMN);
            int userTypeIndex = cursor.getColumnIndex(ChatUserColumns.USER_TYPE_COLUMN);
            int nickIndex = cursor.getColumnIndex(ChatUserColumns.NICK_COLUMN);
            int avatarIndex = cursor.getColumnIndex(ChatUserColumns.AVATAR_COLUMN);
            int groupIndex = cursor.getColumnIndex(ChatUserColumns.USER_GROUP_COLUMN);
            int replayAbleIndex = cursor.getColumnIndex(ChatUserColumns.REPLAY_ABLE_COLUMN);

            user = new ChatUser();

            String id = cursor.getString(userIdIndex);
            user.userId = StringUtils.isEmpty(id) ? null : ChatStringUtils.decrypt(id);
            user.avatar = cursor.getString(avatarIndex);
            user.nick = cursor.getString(nickIndex);
            user.group = cursor.getInt(groupIndex);
            user.type = cursor.getInt(userTypeIndex);
            user.reply = cursor.getInt(replayAbleIndex);
        }
        if (cursor != null) {
            cursor.close();
        }

        return user;
    }

    /**
     * Deletes every chat_msg row through the provider; chat_user rows are left untouched.
     */
    @Override
    public void clearAll() {
        Log.d(TAG, "deleteAll");
        resolver.delete(ChatMsgColumns.CONTENT_URI, null, null);
    }

    /**
     * Returns null for a null or empty list. Callers check the list before calling, so bulkInsert
     * does not receive null from them.
     */
    private ContentValues[] messagesToValues(List<ChatMessage> ms) {
        ContentValues[] values = null;
        if (ms != null && ms.size() > 0) {
            values = new ContentValues[ms.size()];
            for (int i = 0; i < ms.size(); i++) {
                values[i] = messageToValues(ms.get(i));
            }
        }
        return values;
    }

    private ContentValues[] usersToValues(List<ChatUser> us) {
        ContentValues[] values = null;
        if (us != null && us.size() > 0) {
            values = new ContentValues[us.size()];
            for (int i = 0; i < us.size(); i++) {
                values[i] = userToValues(us.get(i), true);
            }
        }
        return values;
    }

    /**
     * Converts one message to column values. Ids are encrypted so they match how queries look them
     * up. A null body is stored as an empty string, and a null status as 0. All other fields are
     * copied as they are, nulls included.
     */
    private ContentValues messageToValues(ChatMessage m) {
        ContentValues values = new ContentValues();
        values.put(ChatMsgColumns.MSG_UUID_COLUMN, m.msgUUID);
        values.put(ChatMsgColumns.MSG_BODY_COLUMN, m.body != null ? m.body.toString() : "");
        values.put(ChatMsgColumns.MSG_TYPE_COLUMN, m.type);
        values.put(ChatMsgColumns.REMOTE_ID_COLUMN, m.remoteId);
        values.put(ChatMsgColumns.FROM_USER_ID_COLUMN, ChatStringUtils.encrypt(m.fromUserId));
        values.put(ChatMsgColumns.ACCEPT_USER_ID_COLUMN, ChatStringUtils.encrypt(m.acceptUserId));
        values.put(ChatMsgColumns.READ_COLUMN, m.isRead ? 1 : 0);
        values.put(ChatMsgColumns.NOTICE_COLUMN, m.notice ? 1 : 0);
        values.put(ChatMsgColumns.IS_SENDER_COLUMN, m.isSender ? 1 : 0);
        values.put(ChatMsgColumns.ICON_COLUMN, m.icon);

        values.put(ChatMsgColumns.SEND_STATUS_COLUMN, m.status != null ? m.status.getValue() : 0);
        values.put(ChatMsgColumns.ERROR_CODE_COLUMN, m.errorCode);
        values.put(ChatMsgColumns.ERROR_REASON_COLUMN, m.reason);
        values.put(ChatMsgColumns.TIMESTAMP_COLUMN, m.time);

        return values;
    }

    /**
     * When the flag is false the reply permission is left out of the values, so an update keeps
     * whatever is stored. Insert paths pass true.
     */
    private ContentValues userToValues(ChatUser item, boolean replay) {
        ContentValues values = new ContentValues();
        values.put(ChatUserColumns.USER_ID_COLUMN, ChatStringUtils.encrypt(item.userId));
        values.put(ChatUserColumns.NICK_COLUMN, item.nick);
        values.put(ChatUserColumns.AVATAR_COLUMN, item.avatar);
        values.put(ChatUserColumns.USER_TYPE_COLUMN, item.type);
        values.put(ChatUserColumns.USER_GROUP_COLUMN, item.group);
        //更新用户信息时，不更新回复权限
        if (replay) {
            values.put(ChatUserColumns.REPLAY_ABLE_COLUMN, item.reply);
        }
        return values;
    }

    // 按照时间升序排列，即最新的消息排在末尾
    private Comparator<ChatMessage> messageComparator = new Comparator<ChatMessage>() {
        @Override
        public int compare(ChatMessage o1, ChatMessage o2) {
            // Sorts ascending by time, so the oldest message comes first and the newest last.
            return compareByTime(o1, o2);
        }

        public int compareByTime(ChatMessage o1, ChatMessage o2) {
            return Long.compare(o1.time, o2.time);
        }
    };

    //按照会话时间降序排列，即最新的会话排在最前面
    private Comparator<ChatSession> sessionComparator = new Comparator<ChatSession>() {
        @Override
        public int compare(ChatSession o1, ChatSession o2) {
            return compareBySessionTime(o1, o2);
        }

        public int compareBySessionTime(ChatSession o1, ChatSession o2) {
            // The operands are swapped relative to the message comparator, giving descending
            // order. For example, sessions with times 5 and 9 sort as 9, then 5.
            return Long.compare(o2.time, o1.time);
        }
    };
}
