/*
 * Exercises the chat screen against two servers: StubServer for HTTP calls (login, chat list,
 * history, read) and ImServer for the IM protocol. Before each test, logIn clears singletons left
 * by earlier tests and logs in a fresh mobile number. It starts the app's IM link through
 * UserChatManager2 and a second RpcManager logged in as user 201. It waits until the IM log shows
 * both logins and the chat list request has been sent. Texts pushed to user 201 collect in a
 * shared list, so tests can see what arrived on that side. logOut disconnects the second link and
 * releases the managers.
 */
package com.dravilix.topvideo.ui.chat;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.probuf.Message;
import com.dravilix.rpc.api.ConnectionListener;
import com.dravilix.rpc.api.ResponseCallback;
import com.dravilix.rpc.service.RpcManager;
import com.dravilix.rpc.service.SendCallback;
import com.dravilix.topvideo.LoopbackApi;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.core.im.UserChatManager2;
import com.dravilix.topvideo.core.im.data.ChatMessage;
import com.dravilix.topvideo.core.im.data.ChatUser;
import com.dravilix.topvideo.core.im.data.SendStatus;
import com.dravilix.topvideo.core.im.dispatch.DispatcherManager;
import com.dravilix.topvideo.core.im.parser.ChatMessageParser;
import com.dravilix.topvideo.core.im.storage.MessageProvider;
import com.dravilix.topvideo.core.im.storage.MessageStorage2;
import com.dravilix.topvideo.core.init.InitManager;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.SessionManager;
import com.dravilix.topvideo.core.login.provider.LoginProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.ImServer;
import stubserver.StubServer;

import static com.dravilix.topvideo.LoopbackApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat against the stand-in server, logged in as a new user with the app's IM link (IMService, bound as
 * the start binds it) logged in on the IM stand-in, and user 201 (Ann) on a link of her own: a text sent
 * from the chat screen reaches the IM stand-in, is pushed to Ann and comes back in the chat history;
 * Ann's text opens its chat through its notification; a failed send goes out from its resend button.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Static, so it keeps counting across tests in one JVM. Each logIn increments it first, giving
     * mobile numbers 13900000111, 13900000112 and so on.
     */
    private static int users = 10;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written from the receive callback and read by idleUntil conditions; a copy-on-write list
     * gives each read a consistent snapshot whatever thread adds to it.
     */
    private final List<String> annReceived = new CopyOnWriteArrayList<String>();
    private String me;
    private StubServer server;
    private ImServer im;
    private RpcManager ann;

    @Before
    public void logIn() throws Exception {
        Robolectric.setupContentProvider(MessageProvider.class, "com.dravilix.topvideo.core.im.storage.MessageProvider");
        // a manager left by an earlier test belongs to that test's application
        ReflectionHelpers.setStaticField(UserChatManager2.class, "instance", null);
        DispatcherManager.release();
        InitManager.initBeforeFirstActivityCreate();
        // a new user each time (the stand-in keeps every chat), logged in with the code the stand-in sent
        server = StubServer.startIfAbsent();
        ApiConfig.init(StubServer.baseUrl());
        // The login provider is registered before the session and login managers are released and
        // the fresh login runs.
        Robolectric.setupContentProvider(LoginProvider.class, "com.dravilix.topvideo.core.login.provider.LoginProvider");
        SessionManager.release();
        LoginManager.release();
        String mobile = "139000001" + (++users);
        // Keeps the logged-in user id; the assertions and the messages addressed to this user are
        // built from it.
        me = LoopbackApi.logIn(server, mobile);
        im = ImServer.running();

        ann = new RpcManager();
        // Command 103 carries pushes; only the text of the push's first message is recorded.
        ann.addReceiver(103, (cmd, state, push) -> annReceived.add(((Message.PushMessageRequest) push).getMessageList(0).getMessage()));
        ann.addConnectionListener(new ConnectionListener() {
            @Override
            public void onConnected() {
                // The login-verify request (command 13) for user 201 is sent from onConnected, so
                // it goes out each time this link connects.
                send(ann, 13, Message.LoginVerifyRequest.newBuilder().setUid("ann-phone").setUserid(201).build());
            }

            @Override
            public void onDisconnected() {
            }
        });
        // The IM log persists across tests. Requiring the 201 login at or after this index proves
        // it came from this test's connection.
        int from = im.log.size();
        ann.connect("127.0.0.1", im.port());
        // the app's link, as the main screen starts it
        UserChatManager2.getInstance(context);
        // Waits until both links are logged in on the IM server: user 201's and the app's own.
        idleUntil(() -> im.log.lastIndexOf("login-verify userid=201") >= from && im.log.contains("login-verify userid=" + me));
        // and its sessions asked for once logged in
        idleUntil(() -> server.bodies("/chat/list").toString().contains("\"user_id\":\"" + me + "\""));
        long settled = System.currentTimeMillis() + 300;
        // The condition turns true only after 300 ms of wall-clock time, while idleUntil keeps
        // running the loopers.
        idleUntil(() -> System.currentTimeMillis() > settled);
    }

    @After
    public void logOut() {
        ann.disconnect();
        UserChatManager2.getInstance(context).release();
        DispatcherManager.release();
        LoginManager.getInstance(context).logout();
        SessionManager.release();
    }

    private static void send(RpcManager link, int cmd, com.google.protobuf.Message message) {
        // Responses to these sends are ignored; the callback only fixes the response type as
        // SendMessageToClientResponse.
        ResponseCallback<Message.SendMessageToClientResponse> ignored = (seq, state, response) -> { };
        link.sendMessage(cmd, message, new SendCallback(cmd, ignored, Message.SendMessageToClientResponse.class,
                Message.SendMessageToClientResponse.getDefaultInstance()));
    }

    /**
     * The chat partner handed to ChatActivity as the "chat_user" extra: type 2001 with user id
     * "201".
     */
    private static ChatUser ann() {
        ChatUser ann = new ChatUser();
        ann.type = 2001;
        ann.userId = "201";
        ann.nick = "Ann Lee";
        return ann;
    }

    /** The last row shows its text as sent: neither sending nor to be sent again. */
    private static boolean sent(ListView list) {
        View row = lastRow(list);
        return row.findViewById(R.id.yf_chat_sending).getVisibility() == View.GONE
                && row.findViewById(R.id.yf_btn_resend).getVisibility() == View.GONE;
    }

    private static View lastRow(ListView list) {
        // The row is built new through getView; with an empty adapter the position would be -1, so
        // lastText checks the count first.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private static String lastText(ListView list) {
        // Returns null while the list is empty, so text.equals(lastText(...)) stays false until
        // rows exist.
        return list.getAdapter().getCount() == 0 ? null
                : ((TextView) lastRow(list).findViewById(R.id.yf_chat_text)).getText().toString();
    }

    @Test
    public void textFromTheChatScreenReachesAnnAndComesBackInTheHistory() {
        String text = "hello";
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class,
                new Intent(context, ChatActivity.class).putExtra("chat_user", ann())).setup().get();
        EditText input = (EditText) activity.findViewById(R.id.chat_input);
        input.setText(text);
        activity.findViewById(R.id.chat_send).performClick();
        // Sending clears the input field at once.
        assertEquals("", input.getText().toString());

        // stored by the IM stand-in, pushed to Ann's link and acknowledged there; sent on the screen
        ListView list = (ListView) activity.findViewById(R.id.chat_msg_list);
        // Passes only when the text reached user 201's link and the last row shows neither the
        // sending mark nor the resend button.
        idleUntil(() -> annReceived.toString().contains(text) && sent(list));
        // The IM log entry must show the chat as sent from this user, with the type 2001 text
        // body.
        assertTrue(im.log.toString(), im.log.toString().contains("chat " + me + " {\"type\":2001,\"chat\":{\"chat_type\":0,\"chat_data\":{\"content\":\"" + text));

        // without the local copy the chat reads it back from the server's history
        new MessageStorage2(context).clearAll();
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class,
                new Intent(context, ChatActivity.class).putExtra("chat_user", ann())).setup().get();
        ListView history = (ListView) again.findViewById(R.id.chat_msg_list);
        idleUntil(() -> text.equals(lastText(history)));
        assertTrue(server.bodies("/chat/history").toString(), server.bodies("/chat/history").toString().contains("\"to_user_id\":\"201\""));
    }

    @Test
    public void textFromAnnOpensItsChatThroughItsNotification() {
        String text = "hi";
        // Command 1003 from user 201, addressed to this user. The message is JSON whose body is
        // itself an escaped JSON string. The nanoTime uuid keeps each message unique on the
        // server.
        send(ann, 1003, Message.SendChatMessageRequest.newBuilder().setUid("ann-phone").setUserid(201)
                .setMessage("{\"title\":\"Ann:hi\",\"type\":2001,\"body\":\"{\\\"type\\\":2001,\\\"chat\\\":{\\\"chat_type\\\":0,"
                        + "\\\"chat_data\\\":{\\\"content\\\":\\\"" + text + "\\\"}}}\"}")
                .setMessageUuid("u" + System.nanoTime())
                .addUserList(Message.SendChatMessageRequest.Userinfo.newBuilder().setAcceptUserid(Integer.parseInt(me))).build());
        // pushed to the app's link; Ann's profile is fetched, then the text announced
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification id 2001 is the chat message type.
        idleUntil(() -> notifications.getNotification(2001) != null);
        // The notification's PendingIntent keeps its intent, so the screen is built from exactly
        // what a tap would open.
        Intent intent = shadowOf(notifications.getNotification(2001).contentIntent).getSavedIntent();

        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The title is the partner's nick, "Ann Lee", which the screen can only show if the
        // profile was fetched.
        assertEquals("Ann Lee", activity.getTitle().toString());
        ListView list = (ListView) activity.findViewById(R.id.chat_msg_list);
        idleUntil(() -> text.equals(lastText(list)));
        // Opening the chat reports it as read to the server.
        idleUntil(() -> !server.bodies("/chat/read").isEmpty());
    }

    @Test
    public void messageOfAnUnknownKindFromAnnShowsAsNotSupported() {
        // a kind of message (chat_type 7) this version doesn't know
        send(ann, 1003, Message.SendChatMessageRequest.newBuilder().setUid("ann-phone").setUserid(201)
                .setMessage("{\"title\":\"Ann:[card]\",\"type\":2001,\"body\":\"{\\\"type\\\":2001,\\\"chat\\\":{\\\"chat_type\\\":7,"
                        + "\\\"chat_data\\\":{\\\"content\\\":\\\"card\\\"}}}\"}")
                .setMessageUuid("u" + System.nanoTime())
                .addUserList(Message.SendChatMessageRequest.Userinfo.newBuilder().setAcceptUserid(Integer.parseInt(me))).build());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        idleUntil(() -> notifications.getNotification(2001) != null);

        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class,
                new Intent(context, ChatActivity.class).putExtra("chat_user", ann())).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.chat_msg_list);
        // The unknown kind still shows as a row, with the not-supported string as its text.
        idleUntil(() -> context.getString(R.string.yf_chat_content_not_support).equals(lastText(list)));
    }

    @Test
    public void failedSendGoesOutFromItsResendButton() {
        String text = "again";
        // a text whose send failed an hour ago
        ChatMessage mine = new ChatMessage();
        mine.type = 2001;
        mine.fromUserId = me;
        mine.acceptUserId = "201";
        mine.isSender = true;
        mine.msgUUID = "u" + System.nanoTime();
        // time is in seconds: the current time minus 3600, one hour ago.
        mine.time = System.currentTimeMillis() / 1000 - 3600;
        mine.status = SendStatus.SEND_FAILD;
        mine.errorCode = 5;
        mine.body = ChatMessageParser.parseChatBody("{\"chat_type\":0,\"chat_data\":{\"content\":\"" + text + "\"}}");
        // as sendChatMessage does, it carries the own user as sender
        mine.from = new ChatUser();
        mine.from.type = 2001;
        mine.from.userId = me;
        // Saved before the screen opens, so the screen loads it from storage as its last row.
        new MessageStorage2(context).saveMessage(mine);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class,
                new Intent(context, ChatActivity.class).putExtra("chat_user", ann())).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.chat_msg_list);
        idleUntil(() -> text.equals(lastText(list)));
        View resend = lastRow(list).findViewById(R.id.yf_btn_resend);
        // A failed message's row shows the resend button.
        assertEquals(View.VISIBLE, resend.getVisibility());

        resend.performClick();
        // The resend must reach user 201 and leave the row in its sent state.
        idleUntil(() -> annReceived.toString().contains(text) && sent(list));
    }
}
