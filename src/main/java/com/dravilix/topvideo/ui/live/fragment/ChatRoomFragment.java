/*
 * Shows the chat of one live stream in a list under a pull-to-refresh layout, fed by a
 * LiveChatPresenter that must be set through setLiveService before the view is created, since
 * initAdapter registers with it at once. Each pull asks the presenter for the page before the
 * adapter's first message id, and refreshMessage prepends what returns. Pushed messages reach
 * receiveMessage and are appended, but only after a first load has answered. A reconnect resets
 * both flags and reloads from an empty cursor. Text from the input panel is sent through the
 * presenter in onActivityResult, and tapping an avatar opens that user's home page.
 */
package com.dravilix.topvideo.ui.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravilix.base.utils.Log;
import com.dravilix.base.widget.list.BaseRecyclerViewAdapter;
import com.dravilix.topvideo.R;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.core.live.LiveChatPresenter;
import com.dravilix.topvideo.core.live.LiveMessageListener;
import com.dravilix.topvideo.core.live.model.LiveMessage;
import com.dravilix.topvideo.core.user.model.UserInfoData;
import com.dravilix.topvideo.ui.live.adapter.LiveMsgAdapter;
import com.dravilix.topvideo.ui.user.activity.UserHomePageActivity;
import com.dravilix.topvideo.ui.widget.refresh.TopvPtrLayout;
import com.dravilix.topvideo.utils.InputPanelUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomFragment extends BaseFragment implements BaseRecyclerViewAdapter.OnItemChildClickListener<LiveMessage>,LiveMessageListener{

    private static final String TAG = "ChatRoomFragment";
    @BindView(R.id.yf_live_msg_empty)
    View mYfEmptyView;
    @BindView(R.id.yf_rv_live_chat)
    RecyclerView mYfRvLiveChat;
    @BindView(R.id.yf_live_ptr_layout)
    TopvPtrLayout mYfLivePtrLayout;
    /**
     * Stays "" when the fragment was built without arguments.
     */
    private String liveId = "";
    /**
     * True until a first-request load succeeds; it is also set back to true on reconnect, so the
     * next load clears the list.
     */
    private boolean firstRequest = true;
    private LiveChatPresenter liveService;
    private LiveMsgAdapter chatAdapter;
    // Pushed messages are ignored until the first history load has returned
    private boolean prepareToReceiveMsg = false;
    private List<LiveMessage> messages;

    /**
     * Stores the id under the key that readLiveIdArgument reads back.
     */
    public static ChatRoomFragment newInstance(String liveId){
        ChatRoomFragment chatRoomFragment = new ChatRoomFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_live_id", liveId);
        chatRoomFragment.setArguments(bundle);
        return chatRoomFragment;
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        readLiveIdArgument();
        View view = inflater.inflate(R.layout.yf_frag_live_chat_room, container, false);
        ButterKnife.bind(this, view);
        // Every pull reads the current first message id as its cursor, so successive pulls page
        // further back through the history.
        mYfLivePtrLayout.setRefreshListener(new TopvPtrLayout.RefreshListener() {
            @Override
            public void onRefresh(PtrFrameLayout frame) {
                liveService.loadMessages(firstRequest, liveId, getLastMessageId());
            }
        });
        initAdapter();
        return view;
    }

    /**
     * Returns the adapter's first message id, the cursor for the next older page, or "" before the
     * adapter exists.
     */
    private String getLastMessageId() {
        return chatAdapter == null?"": chatAdapter.getFirstMessageId();
    }

    public void setLiveService(LiveChatPresenter liveService){
        this.liveService = liveService;
    }

    /**
     * The presenter starts calling back as soon as it is registered, so the adapter and its list
     * are built first.
     */
    private void initAdapter() {
        messages = new ArrayList<>();
        chatAdapter = new LiveMsgAdapter(getContext());
        chatAdapter.setOnItemChildClickListener(this);
        chatAdapter.setData(messages);
        liveService.registerListener(this);
    }

    private void readLiveIdArgument() {
        Bundle argument = getArguments();
        if(argument != null){
            liveId = argument.getString("extra_live_id", "");
        }
    }

    @Override
    public void onViewCreated(android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated()");
        mYfRvLiveChat.setItemAnimator(new DefaultItemAnimator());
        mYfRvLiveChat.setLayoutManager(new LinearLayoutManager(getContext()));
        chatAdapter.setEmptyView(mYfEmptyView);

        mYfRvLiveChat.setAdapter(chatAdapter);
        // Starts a refresh so the first page loads without a pull.
        mYfLivePtrLayout.autoRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG,"onActivityResult()");
        // Only input-panel results with a send action and non-empty text are sent; other results
        // are dropped.
        if(InputPanelUtil.isInputResult(requestCode, resultCode)){
            String content = InputPanelUtil.getInputText(data);
            if(InputPanelUtil.isSendAction(data)) {
                if (liveService != null) {
                    if(!TextUtils.isEmpty(content)) {
                        liveService.sendMessage(liveId, content);
                    }
                }
            }
        }
    }

    @Override
    public void receiveMessage(List<LiveMessage> liveMessages) {
        Log.d(TAG,"receiveMessage()"+liveMessages+"mPrepareToReceiveMsg="+prepareToReceiveMsg);
        // Messages pushed before a first load, or after a reconnect until the reload answers, are
        // dropped rather than mixed with the history.
        if(prepareToReceiveMsg) {
            chatAdapter.appendMessages(liveMessages);
            mYfRvLiveChat.scrollToPosition(chatAdapter.getLastPosition());
        }
    }

    @Override
    public void refreshMessage(boolean success,@Nullable  List<LiveMessage> messages, boolean firstRequest) {
        Log.d(TAG,"refreshMessage()"+messages+" firstRequest="+firstRequest);
        // A failed first load keeps the old list and leaves the field true, so the next pull
        // clears it again.
        if(success && firstRequest){
            chatAdapter.clearMessages();
            this.firstRequest = false;
        }
        // Any answer, even a failed one, opens the gate for pushed messages.
        if(!prepareToReceiveMsg){
            prepareToReceiveMsg = true;
        }

        mYfLivePtrLayout.startRefreshIfIdle();
        chatAdapter.prependMessages(messages);

        // Only the first page jumps to the newest message; older pages keep the user's position.
        if(firstRequest){
            mYfRvLiveChat.scrollToPosition(chatAdapter.getLastPosition());
        }
    }

    /**
     * Clears the list on the reload's success and drops pushes until then, so no message is shown
     * twice or out of order.
     */
    @Override
    public void reConnectSuccess() {
        Log.d(TAG,"reConnectSuccess()");
        firstRequest = true;
        prepareToReceiveMsg = false;
        if(liveService != null){
            liveService.loadMessages(firstRequest,liveId,"");
        }
    }

    /**
     * Only taps on the avatar react.
     */
    @Override
    public void onItemChildClick(View view, LiveMessage liveMessage, BaseRecyclerViewAdapter.BaseViewHolder holder) {
        if(view.getId() == R.id.yf_user_img){
            showUserInfo(liveMessage);
        }
    }

    /**
     * Builds a minimal UserInfoData from the message's user id, name and photo and passes it under
     * "extra_user_info_data".
     */
    private void showUserInfo(LiveMessage item) {
        Log.d(TAG,"showUserInfo()");
        if(item != null){
            UserInfoData userInfo = new UserInfoData();
            userInfo.userId = item.user_id;
            userInfo.nick = item.user_name;
            userInfo.avatar = item.user_photo;
            Intent intent = new Intent(getContext(), UserHomePageActivity.class);
            intent.putExtra("extra_user_info_data",userInfo);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the presenter from calling back into a destroyed view.
        if(liveService != null){
            liveService.unregisterListener(this);
        }
    }


}
