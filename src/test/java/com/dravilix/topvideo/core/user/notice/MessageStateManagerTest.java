/*
 * Feeds built PushMessageRequest objects straight into PushMessageHandler without a network. It
 * then reads unread counts from the MessageStateManager singleton by type key and by group key. It
 * checks that watched types add to their own badge and their group's, that unwatched types do not
 * count, and how manual increases, clears and decreases combine.
 */
package com.dravilix.topvideo.core.user.notice;

import android.content.Context;

import com.dravilix.probuf.Message;
import com.dravilix.topvideo.core.im.dispatch.DispatcherManager;
import com.dravilix.topvideo.core.im.dispatch.PushMessageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Pushed messages of a watched type raise the unread badge of the type and of its group until
 * the type is read; chat unread counts share the group.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageStateManagerTest {

    /**
     * Builds one request with count messages for user 7, ids m0 to m(count - 1) and createTime 100
     * + i, each carrying JSON of the given type. All of them go through a single onResponse call.
     */
    private static void push(Context context, int type, int count) {
        Message.PushMessageRequest.Builder request = Message.PushMessageRequest.newBuilder().setUserid(7);
        for (int i = 0; i < count; i++) {
            request.addMessageList(Message.PushMessageRequest.PushMessage.newBuilder().setMessageid("m" + i)
                    .setCreateTime(100 + i).setSendUserid("0").setMessage("{\"type\":" + type
                            + ",\"data\":{\"id\":\"m" + i + "\",\"title\":\"t\",\"content\":\"c\"}}"));
        }
        new PushMessageHandler(context).onResponse(103, null, request.build());
    }

    @Test
    public void pushesCountUnderTheirGroupUntilRead() {
        Context context = RuntimeEnvironment.getApplication();
        MessageStateManager states = MessageStateManager.getInstance(context);
        // The manager is a singleton, so counts left by earlier tests are cleared first.
        states.clearUnread("1003");
        states.clearUnread("user_messages");
        // Links pushes of type 1003 to the group "user_messages", so each one raises both counts.
        states.watchPushType(1003, "user_messages");
        // In front of the user: no system notification for the pushes.
        DispatcherManager.setShowNotificationForAll(false);
        push(context, 1003, 2);
        // A type nobody watches is not counted.
        push(context, 1004, 1);
        // Two 1003 pushes give 2 on the type and 2 on the group; the unwatched 1004 stays at 0.
        assertEquals(List.of(2, 2, 0), List.of(states.getUnreadSum(MessageStateManager.msgType1003Key),
                states.getUnreadSum("user_messages"), states.getUnreadSum("1004")));

        // Trace: the group goes 2 + 3 = 5. Clearing the type removes its 2, leaving 3. Decreasing
        // by 1 leaves 2. The type read as "1003" must then be 0.
        states.increaseUnread("user_messages", 3);
        states.clearUnread(MessageStateManager.msgType1003Key);
        states.decreaseUnread("user_messages", 1);
        assertEquals(List.of(0, 2), List.of(states.getUnreadSum("1003"), states.getUnreadSum("user_messages")));
        // Never below zero.
        states.decreaseUnread("user_messages", 5);
        assertEquals(0, states.getUnreadSum("user_messages"));
    }
}
