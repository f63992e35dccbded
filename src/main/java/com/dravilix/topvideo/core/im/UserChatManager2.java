/*
 * Keeps a user's chat messages, sessions and peer profiles in a local store and fills gaps from
 * the chat web API. Public entry points such as loadChatSession, loadHistoryMessage and
 * bindIMService post their work to the inherited callbackHandler and read the store first. When
 * the store has too little, they ask the server. The response handlers turn server items into
 * ChatMessage objects, save them through the base-class hooks, and answer the caller's callback. A
 * soft-reference user cache sits in front of the store. A login-status broadcast receiver,
 * registered in the constructor and unregistered in release, clears the store or re-saves the self
 * user.
 */
package com.dravilix.topvideo.core.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.core.im.api.ChatApi;
import com.dravilix.topvideo.core.im.api.param.ChatHistoryByTypeParam;
import com.dravilix.topvideo.core.im.api.param.ChatHistoryParam;
import com.dravilix.topvideo.core.im.api.param.ChatListParam;
import com.dravilix.topvideo.core.im.api.param.ChatReadMsgParam;
import com.dravilix.topvideo.core.im.api.param.ChatUserListParam;
import com.dravilix.topvideo.core.im.api.result.ChatHistoryData;
import com.dravilix.topvideo.core.im.api.result.ChatItem;
import com.dravilix.topvideo.core.im.api.result.ChatListData;
import com.dravilix.topvideo.core.im.data.ChatMessage;
import com.dravilix.topvideo.core.im.data.ChatSession;
import com.dravilix.topvideo.core.im.data.ChatUser;
import com.dravilix.topvideo.core.im.parser.ChatMessageParser;
import com.dravilix.topvideo.core.im.parser.ChatStringUtils;
import com.dravilix.topvideo.core.im.storage.MessageStorage;
import com.dravilix.topvideo.core.im.storage.MessageStorage2;
import com.dravilix.topvideo.core.user.notice.MessageStateManager;
import com.dravilix.topvideo.ui.chat.ChatActivity;
import com.dravilix.topvideo.utils.NotificationUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserChatManager2 extends UserChatManager {
    private static final String logTag = "UserChatManager";

    private static UserChatManager2 instance;
    /**
     * Users found in the store or the network are cached through soft references, so the garbage
     * collector may drop them. getChatUser and handleLoadUsers remove cleared entries while they
     * iterate, rather than eagerly.
     */
    private List<SoftReference<ChatUser>> cachedUsers = new ArrayList<SoftReference<ChatUser>>();

    /**
     * All persistence goes through this single MessageStorage2 instance created in the
     * constructor; every storage call in the class uses it.
     */
    private MessageStorage storage;

    private BroadcastReceiver loginStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dravilix.topvideo.ACTION_LOGIN_STATUS_CHAGED".equals(intent.getAction())) {
                // A missing extra defaults to 3, which the switch sends to the default branch, so
                // such a broadcast does nothing.
                int state = intent.getIntExtra("login_state", 3);
                
                switch (state) {
                case 1:
                case 4:
                    // The clear is posted to callbackHandler, so it runs in order with the queued
                    // load tasks that read the same storage rather than in the middle of one of
                    // them.
                    callbackHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            storage.clearAll();
                        }
                    });
                    break;
                case 6:
                    // State 6 rebuilds the self user and writes it through saveChatUser, which
                    // calls storage.updateUser rather than saveUser.
                    ChatUser selfUser = buildSelfUser();
                    saveChatUser(selfUser);
                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * The read-mark request sent by markRead only has its result logged here; its outcome changes
     * no local state.
     */
    private HttpResponseListener chatReadCallback = new HttpResponseListener() {
        @Override
        public void onResponse(String url, int what, Object result, int arg, Request request, Map<String, String> responseHeaders) {
            Log.i(logTag, "setChatRead result:" + result);
        }
    };

    private UserChatManager2(Context context) {
        super(context);
        storage = new MessageStorage2(this.context);
        // A failed registration is only printed, so the instance is still created and works
        // without login-state handling.
        try {
            IntentFilter filter = new IntentFilter("com.dravilix.topvideo.ACTION_LOGIN_STATUS_CHAGED");
            this.context.registerReceiver(loginStatusReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The Context is used only on first creation; later calls return the existing instance and
     * ignore the argument until release sets it back to null.
     */
    public static UserChatManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (UserChatManager2.class) {
                instance = new UserChatManager2(context);
            }
        }
        return instance;
    }
    
    @Override
    protected boolean saveChatMessage(ChatMessage chatMessage) {
        return storage.saveMessage(chatMessage);
    }

    @Override
    protected void onMessagesReceived(List<ChatMessage> msgs) {
        storage.saveMessages(msgs);
    }

    @Override
    protected boolean updateMessage(ChatMessage msg) {
        return storage.updateMessage(msg);
    }

    /**
     * Two users match only when their types are equal and their ids match, with null and empty
     * counted as the same. For example, type 2 with ids null and "" matches, "5" and "5" match,
     * and "5" against null does not.
     */
    private boolean isSameUser(int type1, int type2, String userId1, String userId2) {
        if (type1 != type2) {
            return false;
        }
        if (TextUtils.isEmpty(userId1) && TextUtils.isEmpty(userId2)) {
            return true;
        }
        if (!TextUtils.isEmpty(userId1) && userId1.equals(userId2)) {
            return true;
        }
        return false;
    }
    
    @Override
    public ChatUser getChatUser(int type, String userId) {
        // The lookup checks the cache first and removes references the collector has already
        // cleared. A null reference is skipped but left in the list.
        for (Iterator<SoftReference<ChatUser>> iter = cachedUsers.iterator(); iter.hasNext();) {
            SoftReference<ChatUser> ref = iter.next();
            if (ref == null) {
                continue;
            }
            ChatUser cacheChatUser = ref.get();
            if (cacheChatUser == null) {
                iter.remove();
                continue;
            }
            if (isSameUser(type, cacheChatUser.type, userId, cacheChatUser.userId)) {
                Log.i(logTag, "userId : " + userId + " is in cache, cacheUser : " + cacheChatUser);
                return cacheChatUser;
            }
        }
        Log.i(logTag, "userId : " + userId + " not in cache, so query db.");
        ChatUser chatUser = null;
        try {
            // On a cache miss the store is queried. If it has nothing and the requested id is the
            // logged-in user's own id, a self user is built and saved so later lookups find it.
            // Any exception here is printed and the method goes on with a null user.
            chatUser = storage.getUser(type, userId);
            if (chatUser == null && !TextUtils.isEmpty(userId) && getCurrentUserId().equals(userId)) {
                chatUser = buildSelfUser();
                if (chatUser != null) {
                    storage.saveUser(chatUser);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (chatUser != null) {
            Log.i(logTag, "Add cache : " + chatUser);
            // Every user found in the store or built here is added to the cache. A miss that
            // returns null is not cached, so the next call queries the store again.
            cachedUsers.add(new SoftReference<ChatUser>(chatUser));
        }
        Log.i(logTag, "query user result : " + chatUser);
        return chatUser;
    }

    @Override
    protected void onMessageListChanged(List<ChatMessage> chatMessageQueue) {
        if (chatHandler == null || !chatHandler.isShowNotification() || chatMessageQueue.isEmpty()) {
            return;
        }
        ChatMessage lastMessage = null;
        // The queue is walked from the end, so the notification is shown for the newest entry that
        // has a sender. Null entries and entries with a null from are skipped, and at most one
        // notification is shown.
        for (int i = chatMessageQueue.size() - 1; i >= 0; i--) {
            lastMessage = chatMessageQueue.get(i);
            if (lastMessage == null) {
                continue;
            }
            if (lastMessage.from != null) {
                onLatestMessage(lastMessage);
                break;
            }
        }
    }

    @Override
    protected void onLatestMessage(ChatMessage chatMessage) {
        if (chatMessage == null) {
            Log.w(logTag, "notifycation chatMessage is null");
            return;
        }
        ChatUser chatUser = chatMessage.from;
        if (chatHandler == null || !chatHandler.isShowNotification() || chatUser == null) {
            return;
        }
        Log.i(logTag, "notifycation chatMessage:" + chatMessage);
        NotificationUtil.NotificationBuilder notifyBuilder = new NotificationUtil.NotificationBuilder();
        // The message's own icon takes precedence over the sender's avatar. If both are empty, no
        // image URL is set.
        if (!TextUtils.isEmpty(chatMessage.icon)) {
            notifyBuilder.setImageUrl(chatMessage.icon);
        } else if (!TextUtils.isEmpty(chatUser.avatar)) {
            notifyBuilder.setImageUrl(chatUser.avatar);
        }
        // The message type is passed as the notification id, so notifications of the same type
        // share one id.
        notifyBuilder.setNotificationId(chatMessage.type);
        notifyBuilder.setTitle(chatUser.nick);
        notifyBuilder.setContent(ChatMessageParser.getDisplayText(context, chatMessage.body));
        notifyBuilder.setActionType(0);
        
        Intent actionIntent = new Intent(context, ChatActivity.class);
        // The ChatActivity intent carries the sender under "chat_user", so tapping the
        // notification opens the chat with that sender.
        actionIntent.putExtra("chat_user", chatUser);
        actionIntent.addCategory(Intent.CATEGORY_DEFAULT);
        NotificationUtil.showNotification(context, actionIntent, notifyBuilder);
    }

    @Override
    protected void onReadStateChanged(Set<Integer> types, Set<String> userIds) {
        // Passing a null callback makes UserListResponseHandler call handleLoadUsers with notify
        // set to true, so messages waiting for these users are announced once the profiles arrive.
        loadUserFromNet(types, userIds, null);
    }

    @Override
    protected List<ChatSession> buildSessions(List<ChatMessage> chatMessages) {
        if (chatMessages == null || chatMessages.isEmpty()) {
            return null;
        }
        // Messages are grouped by a key built from the type and the peer id, with null ids turned
        // into "". Type 1 with peer "42" gives "1|42". Each later message in input order replaces
        // the stored session but adds the earlier unread count. So two unread messages for "1|42"
        // leave the second message's session with unreadNum 2.
        Map<String, ChatSession> chatSessionMap = new HashMap<String, ChatSession>();
        for (ChatMessage msg : chatMessages) {
            ChatSession chatSession = buildSession(msg);
            if (chatSession != null) {
                String key = chatSession.type + "|" + (TextUtils.isEmpty(chatSession.userId) ? "" : chatSession.userId);
                ChatSession sessionInMap = chatSessionMap.get(key);
                if (sessionInMap != null) {
                    chatSession.unreadNum += sessionInMap.unreadNum;
                }
                chatSessionMap.put(key, chatSession);
            }
        }

        List<ChatSession> sessionList = new ArrayList<ChatSession>();
        // The result follows HashMap key order, so the sessions come back in no particular order.
        // An empty or null input returns null rather than an empty list.
        for (String key : chatSessionMap.keySet()) {
            ChatSession session = chatSessionMap.get(key);
            if (session != null) {
                sessionList.add(session);
            }
        }
        return sessionList;
    }

    @Override
    protected ChatSession buildSession(ChatMessage msg) {
        if (msg == null) {
            return null;
        }
        ChatSession session = new ChatSession();
        String userId;
        // The peer is the receiver when the current user sent the message and the sender
        // otherwise. If no ChatUser is found for that peer, no session is produced and the message
        // is left out of buildSessions.
        if (msg.isSender) {
            userId = msg.acceptUserId;
        } else {
            userId = msg.fromUserId;
        }
        ChatUser chatUser = getChatUser(msg.type, userId);
        if (chatUser == null) {
            return null;
        }
        // Each message adds one unread only when it is not read. buildSessions adds these
        // per-message counts into the session totals.
        session.unreadNum = msg.isRead ? 0 : 1;
        session.type = msg.type;
        session.userId = chatUser.userId;
        session.nick = chatUser.nick;
        session.avatar = chatUser.avatar;
        session.lastContent = msg.body.toString();
        session.time = msg.time;
        return session;
    }

    @Override
    protected boolean saveChatUser(ChatUser chatUser) {
        return storage.updateUser(chatUser);
    }

    @Override
    protected void onSessionsLoaded(SessionCallback callback) {
        Log.i(logTag, "loadNetSession");
        ChatListParam param = new ChatListParam();
        // The request sends both the inherited userId field as uid and the logged-in id as
        // user_id. The answer reaches the caller through ChatListResponseHandler.
        param.uid = userId;
        param.user_id = getCurrentUserId();
        ChatApi.requestChatList(context, param , new ChatListResponseHandler(callback));
    }

    protected void loadUserFromNet(final Set<Integer> types, final Set<String> userIds, final SessionCallback callback) {
        // The request is sent only when at least one of the two sets has entries. Both sets are
        // then dereferenced, so a caller passing one set must also pass the other as non-null.
        if ((types != null && !types.isEmpty()) || (userIds != null && !userIds.isEmpty())) {
            Log.i(logTag, "loadUserFromNet types:" + types + ", userIds:" + userIds);
            ChatUserListParam param = new ChatUserListParam();
            param.user_id = getCurrentUserId();
            // The Integer set is copied into a primitive array in iteration order, because the
            // request parameter takes int[]. For example, {3, 7} becomes [3, 7] in whatever order
            // the HashSet yields them.
            int[] typeArray = new int[types.size()];
            int i = 0;
            Iterator<Integer> iter = types.iterator();
            while (iter.hasNext()) {
                Integer type = iter.next();
                typeArray[i] = type;
                i++;
            }
            param.type_list = typeArray;
            param.user_id_list = userIds.toArray(new String[userIds.size()]);
            ChatApi.requestChatUserList(context, param, new UserListResponseHandler(callback));
        }
    }

    private void handleLoadUsers(List<ChatUser> chatUserList, boolean notify) {
        Log.i(logTag, "handleLoadUsers chatUsers:" + chatUserList);
        List<ChatMessage> dbMsgs = new ArrayList<ChatMessage>();
        // Each downloaded user is saved to the store. Any cache entry that is cleared, null or
        // equal to the new user is removed first, and the new user is appended, so the cache holds
        // the freshest copy. The store is then asked for that user's messages with the flag true,
        // and they are collected for a second pass.
        for (ChatUser newUser : chatUserList) {
            storage.saveUser(newUser);
            for (Iterator<SoftReference<ChatUser>> iter = cachedUsers.iterator(); iter.hasNext();) {
                SoftReference<ChatUser> ref = iter.next();
                if (ref == null) {
                    iter.remove();
                    continue;
                }
                ChatUser userInCache = ref.get();
                if (userInCache == null || newUser.equals(userInCache)) {
                    iter.remove();
                }
            }
            cachedUsers.add(new SoftReference<ChatUser>(newUser));
            List<ChatMessage> msgList = storage.getMessageList(newUser.type, newUser.userId, true);
            if (msgList != null && !msgList.isEmpty()) {
                dbMsgs.addAll(msgList);
            }
        }
        Log.i(logTag, "db messages:" + dbMsgs);
        ChatMessage lastMsg = null;
        List<ChatMessage> notyMsgs = new ArrayList<ChatMessage>();
        for (ChatMessage msg : dbMsgs) {
            if (msg != null) {
                // After fillSenderInfo, a message whose notice flag is still set is skipped as a
                // conflict. Setting msg back to lastMsg keeps lastMsg pointing at the previous
                // good message. The other messages have notice cleared by the update path, are
                // written back and queued for listeners.
                fillSenderInfo(msg.type, msg);
                if (msg.notice) {
                    Log.w(logTag, "Load chatuser, but not in cache, it's conflict");
                    msg = lastMsg;
                } else {
                    storage.updateMessage(msg);
                    notyMsgs.add(msg);
                }
                lastMsg = msg;
            }
        }
        Log.i(logTag, "notyMsgs:" + notyMsgs);
        if (!notyMsgs.isEmpty() && notify) {
            // Only the queue is sorted. lastMsg is the last message accepted in storage order, not
            // necessarily the newest after sorting. Nothing is announced when notify is false,
            // which is how UserListResponseHandler avoids announcing while a session callback is
            // waiting.
            Collections.sort(notyMsgs);
            onLatestMessage(lastMsg);
            notifyListeners(notyMsgs);
        }
    }

    private List<ChatSession> handleLoadChatList(List<ChatItem> chatList, SessionCallback callback) {
        Log.i(logTag, "handleLoadChatList chatItems:" + chatList);
        List<ChatSession> sessions = null;
        if (chatList != null && !chatList.isEmpty()) {
            List<ChatMessage> msgList = new ArrayList<ChatMessage>();
            String currentUserId = getCurrentUserId();
            ChatMessage msg;
            Set<Integer> nocacheTypes = new HashSet<Integer>();
            Set<String> noCacheUserIds = new HashSet<String>();
            int unreadSum = 0;
            // Items with an empty chat body are dropped. A read value of 0 marks a message unread.
            // For example, items with read values 0, 1 and 0 give unreadSum 2, and the shared
            // "user_messages" counter is raised by 2 after the loop.
            for (ChatItem item : chatList) {
                if (TextUtils.isEmpty(item.chat)) {
                    continue;
                }
                msg = new ChatMessage();
                msg.type = item.type;
                msg.fromUserId = item.send_userid;
                msg.acceptUserId = item.accept_userid;
                msg.time = item.create_time;
                msg.remoteId = item.messageid;
                msg.body = ChatMessageParser.parseChatBody(item.chat);
                msg.notice = false;
                msg.isRead = (item.read != 0);
                unreadSum += msg.isRead ? 0 : 1;
                // isSender compares against getCurrentUserId, which is never null, so the equals
                // call cannot throw even when nobody is logged in.
                msg.isSender = currentUserId.equals(msg.fromUserId);
                msg.from = getChatUser(msg.type, msg.fromUserId);
                // The message and both sets are handed to recordMissingUsers. If either set is
                // non-empty afterwards, the sessions are not read here but requested after the
                // missing users are downloaded.
                recordMissingUsers(msg, nocacheTypes, noCacheUserIds);
                msgList.add(msg);
            }
            Collections.sort(msgList);
            onMessagesReceived(msgList);
            Log.i(logTag, "handleLoadChatList msgs:" + msgList);
            // In the missing-user case this method returns null, so ChatListResponseHandler first
            // passes null to the callback. UserListResponseHandler later calls the same callback
            // again with the sessions from the store.
            if (nocacheTypes.isEmpty() && noCacheUserIds.isEmpty()) {
                sessions = storage.getSessions(currentUserId);
            } else {
                loadUserFromNet(nocacheTypes, noCacheUserIds, callback);
            }
            if (unreadSum > 0) {
                MessageStateManager.getInstance(context).increaseUnread("user_messages", unreadSum);
            }
        }
        return sessions;
    }

    /**
     * This works like handleLoadChatList, but every message is marked read, no missing users are
     * recorded and the unread counter is left alone. It returns null for a null or empty input,
     * and an empty list when every item has an empty chat body.
     */
    private List<ChatMessage> toMessages(List<ChatItem> chatList) {
        List<ChatMessage> msgList = null;
        if (chatList != null && !chatList.isEmpty()) {
            msgList = new ArrayList<ChatMessage>();
            ChatMessage msg;
            String currentUserId = getCurrentUserId();
            for (ChatItem item : chatList) {
                if (TextUtils.isEmpty(item.chat)) {
                    continue;
                }
                msg = new ChatMessage();
                msg.type = item.type;
                msg.fromUserId = item.send_userid;
                msg.acceptUserId = item.accept_userid;
                msg.time = item.create_time;
                msg.remoteId = item.messageid;
                msg.body = ChatMessageParser.parseChatBody(item.chat);
                msg.notice = false;
                msg.isRead = true;
                msg.isSender = currentUserId.equals(msg.fromUserId);
                msg.from = getChatUser(msg.type, msg.fromUserId);
                msgList.add(msg);
            }
            Collections.sort(msgList);
            onMessagesReceived(msgList);
        }
        return msgList;
    }

    private void loadUserHistory(int type, String userId, int pageIndex, int count, List<ChatMessage> dbHistoryMessages, HistoryCallback callback) {
        Log.i(logTag, "loadUserHistory type:" + type + ", userId:" + userId);
        String currentUserId = getCurrentUserId();
        ChatHistoryParam param = new ChatHistoryParam();
        param.send_messageid = "";
        param.accept_messageid = "";
        ChatMessage sendHistoryMsg = null;
        // On the first page, when the store returned exactly one message, that message's remote id
        // is sent as the send or accept id depending on who sent it. Otherwise the store is asked
        // for a message in each direction between the two users, and either id stays "" when none
        // is found.
        if (pageIndex <= 1 && dbHistoryMessages != null && dbHistoryMessages.size() == 1) {
            sendHistoryMsg = dbHistoryMessages.get(0);
            Log.i(logTag, "Don't load db, user the message:" + sendHistoryMsg);
            if (sendHistoryMsg.isSender) {
                param.send_messageid = sendHistoryMsg.remoteId;
            } else {
                param.accept_messageid = sendHistoryMsg.remoteId;
            }
        } else {
            sendHistoryMsg = storage.getMessage(type, currentUserId, userId);
            Log.i(logTag, "Send msg : " + sendHistoryMsg);
            if (sendHistoryMsg != null) {
                param.send_messageid = sendHistoryMsg.remoteId;
            }
            ChatMessage acceptHistoryMsg = storage.getMessage(type, userId, currentUserId);
            Log.i(logTag, "Accept msg : " + acceptHistoryMsg);
            if (acceptHistoryMsg != null) {
                param.accept_messageid = acceptHistoryMsg.remoteId;
            }
        }
        param.uid = this.userId;
        param.user_id = currentUserId;
        param.to_user_id = userId;
        param.limit = count;

        // The page index travels with the callback in a HistoryRequest, so the response handler
        // can report which page it answers.
        HistoryRequest request = new HistoryRequest();
        request.index = pageIndex;
        request.callback = callback;

        ChatApi.requestChatHistory(context, param , new HistoryResponseHandler(request));
    }
    
    private void loadSystemHistory(int type, String userId, int pageIndex, int count, List<ChatMessage> dbHistoryMessages, HistoryCallback callback) {
        Log.i(logTag, "loadSystemHistory type:" + type + ", userId:" + userId);
        String currentUserId = getCurrentUserId();
        ChatHistoryByTypeParam param = new ChatHistoryByTypeParam();
        param.limit = count;
        param.type = type;
        param.uid = this.userId;
        param.user_id = currentUserId;
        ChatMessage sendHistoryMsg = null;
        // The system feed sends a create_time instead of message ids. On page 1 it comes from the
        // single stored message; on later pages from the store's lookup with peer as sender. It
        // stays unset when neither gives a message.
        if (pageIndex <= 1) {
            if (dbHistoryMessages != null && dbHistoryMessages.size() == 1) {
                sendHistoryMsg = dbHistoryMessages.get(0);
                param.create_time = sendHistoryMsg.time;
            }
        } else {
            sendHistoryMsg = storage.getMessage(type, userId, currentUserId);
            if (sendHistoryMsg != null) {
                param.create_time = sendHistoryMsg.time;
            }
        }
        HistoryRequest request = new HistoryRequest();
        request.index = pageIndex;
        request.callback = callback;
        ChatApi.requestChatHistoryByType(context, param , new HistoryResponseHandler(request));
    }

    private String getCurrentUserId() {
        // The result is "" rather than null when no user is logged in or the id is empty, so
        // callers can compare it with equals directly.
        return (loginUser != null && !TextUtils.isEmpty(loginUser.getUserId())) ? loginUser.getUserId() : "";
    }
    
    public void loadChatSession(final SessionCallback callback) {
        this.callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ChatSession> session = storage.getSessions(getCurrentUserId());
                Log.i(logTag, "loadChatSession session:" + session);
                // The network is asked only when the store has no sessions. In that case the
                // callback is answered later from a response handler, not from this task.
                if (session == null || session.isEmpty()) {
                    onSessionsLoaded(callback);
                } else {
                    if (callback != null) {
                        callback.onLoaded(session);
                    }
                }
            }
        });
    }

    public void loadHistoryMessage(final int type, final String userId, final int pageIndex, final int count, final HistoryCallback callback) {
        this.callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                String currentUserId = getCurrentUserId();
                List<ChatMessage> historyMessages = storage.getMessagePage(type, currentUserId, userId, pageIndex, count);
                Log.i(logTag, "loadHistoryMessage messages:" + historyMessages);
                // A server request is made only when the store yields zero or one message for the
                // page. A peer id equal to 0 under ChatStringUtils.isIntEqual selects the per-type
                // system history; any other id selects the two-user history.
                if (historyMessages == null || historyMessages.size() <= 1) {
                    if (!ChatStringUtils.isIntEqual(userId, 0)) {
                        loadUserHistory(type, userId, pageIndex, count, historyMessages, callback);
                    } else {
                        loadSystemHistory(type, userId, pageIndex, count, historyMessages, callback);
                    }
                }
                // A non-null local page is still delivered, so a page that also went to the
                // network reaches the callback twice with the same pageIndex. For example, page 1
                // with one stored message first gets that message, then the server list.
                if (historyMessages != null && callback != null) {
                    if (!TextUtils.isEmpty(currentUserId)) {
                        // Messages sent by the current user get a freshly built self user as their
                        // sender before delivery; this only runs when a user is logged in.
                        for (ChatMessage msg : historyMessages) {
                            if (currentUserId.equals(msg.fromUserId)) {
                                msg.from = buildSelfUser();
                            }
                        }
                    }
                    callback.onLoaded(pageIndex, historyMessages);
                }
            }
        });
    }

    public void bindIMService() {
        this.callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only messages the current user did not send are examined. Their missing senders
                // are recorded. A message with a known sender has notice cleared, its read state
                // updated and is written back. A message without a sender sets msg to lastMsg, so
                // lastMsg stays on the previous known-sender message.
                List<ChatMessage> msgList = storage.getMessagesByReadState(true);

                List<ChatMessage> notyMsgs = new ArrayList<ChatMessage>();
                HashSet<Integer> nocacheTypes = new HashSet<Integer>();
                HashSet<String> noCacheUserIds = new HashSet<String>();
                ChatMessage lastMsg = null;
                if (msgList != null && !msgList.isEmpty()) {
                    for (ChatMessage msg : msgList) {
                        if (!msg.isSender) {
                            recordMissingUsers(msg, nocacheTypes, noCacheUserIds);
                            if (msg.from != null) {
                                msg.notice = false;
                                updateReadState(msg.type, msg);
                                storage.updateMessage(msg);
                                notyMsgs.add(msg);
                            } else {
                                msg = lastMsg;
                            }
                            lastMsg = msg;
                        }
                    }
                }
                if (!notyMsgs.isEmpty()) {
                    Collections.sort(notyMsgs);
                    onLatestMessage(lastMsg);
                    notifyListeners(notyMsgs);
                }
                // This is always called, even with empty sets; loadUserFromNet then sends nothing.
                onReadStateChanged(nocacheTypes, noCacheUserIds);
            }
        });
    }

    public void markRead(int type, String userId) {
        // The shared unread counter is lowered by the count the store reports for this
        // conversation before the user record is removed from the store. The server is then told
        // the conversation is read, and its answer is only logged.
        int unreadSum = storage.countMessages(type, userId);
        Log.i(logTag, "type:" + type + ", userId:" + userId + ", unread sum:" + unreadSum);
        MessageStateManager.getInstance(context).decreaseUnread("user_messages", unreadSum);
        storage.removeUser(type, userId);


        ChatReadMsgParam.ChatUserData itemData = new ChatReadMsgParam.ChatUserData();
        itemData.type = type;
        itemData.user_id = userId;

        List<ChatReadMsgParam.ChatUserData> list = new ArrayList<ChatReadMsgParam.ChatUserData>();
        list.add(itemData);

        ChatReadMsgParam param = new ChatReadMsgParam();
        param.uid = this.userId;
        param.user_id = (loginUser != null) ? loginUser.getUserId() : "";
        param.data = list;

        ChatApi.requestChatReadMsg(context, param, chatReadCallback);
    }

    public interface HistoryCallback {
        void onLoaded(int pageIndex, List<ChatMessage> chatMsgList);
    }

    public interface SessionCallback {
        void onLoaded(List<ChatSession> session);
    }
    
    /**
     * Pairs a history callback with the page index it asked for, so the answer can be matched to
     * its request.
     */
    private class HistoryRequest {
        private HistoryCallback callback;
        private int index;
    }

    private class ChatListResponseHandler implements HttpResponseListener {
        private SessionCallback callback;
        private ChatListResponseHandler(SessionCallback callback) {
            this.callback = callback;
        }
        @Override
        public void onResponse(String url, int what, Object result, int arg, Request request, Map<String, String> responseHeaders) {
            List<ChatSession> sessions = null;
            Log.i(logTag, "result:" + result);
            // Only a response whose what value is 1 and whose result is a ChatListData is
            // processed. Anything else still calls the callback, with null.
            if (what == 1 && result != null && result instanceof ChatListData) {
                ChatListData chatList = (ChatListData) result;
                List<ChatItem> chatItems = chatList.list;
                sessions = handleLoadChatList(chatItems, callback);
            }
            Log.i(logTag, "Chat session : " + sessions);
            if (callback != null) {
                callback.onLoaded(sessions);
            }
        }
    }
    
    private class UserListResponseHandler implements HttpResponseListener {
        private SessionCallback callback;
        private UserListResponseHandler(SessionCallback callback) {
            this.callback = callback;
        }
        @Override
        public void onResponse(String url, int what, Object result, int arg, Request request, Map<String, String> responseHeaders) {
            // The list is assumed to hold ChatUser objects; the cast is unchecked. When what is
            // not 1 or the result is not a List, the waiting session callback is never called.
            if (what == 1 && result != null && result instanceof List<?>) {
                @SuppressWarnings("unchecked")
                List<ChatUser> chatUserList = (List<ChatUser>) result;
                // notify only when no session callback is waiting
                handleLoadUsers(chatUserList, (callback == null));
                // A waiting session callback receives the sessions freshly read from the store,
                // which now include the users just saved.
                if (callback != null) {
                    List<ChatSession> session = storage.getSessions(getCurrentUserId());
                    callback.onLoaded(session);
                }
            }
        }
    }

    private class HistoryResponseHandler implements HttpResponseListener {
        private HistoryRequest request;
        public HistoryResponseHandler(HistoryRequest request) {
            this.request = request;
        }
        @Override
        public void onResponse(String url, int what, Object result, int arg, Request request, Map<String, String> responseHeaders) {
            List<ChatMessage> msgList = null;
            // The callback is always called with the request's page index, even when the request
            // failed or the list was empty; in those cases it receives null.
            if (what == 1 
                    && result != null && (result instanceof ChatHistoryData)) {
                ChatHistoryData histroyData = (ChatHistoryData) result;
                if (histroyData.list != null && !histroyData.list.isEmpty()) {
                    List<ChatItem> historyList = histroyData.list;
                    msgList = toMessages(historyList);
                }
            }
            if (this.request != null && this.request.callback != null) {
                this.request.callback.onLoaded(this.request.index, msgList);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        context.unregisterReceiver(loginStatusReceiver);
        cachedUsers.clear();
        instance = null;
    }
}
