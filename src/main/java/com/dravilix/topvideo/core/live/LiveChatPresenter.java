/*
 * Holds the chat room of one live for a screen. loadMessages and sendMessage call LiveApi, move
 * the response to the UI thread and pass the result to every registered listener; a successful
 * send also asks the callback for the chat tab. release sets a flag that every pending response
 * checks first, so responses that arrive later are dropped. Each listener is added only once, and
 * the listeners are always iterated over a copy.
 */
package com.dravilix.topvideo.core.live;

import android.content.Context;
import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.core.live.api.LiveApi;
import com.dravilix.topvideo.core.live.api.param.LiveMsgParam;
import com.dravilix.topvideo.core.live.api.param.LiveSendMsgParam;
import com.dravilix.topvideo.core.live.model.LiveMessage;
import com.dravilix.topvideo.core.live.model.SendResult;
import com.dravilix.topvideo.core.login.LoginManager;
import com.dravilix.topvideo.core.login.model.UserInfo2;
import com.dravilix.topvideo.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Chat room of one live: loads message pages (the newest page, or the page before a message id)
 * and sends messages; every registered listener gets the results.
 */
public class LiveChatPresenter {
    private static final String TAG = "LiveChatPresenter";

    /**
     * Told when the user has sent or replied to a message, so the chat tab can be shown.
     */
    public interface LiveChatCallback {
        void switchToChatTab(boolean sendOrReply);
    }

    private Context context;
    private String liveId;
    private LiveChatCallback callback;
    /**
     * The response loops iterate over a copy of this list, so a listener can unregister itself
     * during a callback without causing a ConcurrentModificationException.
     */
    private final List<LiveMessageListener> listeners = new ArrayList<>();
    /**
     * release sets this flag and nothing resets it, so after release the presenter stays silent,
     * even for loads that are started later.
     */
    private boolean released = false;

    public LiveChatPresenter(Context context, String liveId) {
        this.context = context;
        this.liveId = liveId;
    }

    public void setCallback(LiveChatCallback callback) {
        this.callback = callback;
    }

    public void registerListener(LiveMessageListener listener) {
        // contains uses equals, so registering the same listener twice still notifies it only once
        // per result.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(LiveMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * The first request asks for the newest page (no cursor); later ones for the page before
     * lastMessageId. The page is handed on oldest first.
     */
    public void loadMessages(final boolean firstRequest, String liveId, String lastMessageId) {
        Log.d(TAG, "loadMessages firstRequest: " + firstRequest + " liveId: " + liveId + " lastMessageId: " + lastMessageId);
        LiveMsgParam param = new LiveMsgParam();
        param.live_id = liveId;
        // firstRequest takes priority: when it is true, the cursor is an empty string even if a
        // lastMessageId was passed in.
        param._id = firstRequest ? "" : lastMessageId;
        LiveApi.fetchMessages(context, param, new HttpResponseListener() {
            @Override
            public void onResponse(String url, final int state, final Object result, int type, Request request, Map<String, String> headers) {
                // The HTTP listener may run off the main thread, so the work moves to the UI
                // thread, where the listeners and the released flag are read.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (released) {
                            return;
                        }
                        // Only state 1 counts as success. Any other state, or a result that is not
                        // a List, gives listeners success false and a null list, along with the
                        // same firstRequest flag so they know which load failed.
                        boolean success = state == 1 && result instanceof List;
                        List<LiveMessage> messages = null;
                        if (success) {
                            // The page is copied before sorting, so the response object keeps its
                            // order; the sort relies on LiveMessage being Comparable.
                            messages = new ArrayList<>((List<LiveMessage>) result);
                            Collections.sort(messages);
                        }
                        for (LiveMessageListener l : new ArrayList<>(listeners)) {
                            l.refreshMessage(success, messages, firstRequest);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the text as the logged-in user; once the server has taken it, the message is appended
     * to the room and the chat tab is asked for.
     */
    public void sendMessage(final String liveId, final String content) {
        Log.d(TAG, "sendMessage liveId: " + liveId + " content: " + content);
        final LiveSendMsgParam param = new LiveSendMsgParam();
        param.live_id = liveId;
        param.content = content;
        // With no logged-in user, the name and photo stay unset and the message is still sent.
        UserInfo2 user = LoginManager.getInstance(context).getUserInfo();
        if (user != null) {
            param.user_name = user.getNickName();
            param.user_photo = user.getAvatar();
        }
        LiveApi.sendMessage(context, param, new HttpResponseListener() {
            @Override
            public void onResponse(String url, final int state, final Object result, int type, Request request, Map<String, String> headers) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failures and late responses only log: listeners hear nothing, so the UI
                        // gets no signal that a send failed.
                        if (released || state != 1 || !(result instanceof SendResult)) {
                            Log.d(TAG, "sendMessage failed state: " + state);
                            return;
                        }
                        SendResult sendResult = (SendResult) result;
                        LiveMessage message = new LiveMessage();
                        // Only the id comes from the server. The rest of the message is rebuilt
                        // from the request, so listeners can show it without reloading a page.
                        message.message_id = sendResult.meesage_id;
                        message.user_id = LoginManager.getInstance(context).getUserId();
                        // The server's user_name is used when it is not empty; otherwise the
                        // nickname from the request is used, which is null when no user was logged
                        // in.
                        message.user_name = TextUtils.isEmpty(sendResult.user_name) ? param.user_name : sendResult.user_name;
                        message.user_photo = param.user_photo;
                        message.content = content;
                        // pub_time is in epoch seconds, with the remainder cut off: a clock of
                        // 1234567 ms gives 1234.
                        message.pub_time = System.currentTimeMillis() / 1000;
                        List<LiveMessage> messages = new ArrayList<>();
                        messages.add(message);
                        // The sent message goes to listeners as a one-element list through
                        // receiveMessage, not through refreshMessage.
                        for (LiveMessageListener l : new ArrayList<>(listeners)) {
                            l.receiveMessage(messages);
                        }
                        // The callback is optional and is cleared by release; true reports that
                        // the user sent a message.
                        if (callback != null) {
                            callback.switchToChatTab(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * After this call, pending responses are dropped and the presenter no longer holds any
     * listener or callback.
     */
    public void release() {
        released = true;
        listeners.clear();
        callback = null;
    }
}
