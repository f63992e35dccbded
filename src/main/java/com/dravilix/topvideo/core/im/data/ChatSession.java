package com.dravilix.topvideo.core.im.data;

import android.text.TextUtils;

import com.dravilix.base.utils.json.BaseJsonData;

public class ChatSession implements BaseJsonData, Comparable<ChatSession> {
    public int type;
    public String userId;
    public String nick;
    public String avatar;
    /**
     * 未读数量
     */
    public int unreadNum;
    public String lastContent;
    public long time;
    public SendStatus status = SendStatus.SEND_SUCCESS;

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ChatSession) {
            ChatSession session = (ChatSession) o;
            // Sessions match when the type is equal and the user ids are equal, where empty and
            // null count as equal to each other.
            return session.type == this.type && ((TextUtils.isEmpty(session.userId) && TextUtils.isEmpty(userId)) ||
                    (!TextUtils.isEmpty(userId) && userId.equals(session.userId)));
        }
        return super.equals(o);
    }

    @Override
    public String toString() {
        return "ChatSession[" +
                "type=" + type +
                ", userId=" + userId +
                ", nick=" + nick +
                ", avatar=" + avatar +
                ", unreadNum=" + unreadNum +
                ", lastContent=" + lastContent +
                ", time=" + time +
                ", status=" + status +
                ']';
    }

    @Override
    public int compareTo(ChatSession o) {
        // Sorts by descending time, newest first, with the same int-cast limit on large time gaps.
        return o == null ? -1 : (int)(o.time - time);
    }
}
