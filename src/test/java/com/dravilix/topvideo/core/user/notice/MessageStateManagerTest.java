package com.dravilix.topvideo.core.user.notice;

import android.content.Context;

import com.dravilix.probuf.Message;
import com.dravilix.topvideo.core.im.dispatch.DispatcherManager;
import com.dravilix.topvideo.core.im.dispatch.PushMessageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * Pushed messages of a watched type raise the unread badge of the type and of its group until
 * the type is read; chat unread counts share the group.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageStateManagerTest {

    private static Message.PushMessageRequest pushes(int type, int count) {
        Message.PushMessageRequest.Builder request = Message.PushMessageRequest.newBuilder().setUserid(7);
        for (int i = 0; i < count; i++) {
            request.addMessageList(Message.PushMessageRequest.PushMessage.newBuilder()
                    .setMessageid("m" + i).setCreateTime(100 + i).setSendUserid("0")
                    .setMessage("{\"type\":" + type + ",\"data\":{\"id\":\"m" + i + "\",\"title\":\"t\",\"content\":\"c\"}}"));
        }
        return request.build();
    }

    @Test
    public void pushesCountUnderTheirGroupUntilRead() {
        Context context = RuntimeEnvironment.getApplication();
        MessageStateManager states = MessageStateManager.getInstance(context);
        states.clearUnread("1003");
        states.clearUnread("user_messages");
        states.watchPushType(1003, "user_messages");
        // In front of the user: no system notification for the pushes.
        DispatcherManager.setShowNotificationForAll(false);

        new PushMessageHandler(context).onResponse(103, null, pushes(1003, 2));
        // A type nobody watches is not counted.
        new PushMessageHandler(context).onResponse(103, null, pushes(1004, 1));

        assertEquals(2, states.getUnreadSum(MessageStateManager.msgType1003Key));
        assertEquals(2, states.getUnreadSum("user_messages"));
        assertEquals(0, states.getUnreadSum("1004"));

        states.increaseUnread("user_messages", 3);
        states.clearUnread(MessageStateManager.msgType1003Key);
        assertEquals(0, states.getUnreadSum("1003"));
        assertEquals(3, states.getUnreadSum("user_messages"));

        states.decreaseUnread("user_messages", 5);
        assertEquals(0, states.getUnreadSum("user_messages"));
    }
}
