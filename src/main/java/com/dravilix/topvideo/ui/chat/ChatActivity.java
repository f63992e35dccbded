/*
 * Runs a one-to-one private chat with the ChatUser passed in the intent. onCreate builds the list
 * and input bar, registers messageListener with the UserChatManager2 singleton, asks for the first
 * history page and marks the conversation read. Incoming messages are appended on the UI thread,
 * and each batch marks the conversation read again. Sent and resent messages go through
 * sendReceiver, which only redraws the list. The adapter and views exist before the listener is
 * registered, so no callback finds them missing. onDestroy removes the listener so the singleton
 * stops calling a finished activity.
 */
package com.dravilix.topvideo.ui.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dravilix.base.utils.Log;
import com.dravilix.base.widget.list.BaseListViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseToolBarActivity;
import com.dravilix.topvideo.core.im.UserChatManager;
import com.dravilix.topvideo.core.im.UserChatManager2;
import com.dravilix.topvideo.core.im.callback.MessageListener;
import com.dravilix.topvideo.core.im.data.ChatMessage;
import com.dravilix.topvideo.core.im.data.ChatUser;
import com.dravilix.topvideo.core.im.protocol.ChatMsgType;
import com.dravilix.topvideo.core.im.protocol.chat.ChatTextContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信聊天：与 extra "chat_user" 的一对一会话，显示历史消息、接收新消息并发送文字。
 */
public class ChatActivity extends BaseToolBarActivity implements View.OnClickListener {
    private static final String TAG = "ChatActivity";
    /**
     * Number of messages asked for with the first history page, which is page index 1.
     */
    private static final int PAGE_SIZE = 20;

    private ChatUser chatUser;
    private ChatMsgAdapter adapter;
    private ListView listView;
    private EditText inputView;
    private UserChatManager2 chatManager;

    /**
     * Called by the chat manager with new messages of this conversation, possibly off the main
     * thread. The list is changed and scrolled on the UI thread, and the conversation is marked
     * read right away because it is on screen.
     */
    private MessageListener messageListener = new MessageListener() {
        @Override
        public void onMessagesReceived(final List<ChatMessage> messageList) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.addMessages(messageList);
                    // getCount() - 1 is the index of the last row, so with rows 0..n-1, selecting
                    // n-1 scrolls to the newest message.
                    listView.setSelection(adapter.getCount() - 1);
                }
            });
            chatManager.markRead(chatUser.type, chatUser.userId);
        }
    };

    /**
     * Passed with every send and resend. It adds no row and only redraws the list on the UI
     * thread, so rows already shown are bound again.
     */
    private UserChatManager.ChatMessageReceiver sendReceiver = new UserChatManager.ChatMessageReceiver() {
        @Override
        public void onMessage(ChatMessage message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatUser = getIntent().getParcelableExtra("chat_user");
        Log.d(TAG, "onCreate chatUser: " + chatUser);
        // Without a chat user there is no conversation, so the activity closes before any layout
        // is set or listener registered. The null check in onDestroy covers this path.
        if (chatUser == null) {
            finish();
            return;
        }
        setContentView(R.layout.yf_act_chat);
        setTitle(chatUser.nick);
        listView = (ListView) findViewById(R.id.chat_msg_list);
        inputView = (EditText) findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(this);
        // Some senders, such as system accounts, take no replies.
        findViewById(R.id.chat_input_bar).setVisibility(chatUser.isReply() ? View.VISIBLE : View.GONE);
        adapter = new ChatMsgAdapter(this);
        // An empty list from the start, so messages can be added when there is no history.
        adapter.setData(new ArrayList<ChatMessage>());
        adapter.setOnListItemClickListener(new BaseListViewAdapter.OnListItemClickListener<ChatMessage>() {
            @Override
            public void onListItemClick(View v, int position, ChatMessage item, BaseListViewAdapter.ListViewHolder holder) {
                // Only the resend button of a row acts. The row's message is sent again through
                // sendReceiver, and the list is redrawn at once.
                if (v.getId() == R.id.yf_btn_resend) {
                    chatManager.resendMessage(item, sendReceiver);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        listView.setAdapter(adapter);

        chatManager = UserChatManager2.getInstance(this);
        chatManager.addChatMessageReceiver(chatUser.type, chatUser.userId, messageListener);
        // Only page 1 is ever requested here. setData makes the loaded page the adapter's whole
        // list.
        chatManager.loadHistoryMessage(chatUser.type, chatUser.userId, 1, PAGE_SIZE, new UserChatManager2.HistoryCallback() {
            @Override
            public void onLoaded(int pageIndex, final List<ChatMessage> chatMsgList) {
                // null when the server has no (more) history; what is shown stays.
                if (chatMsgList == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setData(chatMsgList);
                        listView.setSelection(adapter.getCount() - 1);
                    }
                });
            }
        });
        // The conversation is marked read on opening, even before the history arrives.
        chatManager.markRead(chatUser.type, chatUser.userId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chat_send) {
            String text = inputView.getText().toString();
            // Input that is only whitespace is not sent. Text with content is sent untrimmed, as
            // typed.
            if (TextUtils.isEmpty(text.trim())) {
                return;
            }
            ChatTextContent content = new ChatTextContent();
            content.content = text;
            // A null result means the manager did not take the message. The input then keeps its
            // text and no row is added.
            ChatMessage message = chatManager.sendChatMessage(ChatMsgType.TEXT, content, chatUser.userId, sendReceiver);
            if (message != null) {
                inputView.setText(null);
                adapter.addMessage(message);
                listView.setSelection(adapter.getCount() - 1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // chatManager is null when onCreate returned early for a missing chat user.
        if (chatManager != null) {
            chatManager.removeChatMessageReceiver(messageListener);
        }
        super.onDestroy();
    }
}
