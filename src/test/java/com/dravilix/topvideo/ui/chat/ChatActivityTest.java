package com.dravilix.topvideo.ui.chat;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.probuf.Message;
import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.core.im.UserChatManager2;
import com.dravilix.topvideo.core.im.data.ChatMessage;
import com.dravilix.topvideo.core.im.data.ChatUser;
import com.dravilix.topvideo.core.im.data.SendStatus;
import com.dravilix.topvideo.core.im.dispatch.DispatcherManager;
import com.dravilix.topvideo.core.im.dispatch.PushMessageHandler;
import com.dravilix.topvideo.core.im.parser.ChatMessageParser;
import com.dravilix.topvideo.core.im.storage.MessageProvider;
import com.dravilix.topvideo.core.im.storage.MessageStorage2;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat with user 201 while logged in as 100, with no IM service bound (Robolectric binds none): a
 * pushed text opens its chat through its notification and stays shown when the server has no
 * history; a failed send is tried again from its resend button.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private final long now = System.currentTimeMillis() / 1000;
    private final Context context = RuntimeEnvironment.getApplication();
    private LoopbackApi api;

    @Before
    public void logIn() throws Exception {
        api = new LoopbackApi(path -> LoopbackApi.data(path.endsWith("login/mobile") ? LoopbackApi.loginData()
                : path.endsWith("chat/users") ? "[{\"type\":2001,\"user_id\":\"201\",\"nick\":\"Ann\"}]"
                : path.endsWith("chat/history") ? "{\"list\":[]}" : "{}"));
        Robolectric.setupContentProvider(MessageProvider.class, "com.dravilix.topvideo.core.im.storage.MessageProvider");
        // a manager left by an earlier test belongs to that test's application
        ReflectionHelpers.setStaticField(UserChatManager2.class, "instance", null);
        DispatcherManager.release();
        InitManager.initBeforeFirstActivityCreate();
        LoopbackApi.logIn();
        // started with the main screen
        UserChatManager2.getInstance(context);
    }

    @After
    public void logOut() {
        UserChatManager2.getInstance(context).release();
        DispatcherManager.release();
        LoginManager.getInstance(context).logout();
        SessionManager.release();
        api.stop();
    }

    @Test
    public void pushedMessageOpensItsChatAndStaysShown() {
        new PushMessageHandler(context).onResponse(103, null, Message.PushMessageRequest.newBuilder().setUserid(100)
                .addMessageList(Message.PushMessageRequest.PushMessage.newBuilder().setMessageid("m1")
                        .setCreateTime((int) now).setSendUserid("201")
                        .setMessage("{\"type\":2001,\"chat\":{\"chat_type\":0,\"chat_data\":{\"content\":\"hi\"}}}")).build());
        // the unknown sender is fetched, then the message announced
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        idleUntil(() -> notifications.size() > 0);
        Intent intent = shadowOf(notifications.getNotification(2001).contentIntent).getSavedIntent();

        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertEquals("Ann", activity.getTitle().toString());
        idleUntil(() -> api.requests.toString().contains("/chat/history {"));
        assertTrue(api.requests.toString(), api.requests.toString().contains("\"to_user_id\":\"201\""));
        // the empty server page arrives and leaves the stored message in place
        long until = System.currentTimeMillis() + 2000;
        idleUntil(() -> System.currentTimeMillis() > until);
        ListView list = (ListView) activity.findViewById(R.id.chat_msg_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("hi", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.yf_chat_text)).getText().toString());
        MessageStorage2 storage = new MessageStorage2(context);
        assertEquals(0, storage.countMessages(2001, "201"));
        assertTrue(api.requests.toString(), api.requests.toString().contains("/chat/read {"));

        // no IM connection: nothing is sent or stored, the text stays for another try
        EditText input = (EditText) activity.findViewById(R.id.chat_input);
        input.setText("hello");
        activity.findViewById(R.id.chat_send).performClick();
        assertEquals("hello", input.getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, storage.getMessagePage(2001, "100", "201", 1, 20).size());
    }

    @Test
    public void failedSendIsTriedAgainFromItsResendButton() {
        // a text whose send failed an hour ago
        ChatMessage mine = new ChatMessage();
        mine.type = 2001;
        mine.fromUserId = "100";
        mine.acceptUserId = "201";
        mine.isSender = true;
        mine.msgUUID = "u1";
        mine.time = now - 3600;
        mine.status = SendStatus.SEND_FAILD;
        mine.errorCode = 5;
        mine.body = ChatMessageParser.parseChatBody("{\"chat_type\":0,\"chat_data\":{\"content\":\"hello\"}}");
        // as sendChatMessage does, it carries the own user as sender
        mine.from = new ChatUser();
        mine.from.type = 2001;
        mine.from.userId = "100";
        MessageStorage2 storage = new MessageStorage2(context);
        storage.saveMessage(mine);
        ChatUser ann = new ChatUser();
        ann.type = 2001;
        ann.userId = "201";
        ann.nick = "Ann";
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class,
                new Intent(context, ChatActivity.class).putExtra("chat_user", ann)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.chat_msg_list);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        View resend = list.getAdapter().getView(0, null, list).findViewById(R.id.yf_btn_resend);
        assertEquals(View.VISIBLE, resend.getVisibility());

        resend.performClick();
        // tried again now; with no IM connection it fails at once
        ChatMessage stored = storage.getMessagePage(2001, "100", "201", 1, 20).get(0);
        assertTrue(stored.time >= now);
        assertEquals(SendStatus.SEND_FAILD, stored.status);
        assertEquals(-1, stored.errorCode);
    }
}
