/*
 * Lists the user's chat sessions and opens ChatActivity for the one tapped. Sessions are loaded
 * from UserChatManager2 each time the screen resumes. The empty view shows a loading state until
 * the callback delivers a list, which is applied on the UI thread. A tap looks up the stored
 * ChatUser for the session, or builds one from the session's fields, and sends it in the
 * "chat_user" extra.
 */
package com.dravilix.topvideo.ui.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dravilix.base.widget.list.BaseRecyclerViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.activity.BaseToolBarActivity;
import com.dravilix.topvideo.core.im.UserChatManager2;
import com.dravilix.topvideo.core.im.data.ChatSession;
import com.dravilix.topvideo.core.im.data.ChatUser;
import com.dravilix.topvideo.ui.chat.ChatActivity;
import com.dravilix.topvideo.ui.user.adapter.UserChatSessionAdapter;
import com.dravilix.topvideo.ui.user.view.EmptyView;

import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 私信列表：每个聊天对象一个会话，点击进入聊天。
 */
public class UserMsgListActivity extends BaseToolBarActivity {

    EmptyView emptyView;
    RecyclerView mChatSessionView;

    private Unbinder unbinder;
    private UserChatSessionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yf_act_user_msg_list);
        setTitle(R.string.yf_user_message_title);
        unbinder = ButterKnife.bind(this);
        adapter = new UserChatSessionAdapter(this);
        mChatSessionView.setLayoutManager(new LinearLayoutManager(this));
        mChatSessionView.setAdapter(adapter);
        emptyView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<ChatSession>() {
            @Override
            public void onItemClick(View v, ChatSession item, BaseRecyclerViewAdapter.BaseViewHolder holder) {
                openChat(item);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading is shown on every resume, not only the first, because the list is fetched anew
        // each time.
        emptyView.showLoading();
        UserChatManager2.getInstance(this).loadChatSession(new UserChatManager2.SessionCallback() {
            @Override
            public void onLoaded(final List<ChatSession> session) {
                // runOnUiThread moves the adapter and view updates onto the main thread, whichever
                // thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setData(session);
                        // A null or empty list is still handed to the adapter first, and only then
                        // is the empty state shown.
                        if (session == null || session.isEmpty()) {
                            emptyView.showEmpty();
                        }
                    }
                });
            }
        });
    }

    private void openChat(ChatSession session) {
        if (session == null) {
            return;
        }
        // The stored user carries the reply permission; a session without one gets a plain user.
        ChatUser user = UserChatManager2.getInstance(this).getChatUser(session.type, session.userId);
        if (user == null) {
            user = new ChatUser();
            user.type = session.type;
            user.userId = session.userId;
            user.nick = session.nick;
            user.avatar = session.avatar;
        }
        Intent intent = new Intent(this, ChatActivity.class);
        // The stored or newly built user is sent under the "chat_user" key.
        intent.putExtra("chat_user", user);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
