/*
 * Defines the names, content URIs and creation SQL for a message store with two SQLite tables:
 * chat messages and chat users. The storage class builds its queries, inserts and updates from
 * these strings, and the provider answers the URIs. The session, unread and per-user unread URIs
 * have no table of their own. Their queries join message rows to the user row whose id and type
 * match the message's sender or receiver.
 */
package com.dravilix.topvideo.core.im.storage;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 消息存储协助类<br/>
 * 用于对消息数据库存储器进行相关信息的配置<br/>
 */
public class MessageContract {
	
	public static final String TAG = "MessageTableInfo";
	
	/**
	 * These three URIs carry no SQL of their own. The where clauses sent to them compare chat_msg
	 * columns with chat_user columns, so whatever answers them must expose both tables' columns
	 * together.
	 */
	public static final Uri SESSION_URI  = Uri.parse("content://com.dravilix.topvideo.core.im.storage.MessageProvider/chat/session");
	public static final Uri UNREAD_URI  = Uri.parse("content://com.dravilix.topvideo.core.im.storage.MessageProvider/chat/unread");
	public static final Uri USER_UNREAD_URI  = Uri.parse("content://com.dravilix.topvideo.core.im.storage.MessageProvider/chat/userUnread");

    public static final String UNREAD_COLUMN = "unread";
    /**
     * Expands to "count() as unread". The alias is the column name getSessions reads back through
     * UNREAD_COLUMN, so the two constants must stay in step.
     */
    public static final String UNREAD_COUNT_COLUMN = String.format("count() as %s", UNREAD_COLUMN);

    public static final String MAX_COLUMN = "max";
    /**
     * Expands to "max(timestamp)". It is built from ChatMsgColumns.TIMESTAMP_COLUMN, so renaming
     * that column changes this expression too.
     */
    public static final String MAX_TIMESTAMP_COLUMN = String.format("max(%s)", ChatMsgColumns.TIMESTAMP_COLUMN);

    /**
     * Schema for chat_msg. Its unique index is on remote_id alone, so no two rows may share a
     * non-null remote_id. SQLite lets several rows hold NULL there, which covers local messages
     * that only have a msg_uuid. Both user-id columns hold the value produced by
     * ChatStringUtils.encrypt, so lookups must encrypt their arguments the same way.
     */
    public static class ChatMsgColumns implements BaseColumns{
		
		//表名
		public static final String TABLE_NAME = "chat_msg";
		//唯一索引列
		public static final String UNION_ID_COLUMN = "msg_union_id";
		//消息唯一字段
		public static final String MSG_UUID_COLUMN = "msg_uuid";
		//远程ID
		public static final String REMOTE_ID_COLUMN = "remote_id";
		//消息类型
		public static final String MSG_TYPE_COLUMN = "msg_type";
		//消息内容
		public static final String MSG_BODY_COLUMN = "msg_body";
		//发送者
		public static final String FROM_USER_ID_COLUMN = "from_user_id";
		//接收者
		public static final String ACCEPT_USER_ID_COLUMN = "accept_user_id";
		//是否已读：0,未读；1，已读
		public static final String READ_COLUMN = "read";
		//发送状态
		public static final String SEND_STATUS_COLUMN = "send_status";
		//错误码
		public static final String ERROR_CODE_COLUMN = "error_code";
		//错误描述
		public static final String ERROR_REASON_COLUMN = "error_reason";
		//通告
		public static final String NOTICE_COLUMN = "notice";
		//是否为发送者
		public static final String IS_SENDER_COLUMN = "is_sender";
		//消息时间
        public static final String TIMESTAMP_COLUMN = "timestamp";
        //消息时间降序
		public static final String TIMESTAMP_DESC_ORDER = TIMESTAMP_COLUMN + " DESC";
		//消息图标
		public static final String ICON_COLUMN = "icon";

		//消息表URI
		public static final Uri CONTENT_URI = Uri.parse("content://com.dravilix.topvideo.core.im.storage.MessageProvider/chat/msg");
		
		//创建消息表语句
		public static final String CREATE_TABLE_SQL = "CREATE TABLE  IF NOT EXISTS  "+TABLE_NAME+" ("
					+_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ MSG_UUID_COLUMN + " TEXT DEFAULT NULL,"
					+REMOTE_ID_COLUMN + " TEXT DEFAULT NULL,"
					+MSG_TYPE_COLUMN + " INTEGER DEFAULT 0,"
					+MSG_BODY_COLUMN + " TEXT DEFAULT NULL,"
					+FROM_USER_ID_COLUMN + " TEXT DEFAULT NULL,"
					+ACCEPT_USER_ID_COLUMN + " TEXT DEFAULT NULL,"
					+READ_COLUMN + " INTEGER DEFAULT 0,"
					+SEND_STATUS_COLUMN + " INTEGER DEFAULT 0,"
					+ERROR_CODE_COLUMN + " INTEGER DEFAULT 0,"
					+ERROR_REASON_COLUMN+ " TEXT DEFAULT NULL,"
					+ICON_COLUMN+ " TEXT DEFAULT NULL,"
					+NOTICE_COLUMN+ " INTEGER DEFAULT 0,"
					+IS_SENDER_COLUMN+ " INTEGER DEFAULT 0,"
					+TIMESTAMP_COLUMN+" TIMESTAMP DEFAULT NULL"+")";
		
		//创建索引
		public static final String CREATE_INDEX_SQL = "CREATE UNIQUE INDEX "
					+ UNION_ID_COLUMN+ " ON "+TABLE_NAME+" ("+REMOTE_ID_COLUMN+")";
	}
	
/**
 * Schema for chat_user. Its unique index covers the pair (user_id, user_type), so one user id may
 * appear once for each type. Every message query matches msg_type against user_type, so a user
 * row's type is what links it to that user's messages.
 */
public static class ChatUserColumns implements BaseColumns{

	//表名
	public static final String TABLE_NAME = "chat_user";
	//唯一索引列
	public static final String UNION_ID_COLUMN = "user_union_id";
	//用户id
	public static final String USER_ID_COLUMN = "user_id";
	//用户类型
	public static final String USER_TYPE_COLUMN = "user_type";
	//用户昵称
	public static final String NICK_COLUMN = "nick";
	//用户头像
	public static final String AVATAR_COLUMN = "avatar";
	//回复权限
	public static final String REPLAY_ABLE_COLUMN = "replay_able";
	//用户分组
	public static final String USER_GROUP_COLUMN = "user_group";

	//用户表URI
	public static final Uri CONTENT_URI = Uri.parse("content://com.dravilix.topvideo.core.im.storage.MessageProvider/chat/user");

	//创建用户表语句
	public static final String CREATE_TABLE_SQL = "CREATE TABLE  IF NOT EXISTS  "+TABLE_NAME+" ("
			+_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
			+USER_ID_COLUMN + " TEXT DEFAULT NULL,"
			+NICK_COLUMN + " TEXT DEFAULT NULL,"
			+AVATAR_COLUMN + " TEXT DEFAULT NULL,"
			+REPLAY_ABLE_COLUMN + " INTEGER DEFAULT 0,"
			+USER_TYPE_COLUMN + " INTEGER DEFAULT 0,"
			+USER_GROUP_COLUMN + " INTEGER DEFAULT 0"+")";

	//创建索引
	public static final String CREATE_INDEX_SQL = "CREATE UNIQUE INDEX "
			+ UNION_ID_COLUMN+ " ON "+TABLE_NAME+" ("+ USER_ID_COLUMN +","+ USER_TYPE_COLUMN+")";
}
	
}
