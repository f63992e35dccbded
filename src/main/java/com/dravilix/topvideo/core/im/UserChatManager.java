/*
 * Abstract base for the chat client. The constructor starts a callback thread, registers with the
 * chat and service dispatchers and binds IMService, whose binder supplies the IM client used for
 * sends. Incoming chat batches are turned into ChatMessage objects on the callback thread, given
 * sender and read state, sorted, passed to the subclass hooks and fanned out to global, per-user
 * and per-type listeners. Outgoing messages are sent through the IM client, and the server's
 * answer updates their status in place. Storage, user lookup and session building are left to
 * subclasses.
 */
package com.dravilix.topvideo.core.im;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.im.callback.ChatEventListener;
import com.dravilix.topvideo.core.im.callback.ChatStateListener;
import com.dravilix.topvideo.core.im.callback.ImProtoCallback;
import com.dravilix.topvideo.core.im.callback.MessageListCallback;
import com.dravilix.topvideo.core.im.callback.MessageListener;
import com.dravilix.topvideo.core.im.data.ChatMessage;
import com.dravilix.topvideo.core.im.data.ChatSession;
import com.dravilix.topvideo.core.im.data.ChatUser;
import com.dravilix.topvideo.core.im.data.MessageData;
import com.dravilix.topvideo.core.im.data.SendStatus;
import com.dravilix.topvideo.core.im.dispatch.ChatBodyDispatcher;
import com.dravilix.topvideo.core.im.dispatch.DispatcherManager;
import com.dravilix.topvideo.core.im.dispatch.ServiceBodyDispatcher;
import com.dravilix.topvideo.core.im.parser.ChatMessageParser;
import com.dravilix.topvideo.core.im.parser.ChatStringUtils;
import com.dravilix.topvideo.core.im.protocol.ChatBody;
import com.dravilix.topvideo.core.im.protocol.ChatMsgType;
import com.dravilix.topvideo.core.im.protocol.ProtocolData;
import com.dravilix.topvideo.core.im.protocol.SendChatMessage;
import com.dravilix.topvideo.core.im.protocol.ServiceMsgBody;
import com.dravilix.topvideo.core.im.protocol.chat.BaseChatContent;
import com.dravilix.topvideo.core.im.protocol.data.ChatUserInfo;
import com.dravilix.topvideo.core.im.service.IMService;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public abstract class UserChatManager {

    private static final String TAG = "UserChatManager";
    private static final String CALLBACK_THREAD_NAME = "CALLBACK_THREAD";
    protected Context context;
    /**
     * Starts as the device UUID and is replaced by the temporary id from each login event; doSend
     * passes it as the first argument of the send.
     */
    protected String userId;
    /**
     * Is null when nobody is logged in and after an anonymous login, which makes isLoggedIn false
     * and blocks sendChatMessage.
     */
    protected UserInfo2 loginUser;
    private IMService imService;
    /**
     * Stays null until the service binds, and sendChatMessage refuses to send while it is null.
     */
    private ImProtoCallback imClient;
    protected ChatBodyDispatcher chatHandler;
    protected ServiceBodyDispatcher serviceHandler;
    /**
     * Posts to one background thread, so incoming batches are processed one at a time and in
     * arrival order.
     */
    protected Handler callbackHandler;
    /**
     * The message listener sets are copy-on-write, so callers may add or remove while the callback
     * thread fans out; the maps holding the per-user and per-type sets are plain and unlocked.
     */
    private Set<MessageListener> chatMessageListeners = new CopyOnWriteArraySet<MessageListener>();
    /**
     * Keyed by the sender's user id of incoming messages.
     */
    private Map<String, Set<MessageListener>> userChatMessageReceivers = new HashMap<String, Set<MessageListener>>();
    /**
     * Keyed by message type, for messages whose sender's user id compares equal to 0.
     */
    private SparseArray<Set<MessageListener>> typeChatMessageReceivers = new SparseArray<Set<MessageListener>>();
    /**
     * For each message type, the sender ids whose messages are marked read on arrival.
     */
    private SparseArray<Set<String>> readUsers = new SparseArray<Set<String>>();
    /**
     * Message types whose messages from sender id 0 are marked read on arrival.
     */
    private Set<Integer> readTypes = new HashSet<Integer>();
    private Set<ChatSessionListener> chatSessionListeners = new HashSet<UserChatManager.ChatSessionListener>();

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                Log.i(TAG, "onServiceConnected mService:" + service);
                // Direct access to the service is only possible through its local ServiceBinder;
                // any other binder makes the manager unbind and stop the service.
                if (service instanceof IMService.ServiceBinder) {
                    IMService.ServiceBinder serviceBinder = (IMService.ServiceBinder) service;
                    imService = serviceBinder.getService();
                    imService.addAuthListener(loginListener);
                    // startMonitor returns the client that doSend uses for every send.
                    imClient = imService.startMonitor();
                } else {
                    Log.e(TAG, "onServiceConnected service " + service + " is not ok!");
                    context.unbindService(serviceConnection);
                    context.stopService(new Intent(context, IMService.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the service reference is dropped here; imClient keeps its last value.
            imService = null;
        }
    };

    private ChatEventListener loginListener = new ChatEventListener() {

        // Passed to onSessionsLoaded; its onLoaded discards the list it receives.
        private UserChatManager2.SessionCallback sessionCallback = new UserChatManager2.SessionCallback() {

            @Override
            public void onLoaded(List<ChatSession> list) {

            }
        };

        @Override
        public void onLoginForTerminate(String tempUserId) {

            Log.i(TAG, "onLoginForTerminate uid:" + tempUserId);
            userId = tempUserId;
            loginUser = null;
            try {
                if (TextUtils.isEmpty(LoginManager.getInstance(context).getUserName())) {
                    onSessionsLoaded(sessionCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoginForUser(String tempUserId, String loginUserId) {
            Log.i(TAG, "onLoginForUser uid:" + tempUserId + ", userId:" + loginUserId);
            userId = tempUserId;
            loginUser = LoginManager.getInstance(context).getUserInfo();
            try {
                if (!TextUtils.isEmpty(LoginManager.getInstance(context).getUserName())) {
                    onSessionsLoaded(sessionCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private MessageListCallback<ChatBody> chatMessageCallback = new MessageListCallback<ChatBody>() {

        @Override
        public void onMessageListLoaded(final int messageType, final List<MessageData<ChatBody>> messages) {
            // Null or empty batches are dropped before anything is posted to the callback thread.
            if (messages != null && !messages.isEmpty()) {
                callbackHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        List<ChatMessage> list = new ArrayList<ChatMessage>();
                        // This local set shadows the field of the same name and collects the types
                        // that have missing users, for onReadStateChanged.
                        Set<Integer> readTypes = new HashSet<Integer>();
                        Set<String> readUserIds = new HashSet<String>();
                        ChatMessage noticeMessage = null;
                        for (MessageData<ChatBody> m : messages) {
                            ChatMessage message = new ChatMessage();
                            ProtocolData protocolData = m.protocolData;
                            if (protocolData != null) {
                                message.remoteId = protocolData.messageid;
                                message.time = protocolData.createTime;
                                message.fromUserId = protocolData.sendUserId;
                            } else {
                                // Without protocol data the message has no remote id or sender,
                                // and its time is now in seconds.
                                message.time = System.currentTimeMillis() / 1000;
                            }
                            message.type = messageType;
                            message.body = m.body;
                            message.icon = message.body.icon;
                            // An empty string when nobody is logged in.
                            message.acceptUserId = loginUser != null ? loginUser.getUserId() : "";
                            message.isSender = false;
                            fillSenderInfo(messageType, message);
                            recordMissingUsers(message, readTypes, readUserIds);
                            // Keeps the last message in delivery order whose sender is known; it
                            // stays null if every sender is unknown.
                            if (!message.notice) {
                                noticeMessage = message;
                            }
                            list.add(message);
                            Log.i(TAG, "onReceiveChatMessage ChatMessage : " + message);
                        }
                        // Sorting uses ChatMessage's own ordering and happens after noticeMessage
                        // is chosen.
                        Collections.sort(list);
                        // The order is fixed: subclass storage first, then the latest message,
                        // then the listeners, then the report of missing users.
                        UserChatManager.this.onMessagesReceived(list);
                        onLatestMessage(noticeMessage);
                        notifyListeners(list);
                        onReadStateChanged(readTypes, readUserIds);
                    }
                });
            }
        }
    };

    private MessageListCallback<ServiceMsgBody> serviceMessageCallback = new MessageListCallback<ServiceMsgBody>() {

        @Override
        public void onMessageListLoaded(int messageType, final List<MessageData<ServiceMsgBody>> messages) {
            if (messages != null && !messages.isEmpty()) {
                callbackHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        for (MessageData<ServiceMsgBody> m : messages) {
                            ChatUserInfo userInfo = (ChatUserInfo) m.body;
                            if (userInfo != null) {
                                ChatUser user = new ChatUser();
                                user.type = userInfo.type;
                                user.userId = userInfo.user_id;
                                user.nick = userInfo.nick;
                                user.avatar = userInfo.avatar;
                                user.group = userInfo.group;
                                UserChatManager.this.saveChatUser(user);
                            }
                        }
                    }
                });
            }
        }
    };

    public UserChatManager(Context context) {
        this.context = context.getApplicationContext();
        // Login state is read once here; later changes arrive only through loginListener.
        loginUser = LoginManager.getInstance(this.context).getUserInfo();
        userId = DeviceUtils.getUuid(this.context);

        HandlerThread callbackThread = new HandlerThread(CALLBACK_THREAD_NAME);
        callbackThread.start();
        callbackHandler = new Handler(callbackThread.getLooper());

        // The lookup can return null, in which case this manager never receives that kind of
        // message.
        chatHandler = (ChatBodyDispatcher) DispatcherManager.getDispatcherByType(this.context,
                MessageHandleType.MESSAGE_TYPE_CHAT);
        if (chatHandler != null) {
            chatHandler.addReceiver(chatMessageCallback);
        }
        serviceHandler = (ServiceBodyDispatcher) DispatcherManager.getDispatcherByType(this.context,
                MessageHandleType.MESSAGE_TYPE_SERVICE);
        if (serviceHandler != null) {
            serviceHandler.addTypedReceiver(3001, serviceMessageCallback);
        }
        // Binding is asynchronous, so sends fail the login check until onServiceConnected sets
        // imClient.
        bindIMService();
    }

    private void bindIMService() {
        Intent intent = new Intent(context, IMService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public boolean isLoggedIn() {
        // Both a login user and a non-empty user id are required.
        return loginUser != null && !TextUtils.isEmpty(loginUser.getUserId());
    }

    /**
     * Returns null when not logged in or when no client is bound. Otherwise it returns the message
     * at once with status SENDING, and the send listener later changes that same object to success
     * or failure.
     */
    public ChatMessage sendChatMessage(ChatMsgType chatMsgType, BaseChatContent baseChatContent, String acceptUserId,
            ChatMessageReceiver cr) {
        ChatMessage cm = null;
        if (isLoggedIn() && imClient != null) {
            try {
                ChatBody cb = new ChatBody();
                cb.chat_data = baseChatContent;
                cb.chat_type = chatMsgType;
                cm = new ChatMessage();
                cm.acceptUserId = acceptUserId;
                // Uses the same 2001 type that buildSelfUser gives the local user.
                cm.type = 2001;
                cm.body = cb;
                cm.status = SendStatus.SENDING;
                cm.time = System.currentTimeMillis() / 1000;
                cm.fromUserId = loginUser.getUserId();
                cm.isSender = true;
                cm.isRead = true;
                cm.from = buildSelfUser();
                // A fresh UUID identifies this message to the server; resendMessage reuses it.
                cm.msgUUID = ChatStringUtils.generateUuid();
                doSend(cm, cr);
                // The message is saved after the send has been issued, and the log records whether
                // the save worked.
                Log.i(TAG, "saveChatMessage " + saveChatMessage(cm));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.w(TAG, "SendMessage faild, has not do login by userId.");
        }
        return cm;
    }

    /**
     * Reuses the same object and UUID, resets the status to SENDING and the time to now, and
     * updates the stored row. It does not check the login first. If the client or login user is
     * null, doSend throws and its catch marks the message SEND_FAILD with code -1.
     */
    public void resendMessage(ChatMessage sendingFaildMessage, ChatMessageReceiver cr) {
        if (sendingFaildMessage != null) {
            Log.i(TAG, "Resend message : " + sendingFaildMessage);
            sendingFaildMessage.status = SendStatus.SENDING;
            sendingFaildMessage.time = System.currentTimeMillis() / 1000;
            doSend(sendingFaildMessage, cr);
            updateMessage(sendingFaildMessage);
        }
    }

    private void doSend(final ChatMessage cm, final ChatMessageReceiver cr) {
        try {
            JSONObject joFinal = new JSONObject();
            // Builds the wire body: for type 2001 it is {"type":2001,"chat":<body JSON>}.
            // cm.body.toString() must therefore produce valid JSON, or the catch path runs.
            JSONObject joBody = new JSONObject(cm.body.toString());
            joFinal.put("type", cm.type);
            joFinal.put("chat", joBody);
            SendChatMessage sendMsg = new SendChatMessage();
            sendMsg.type = cm.type;
            sendMsg.body = joFinal.toString();
            // The title is the sender's nick, a colon and the body's display text; a null cm.from
            // throws here and ends in the catch path.
            sendMsg.title = cm.from.nick + ":" + ChatMessageParser.getDisplayText(context, cm.body);
            imClient.sendChatWithListener(userId, loginUser.getUserId(), cm.acceptUserId, cm.msgUUID, sendMsg,
                    new ChatStateListener() {

                        // The server's acknowledgement sets the remote id and the server's time,
                        // persists the message and then notifies the caller.
                        @Override
                        public void onStateChanged(String remoteId, long time) {
                            cm.status = SendStatus.SEND_SUCCESS;
                            cm.remoteId = remoteId;
                            cm.time = time;
                            Log.i(TAG, "updateChatMessage " + updateMessage(cm));
                            if (cr != null) {
                                cr.onMessage(cm);
                            }
                        }

                        @Override
                        public void onError(int error, String msg) {
                            cm.status = SendStatus.SEND_FAILD;
                            cm.errorCode = error;
                            cm.reason = msg;
                            Log.i(TAG, "updateChatMessage " + updateMessage(cm));
                            if (cr != null) {
                                cr.onMessage(cm);
                            }
                        }
                    });
            // Session listeners see the message right after it is issued, while its status is
            // still SENDING.
            ChatSession session = buildSession(cm);
            if (session != null) {
                for (ChatSessionListener listener : chatSessionListeners) {
                    listener.onSessionUpdated(session);
                }
            }
        } catch (Exception e) {
            // A local failure sets code -1 and notifies the caller, but only changes the message
            // in memory; updateMessage is not called here.
            e.printStackTrace();
            cm.status = SendStatus.SEND_FAILD;
            cm.errorCode = -1;
            cm.reason = "Exception when send.";
            if (cr != null) {
                cr.onMessage(cm);
            }
        }
    }

    /**
     * Adds the type and the user id when the sender has no ChatUser, and when the recipient has
     * none. Ids that compare equal to 0 are not added.
     */
    protected void recordMissingUsers(ChatMessage message, Set<Integer> types, Set<String> userIds) {
        if (message.from == null) {
            types.add(message.type);
            if (!ChatStringUtils.isIntEqual(message.fromUserId, 0)) {
                userIds.add(message.fromUserId);
            }
        }
        if (getChatUser(message.type, message.acceptUserId) == null) {
            types.add(message.type);
            if (!ChatStringUtils.isIntEqual(message.acceptUserId, 0)) {
                userIds.add(message.acceptUserId);
            }
        }
    }

    /**
     * Read state is set first; notice is true exactly when no ChatUser is found for the sender.
     */
    protected void fillSenderInfo(int messageType, ChatMessage message) {
        updateReadState(messageType, message);
        ChatUser user = getChatUser(messageType, message.fromUserId);
        message.from = user;
        message.notice = user == null;
    }

    /**
     * Example: after addReadUser(2001, "42"), a type-2001 message from "42" arrives with isRead
     * true and one from "43" with false. A sender id of 0 is checked against readTypes instead.
     */
    protected void updateReadState(int messageType, ChatMessage message) {
        String fromUserId = message.fromUserId;
        if (ChatStringUtils.isIntEqual(fromUserId, 0)) {
            message.isRead = readTypes.contains(messageType);
        } else {
            Set<String> userIds = readUsers.get(messageType);
            message.isRead = userIds != null && userIds.contains(fromUserId);
        }
    }

    protected ChatUser buildSelfUser() {
        ChatUser user = null;
        if (loginUser != null) {
            user = new ChatUser();
            user.type = 2001;
            user.userId = loginUser.getUserId();
            user.avatar = loginUser.getAvatar();
            user.group = loginUser.getGroup();
            user.nick = loginUser.getNickName();
        }
        return user;
    }

    public abstract ChatUser getChatUser(int messageType, String fromUserId);

    /**
     * Messages with no sender user reach no listener at all. The rest are grouped by type when the
     * sender's id compares equal to 0, and by sender id otherwise. Per-user receivers are called
     * first, then per-type receivers, then global listeners and session listeners with every kept
     * message.
     */
    protected void notifyListeners(List<ChatMessage> messages) {
        if (messages != null && !messages.isEmpty()) {
            List<ChatMessage> list = new ArrayList<ChatMessage>();
            Map<String, List<ChatMessage>> userIdMessages = new HashMap<String, List<ChatMessage>>();
            SparseArray<List<ChatMessage>> typeMessages = new SparseArray<List<ChatMessage>>();
            for (ChatMessage message : messages) {
                ChatUser user = message.from;
                if (user == null) {
                    Log.w(TAG, "notifyHandle chatUser is null");
                } else {
                    list.add(message);
                    if (ChatStringUtils.isIntEqual(user.userId, 0)) {
                        int messageType = message.type;
                        List<ChatMessage> _notices = typeMessages.get(messageType);
                        if (_notices == null) {
                            _notices = new ArrayList<ChatMessage>();
                        }
                        _notices.add(message);
                        typeMessages.put(messageType, _notices);
                        Log.i(TAG, "notifyHandle notify for type");
                    } else {
                        String userId = user.userId;
                        List<ChatMessage> _messages = userIdMessages.get(userId);
                        if (_messages == null) {
                            _messages = new ArrayList<ChatMessage>();
                        }
                        _messages.add(message);
                        userIdMessages.put(userId, _messages);
                        Log.i(TAG, "notifyHandle notify for userId");
                    }
                }
            }
            if (!userIdMessages.isEmpty()) {
                for (String userId : userIdMessages.keySet()) {
                    List<ChatMessage> _messages = userIdMessages.get(userId);
                    Set<MessageListener> _listeners = userChatMessageReceivers.get(userId);
                    if (_listeners != null && !_listeners.isEmpty()) {
                        for (MessageListener l : _listeners) {
                            l.onMessagesReceived(_messages);
                        }
                    }
                }
            }
            int size = typeMessages.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    int messageType = typeMessages.keyAt(i);
                    List<ChatMessage> _notices = typeMessages.valueAt(i);
                    Set<MessageListener> _listeners = typeChatMessageReceivers.get(messageType);
                    if (_listeners != null && !_listeners.isEmpty()) {
                        for (MessageListener l : _listeners) {
                            l.onMessagesReceived(_notices);
                        }
                    }
                }
            }
            if (!list.isEmpty()) {
                for (MessageListener listener : chatMessageListeners) {
                    listener.onMessagesReceived(list);
                }
                // buildSessions may return null, in which case session listeners are skipped.
                List<ChatSession> sessions = buildSessions(list);
                if (sessions != null) {
                    for (ChatSessionListener listener : chatSessionListeners) {
                        listener.onSessionsUpdated(sessions);
                    }
                }
            }
        }
    }

    /**
     * Delegates with a null user id, so which set changes depends on how
     * ChatStringUtils.isIntEqual compares null with 0.
     */
    public void addReadType(int type) {
        addReadUser(type, null);
    }

    public void removeReadType(int messageType) {
        removeReadUser(messageType, null);
    }

    public void addReadUser(int messageType, String userId) {
        if (ChatStringUtils.isIntEqual(userId, 0)) {
            readTypes.add(messageType);
            Log.i(TAG, "addReadUser readTypes:" + readTypes);
        } else {
            Set<String> userIds = readUsers.get(messageType);
            if (userIds == null) {
                userIds = new HashSet<String>();
            }
            userIds.add(userId);
            readUsers.put(messageType, userIds);
            Log.i(TAG, "addReadUser readUsers:" + readUsers);
        }
    }

    /**
     * A type entry is removed only when its set is already null or empty, so a set emptied by this
     * call stays until the next call.
     */
    public void removeReadUser(int messageType, String userId) {
        if (ChatStringUtils.isIntEqual(userId, 0)) {
            readTypes.remove(messageType);
            Log.i(TAG, "removeReadUserId readTypes:" + readTypes);
        } else {
            Set<String> userIds = readUsers.get(messageType);
            if (userIds != null && !userIds.isEmpty()) {
                userIds.remove(userId);
            } else {
                readUsers.remove(messageType);
            }
        }
    }

    public void addChatMessageListener(MessageListener cr) {
        chatMessageListeners.add(cr);
    }

    /**
     * An id comparing equal to 0 registers for the whole message type. Any other id registers for
     * messages whose sender has that id. Copy-on-write sets let the callback thread iterate while
     * receivers are added.
     */
    public void addChatMessageReceiver(int messageType, String acceptUserId, MessageListener cr) {
        if (ChatStringUtils.isIntEqual(acceptUserId, 0)) {
            Set<MessageListener> _listeners = typeChatMessageReceivers.get(messageType);
            if (_listeners == null) {
                _listeners = new CopyOnWriteArraySet<MessageListener>();
            }
            _listeners.add(cr);
            typeChatMessageReceivers.put(messageType, _listeners);
            Log.i(TAG, "addChatMessageReceiver typeChatMsgReceivers :" + typeChatMessageReceivers);
        } else {
            Set<MessageListener> _listeners = userChatMessageReceivers.get(acceptUserId);
            if (_listeners == null) {
                _listeners = new CopyOnWriteArraySet<MessageListener>();
            }
            if (!_listeners.contains(cr)) {
                _listeners.add(cr);
                userChatMessageReceivers.put(acceptUserId, _listeners);
                Log.i(TAG, "addChatMessageReceiver userChatMsgReceivers :" + userChatMessageReceivers);
            }
        }
    }

    /**
     * Removes the listener from the global set, from the first per-user set that contains it, and
     * from every per-type set. Per-type sets left empty stay in place.
     */
    public void removeChatMessageReceiver(MessageListener cr) {
        chatMessageListeners.remove(cr);

        Set<Map.Entry<String, Set<MessageListener>>> entrySet = userChatMessageReceivers.entrySet();
        Iterator<Map.Entry<String, Set<MessageListener>>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Set<MessageListener>> entry = iterator.next();
            Set<MessageListener> _listeners = entry.getValue();
            if (_listeners != null && _listeners.contains(cr)) {
                _listeners.remove(cr);
                if (_listeners.isEmpty()) {
                    // An emptied per-user set is removed through the iterator so that the loop
                    // keeps working.
                    iterator.remove();
                } else {
                    userChatMessageReceivers.put(entry.getKey(), _listeners);
                }
                break;
            }
        }

        for (int i = 0; i < typeChatMessageReceivers.size(); i++) {
            Set<MessageListener> _listeners = typeChatMessageReceivers.valueAt(i);
            if (_listeners != null) {
                _listeners.remove(cr);
            }
        }

        Log.i(TAG, "removeChatMessageReceiver userChatMsgReceivers :" + userChatMessageReceivers);
        Log.i(TAG, "removeChatMessageReceiver typeChatMsgReceivers :" + typeChatMessageReceivers);
    }

    /**
     * Unbinds only if the service has connected. It clears the message listeners and the read
     * state, but not the session listeners.
     */
    public void release() {
        if (imService != null) {
            imService.removeAuthListener(loginListener);
            context.unbindService(serviceConnection);
        }
        if (chatHandler != null) {
            chatHandler.removeReceiver(chatMessageCallback);
        }
        if (serviceHandler != null) {
            serviceHandler.removeReceiver(serviceMessageCallback);
        }
        chatMessageListeners.clear();
        userChatMessageReceivers.clear();
        typeChatMessageReceivers.clear();
        readTypes.clear();
        readUsers.clear();
    }

    public void addChatSessionListener(ChatSessionListener listener) {
        if (listener != null) {
            chatSessionListeners.add(listener);
        }
    }

    public void removeChatSessionListener(ChatSessionListener listener) {
        chatSessionListeners.remove(listener);
    }

    protected abstract void onMessageListChanged(List<ChatMessage> messages);

    /**
     * Called on the callback thread with the sorted batch, before any listener sees it.
     */
    protected abstract void onMessagesReceived(List<ChatMessage> messages);

    /**
     * Receives the message types and user ids that recordMissingUsers collected for the batch.
     */
    protected abstract void onReadStateChanged(Set<Integer> readTypes, Set<String> readUserIds);

    /**
     * Receives the last message with a known sender, or null.
     */
    protected abstract void onLatestMessage(ChatMessage message);

    protected abstract void onSessionsLoaded(UserChatManager2.SessionCallback sessionCallback);

    protected abstract List<ChatSession> buildSessions(List<ChatMessage> messages);

    protected abstract ChatSession buildSession(ChatMessage chatMessage);

    /**
     * Like updateMessage, its boolean result is only logged by this class.
     */
    protected abstract boolean saveChatMessage(ChatMessage message);

    protected abstract boolean updateMessage(ChatMessage message);

    /**
     * Called on the callback thread once for each user in a 3001 service message.
     */
    protected abstract boolean saveChatUser(ChatUser user);

    /**
     * Receives the same ChatMessage object after an acknowledgement, a server error or a local
     * exception.
     */
    public static interface ChatMessageReceiver {
        public abstract void onMessage(ChatMessage message);
    }

    /**
     * onSessionUpdated fires once for each issued send, and onSessionsUpdated fires after each
     * incoming batch that has messages with a known sender.
     */
    public static interface ChatSessionListener {

        public void onSessionUpdated(ChatSession session);

        public void onSessionsUpdated(List<ChatSession> sessions);
    }
}
