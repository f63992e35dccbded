package com.dravilix.topvideo.core.im.data;

import android.text.TextUtils;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.im.protocol.ChatBody;

/**
 * A single chat message, compared by send time and matched by remote id or local UUID.
 */
public class ChatMessage implements BaseJsonData, Comparable<ChatMessage> {
    public String msgUUID;
    public String remoteId;
    /**
     * 消息类型 0-文字 1-HTML 2-图文
     * {@link com.dravilix.topvideo.core.im.protocol.ChatMsgType}
     */
    public int type;
    /**
     * 消息内容
     */
    public ChatBody body;
    /**
     * 从哪里来，
     */
    public ChatUser from;
    /**
     * 发送者userId
     */
    public String fromUserId;
    /**
     * 接收者userId
     */
    public String acceptUserId;
    public boolean isRead = true;
    public long time;
    public SendStatus status;
    public int errorCode;
    public String reason;
    public boolean notice;
    public boolean isSender;
    public String icon;

    @Override
    public String toString() {
        return "ChatMessage{" +
                "msgUUID='" + msgUUID + '\'' +
                ", remoteId='" + remoteId + '\'' +
                ", type=" + type +
                ", body=" + body +
                ", from=" + from +
                ", fromUserId=" + fromUserId +
                ", acceptUserId=" + acceptUserId +
                ", isRead=" + isRead +
                ", time=" + time +
                ", status=" + status +
                ", errorCode=" + errorCode +
                ", reason='" + reason + '\'' +
                ", notice=" + notice +
                ", isSender=" + isSender +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ChatMessage) {
            ChatMessage msg = (ChatMessage) o;
            // Two messages match if either the remote id or the local UUID matches; an empty id on
            // the other message never counts as a match.
            if ((!TextUtils.isEmpty(msg.remoteId) && msg.remoteId.equals(remoteId)) ||
                    (!TextUtils.isEmpty(msg.msgUUID) && msg.msgUUID.equals(msgUUID))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int compareTo(ChatMessage o) {
        // Sorts by ascending time; a null argument orders first. Times are compared as longs
        // without narrowing.
        return o == null ? -1 : Long.compare(time, o.time);
    }
}
