package com.dravilix.topvideo.core.user.notice;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.core.im.MessageHandleType;
import com.dravilix.topvideo.core.im.callback.MessageListCallback;
import com.dravilix.topvideo.core.im.data.MessageData;
import com.dravilix.topvideo.core.im.data.PushMsgBody;
import com.dravilix.topvideo.core.im.dispatch.AbsBodyDispatcher;
import com.dravilix.topvideo.core.im.dispatch.DispatcherManager;

import java.util.List;

/**
 * 未读消息计数：每个推送类型一个计数，并挂在一个父键（如"user_messages"）下，父键的计数是其下各项之和。
 * Counts are kept in preferences so the badges survive a restart.
 */
public class MessageStateManager {
    private static final String TAG = "MessageStateManager";
    private static final String PREF_NAME = "message_state";
    private static final String PARENT_PREFIX = "parent_of_";

    /**
     * Push type of the upload (my reports) messages.
     */
    public static final String msgType1003Key = "1003";

    private static MessageStateManager instance;

    private SharedPreferences preferences;
    private Context context;

    private MessageListCallback<PushMsgBody> pushReceiver = new MessageListCallback<PushMsgBody>() {
        @Override
        public void onMessageListLoaded(int msgType, List<MessageData<PushMsgBody>> messageList) {
            int count = messageList != null ? messageList.size() : 0;
            Log.d(TAG, "onMessageListLoaded type: " + msgType + " count: " + count);
            if (count > 0) {
                String key = String.valueOf(msgType);
                increaseUnread(key, count);
                String parent = getParentKey(key);
                if (parent != null) {
                    increaseUnread(parent, count);
                }
            }
        }
    };

    public static synchronized MessageStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageStateManager(context.getApplicationContext());
        }
        return instance;
    }

    private MessageStateManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Counts pushes of this type, under the given parent key as well.
     */
    public void watchPushType(int type, String parentKey) {
        String key = String.valueOf(type);
        preferences.edit().putString(PARENT_PREFIX + key, parentKey).commit();
        AbsBodyDispatcher<PushMsgBody> dispatcher = DispatcherManager.getDispatcherByType(context,
                MessageHandleType.MESSAGE_TYPE_PUSH);
        if (dispatcher != null) {
            dispatcher.addTypedReceiver(type, pushReceiver);
        }
    }

    private String getParentKey(String key) {
        return preferences.getString(PARENT_PREFIX + key, null);
    }

    public synchronized int getUnreadSum(String key) {
        return preferences.getInt(key, 0);
    }

    public synchronized void increaseUnread(String key, int count) {
        if (count > 0) {
            preferences.edit().putInt(key, getUnreadSum(key) + count).commit();
        }
    }

    /**
     * Never goes below zero.
     */
    public synchronized void decreaseUnread(String key, int count) {
        if (count > 0) {
            preferences.edit().putInt(key, Math.max(0, getUnreadSum(key) - count)).commit();
        }
    }

    /**
     * Marks everything of this key read; its count is also taken off its parent.
     */
    public synchronized void clearUnread(String key) {
        int count = getUnreadSum(key);
        preferences.edit().putInt(key, 0).commit();
        String parent = getParentKey(key);
        if (parent != null) {
            decreaseUnread(parent, count);
        }
        Log.d(TAG, "clearUnread key: " + key + " count: " + count);
    }
}
