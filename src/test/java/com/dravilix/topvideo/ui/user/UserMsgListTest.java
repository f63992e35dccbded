/*
 * Opens the message list with an empty message store and an unread counter reset to zero, then
 * lets the chat manager fill it from a LoopbackApi that returns one unread message from user 201
 * and that user's nickname. The row shows the nickname and the unread tip, and MessageStateManager
 * counts one unread. Tapping the row sends a ChatUser for 201 to ChatActivity, and building that
 * activity brings the count to zero. After a pause and resume, the list hides the tip. The
 * singletons built here are released at the end, before the api stops.
 */
package com.dravilix.topvideo.ui.user;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.im.UserChatManager2;
import com.dravilix.topvideo.core.im.data.ChatUser;
import com.dravilix.topvideo.core.im.dispatch.DispatcherManager;
import com.dravilix.topvideo.core.im.storage.MessageProvider;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.SessionManager;
import com.dravilix.topvideo.core.user.notice.MessageStateManager;
import com.dravilix.topvideo.ui.chat.ChatActivity;
import com.dravilix.topvideo.ui.user.activity.UserMsgListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message list, opened with nothing stored, shows the server's chats one row per peer with the
 * peer's name and its unread badge, counts the unread under the my page badge, and opens the chat
 * of a tapped row; back from the read chat, both badges are gone.
 */
@RunWith(RobolectricTestRunner.class)
public class UserMsgListTest {

    @Test
    public void serverChatsBecomeSessionRows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Whole seconds, written into the message's create_time.
        long now = System.currentTimeMillis() / 1000;
        // chat/list carries one message, unread (read 0), from 201 to 100; chat/users supplies the
        // nick Ann for 201; every other path gets {}.
        LoopbackApi api = new LoopbackApi(path -> LoopbackApi.data(path.endsWith("login/mobile") ? LoopbackApi.loginData()
                : path.endsWith("chat/list") ? "{\"list\":[{\"type\":2001,\"messageid\":\"m1\",\"send_userid\":\"201\","
                + "\"accept_userid\":\"100\",\"create_time\":" + now + ",\"read\":0,"
                + "\"chat\":{\"chat_type\":0,\"chat_data\":{\"content\":\"hi\"}}}]}"
                : path.endsWith("chat/users") ? "[{\"type\":2001,\"user_id\":\"201\",\"nick\":\"Ann\"}]" : "{}"));
        // Registers the message provider under its authority, so the message storage goes through
        // Robolectric's resolver and starts with no rows.
        Robolectric.setupContentProvider(MessageProvider.class, "com.dravilix.topvideo.core.im.storage.MessageProvider");
        // Clearing the static instance makes getInstance build a new chat manager, with this
        // test's provider and api, instead of returning an older one.
        ReflectionHelpers.setStaticField(UserChatManager2.class, "instance", null);
        DispatcherManager.release();
        InitManager.initBeforeFirstActivityCreate();
        LoopbackApi.logIn();
        MessageStateManager states = MessageStateManager.getInstance(context);
        // Resets the counter, so the sum of 1 checked later can only come from the server's
        // message.
        states.clearUnread("user_messages");

        ActivityController<UserMsgListActivity> screen = Robolectric.buildActivity(UserMsgListActivity.class).setup();
        UserMsgListActivity activity = screen.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_chat_msg_list);
        // Waits for the adapter to hold the row and for the RecyclerView to have laid it out,
        // because getChildAt(0) is read next.
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.chat_session_title)).getText().toString());
        // chat_session_tip is the row's unread badge.
        assertTrue(list.getChildAt(0).findViewById(R.id.chat_session_tip).isShown());
        assertEquals(1, states.getUnreadSum("user_messages"));

        list.getChildAt(0).findViewById(R.id.user_msg_item_root).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the peer as a ChatUser parcelable under chat_user.
        assertEquals("201", ((ChatUser) chat.getParcelableExtra("chat_user")).userId);
        // Building the chat for that peer is what brings the unread sum to 0.
        Robolectric.buildActivity(ChatActivity.class, chat).setup();
        idleUntil(() -> states.getUnreadSum("user_messages") == 0);
        // The pause and resume make the list rebind, and the tip is then hidden for the read
        // session.
        screen.pause().resume();
        idleUntil(() -> !list.getChildAt(0).findViewById(R.id.chat_session_tip).isShown());
        // Released in the reverse order of setup: chat manager, dispatcher, login, session, then
        // the api.
        UserChatManager2.getInstance(context).release();
        DispatcherManager.release();
        LoginManager.getInstance(context).logout();
        SessionManager.release();
        api.stop();
    }
}
