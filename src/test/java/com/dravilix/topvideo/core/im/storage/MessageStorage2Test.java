/*
 * Registers MessageProvider under its authority, builds a MessageStorage2 over it and saves two
 * peers, then stores text messages built by message() and checks sessions, counts, read marking
 * and send status through the storage's queries. message() treats a message as sent when from is
 * ME: a sent one is already read and carries the own user, a uuid and SENDING status; a received
 * one is unread and carries remoteId "r" plus its time. Sessions are asked for as ME, so each peer
 * is one session.
 */
package com.dravilix.topvideo.core.im.storage;

import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.im.data.ChatMessage;
import com.dravilix.topvideo.core.im.data.ChatSession;
import com.dravilix.topvideo.core.im.data.ChatUser;
import com.dravilix.topvideo.core.im.data.SendStatus;
import com.dravilix.topvideo.core.im.protocol.ChatBody;
import com.dravilix.topvideo.core.im.protocol.ChatMsgType;
import com.dravilix.topvideo.core.im.protocol.chat.ChatTextContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Chat messages go through the message provider: sessions per peer with unread counts, read
 * marking and send status.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageStorage2Test {
    /**
     * Users and messages share this type, and the count and page queries are asked for it.
     */
    private static final int TYPE = 2001;
    private static final String ME = "100";
    private static final String PEER_A = "201";
    private static final String PEER_B = "202";

    private MessageStorage2 storage;

    @Before
    public void setUp() {
        // Test key for the id encryption; the real one is a setting of the run.
        CryptConfig.secretKey1001 = "0123456789abcdef";
        Robolectric.setupContentProvider(MessageProvider.class, "com.dravilix.topvideo.core.im.storage.MessageProvider");
        storage = new MessageStorage2(RuntimeEnvironment.getApplication());
        storage.saveUser(user(PEER_A, "A"));
        storage.saveUser(user(PEER_B, "B"));
    }

    private static ChatUser user(String id, String nick) {
        ChatUser user = new ChatUser();
        user.type = TYPE;
        user.userId = id;
        user.nick = nick;
        return user;
    }

    private static ChatMessage message(String from, String to, long time, String text) {
        ChatTextContent content = new ChatTextContent();
        content.content = text;
        ChatBody body = new ChatBody();
        body.chat_type = ChatMsgType.TEXT;
        body.chat_data = content;
        ChatMessage msg = new ChatMessage();
        msg.type = TYPE;
        msg.fromUserId = from;
        msg.acceptUserId = to;
        msg.time = time;
        msg.body = body;
        // Whether the message is sent decides isRead, so only received messages add to unread
        // counts.
        msg.isSender = ME.equals(from);
        msg.isRead = msg.isSender;
        if (msg.isSender) {
            // As sendChatMessage does, a sent message carries the own user as sender.
            msg.from = user(ME, "me");
            msg.msgUUID = "uuid-" + time;
            msg.status = SendStatus.SENDING;
        } else {
            // The remote id comes from the time alone, so a message built again with the same time
            // has the same remote id.
            msg.remoteId = "r" + time;
        }
        return msg;
    }

    @Test
    public void sessionsAreOnePerPeerNewestFirstWithUnreadCounts() {
        storage.saveMessages(Arrays.asList(message(PEER_A, ME, 10, "a1"), message(PEER_A, ME, 20, "a2"),
                message(PEER_B, ME, 25, "b1")));
        storage.saveMessage(message(ME, PEER_A, 30, "mine"));
        // The same remote message delivered again replaces the stored one.
        storage.saveMessage(message(PEER_A, ME, 20, "a2"));

        List<ChatSession> sessions = storage.getSessions(ME);
        assertEquals(2, sessions.size());
        assertEquals(PEER_A, sessions.get(0).userId);
        assertEquals(30, sessions.get(0).time);
        assertEquals(2, sessions.get(0).unreadNum);
        assertEquals(PEER_B, sessions.get(1).userId);
        assertEquals(1, sessions.get(1).unreadNum);
        // countMessages gives 2 for A, matching its unread count, not the three messages stored
        // for it.
        assertEquals(2, storage.countMessages(TYPE, PEER_A));
    }

    @Test
    public void markingAPeerReadClearsOnlyItsUnreadCount() {
        storage.saveMessages(Arrays.asList(message(PEER_A, ME, 10, "a1"), message(PEER_B, ME, 25, "b1")));

        // A's session stays after this call with 0 unread, listed after B because its time 10 is
        // older than 25.
        storage.removeUser(TYPE, PEER_A);

        assertEquals(0, storage.countMessages(TYPE, PEER_A));
        assertEquals(1, storage.countMessages(TYPE, PEER_B));
        List<ChatSession> sessions = storage.getSessions(ME);
        assertEquals(PEER_B, sessions.get(0).userId);
        assertEquals(1, sessions.get(0).unreadNum);
        assertEquals(0, sessions.get(1).unreadNum);
    }

    @Test
    public void sendStatusIsKeptAcrossUpdates() {
        storage.saveMessage(message(PEER_A, ME, 10, "a1"));
        ChatMessage sent = message(ME, PEER_A, 30, "mine");
        storage.saveMessage(sent);
        // The status is changed on the same object that was saved, and updateMessage writes it
        // over the stored row; the page shows one row for it, not two.
        sent.status = SendStatus.SEND_FAILD;
        storage.updateMessage(sent);

        // Page 1 with 20 per page holds both messages.
        List<ChatMessage> page = storage.getMessagePage(TYPE, ME, PEER_A, 1, 20);
        assertEquals(2, page.size());
        // Oldest first within the page; a received message counts as sent.
        assertEquals(SendStatus.SEND_SUCCESS, page.get(0).status);
        assertEquals("uuid-30", page.get(1).msgUUID);
        assertEquals(SendStatus.SEND_FAILD, page.get(1).status);
        assertEquals("mine", ((ChatTextContent) page.get(1).body.chat_data).content);
        // A page beyond the last gives null, not an empty list.
        assertNull(storage.getMessagePage(TYPE, ME, PEER_A, 2, 20));
    }
}
