/*
 * Declares the storage contract for IM data. Chat messages can be read as a page between two
 * users, as a list per sender, by read state, or one at a time, and they can be saved or updated.
 * Sessions are listed per own user id. Chat users are saved, updated, removed and read by an int
 * type together with a user id.
 */
package com.dravilix.topvideo.core.im.storage;

import com.dravilix.topvideo.core.im.data.ChatMessage;
import com.dravilix.topvideo.core.im.data.ChatSession;
import com.dravilix.topvideo.core.im.data.ChatUser;

import java.util.List;

/**
 * 消息存储接口：聊天消息、会话和聊天用户的读写。
 */
public interface MessageStorage {
    List<ChatMessage> getMessagePage(int type, String selfUserId, String oppositeUserId, int pageIndex, int pageSize);

    List<ChatMessage> getMessageList(int type, String fromUserId, boolean notice);

    int countMessages(int type, String userId);

    List<ChatMessage> getMessagesByReadState(boolean read);

    ChatMessage getMessage(int type, String fromUserId, String acceptUserId);

    List<ChatSession> getSessions(String selfUserId);

    boolean saveMessage(ChatMessage msg);

    boolean saveMessages(List<ChatMessage> msgs);

    boolean updateMessage(ChatMessage msg);

    boolean saveUser(ChatUser user);

    boolean updateUsers(List<ChatUser> users);

    boolean updateUser(ChatUser user);

    boolean removeUser(int type, String fromUserId);

    ChatUser getUser(int type, String userId);

    void clearAll();
}
