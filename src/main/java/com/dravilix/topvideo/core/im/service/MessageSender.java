/*
 * Turns IM calls into protobuf requests and sends them over the shared RpcClient, each under a
 * fixed command number. Every send wraps the caller's callback in a SendCallback holding the same
 * command number, the response class and its default instance, so both numbers must be kept equal.
 * ImLoginManager uses the terminate login, login verify and logout methods. sendChatWithListener
 * builds a chat request with a JSON body and reports the server's answer to a ChatStateListener.
 */
package com.dravilix.topvideo.core.im.service;

import android.text.TextUtils;

import com.dravilix.base.utils.Log;
import com.dravilix.base.utils.DisplayUtils;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.probuf.Message.LoginVerifyRequest;
import com.dravilix.probuf.Message.LoginVerifyResponse;
import com.dravilix.probuf.Message.LogoutRequest;
import com.dravilix.probuf.Message.LogoutResponse;
import com.dravilix.probuf.Message.PlatformType;
import com.dravilix.probuf.Message.PushMessageRequest;
import com.dravilix.probuf.Message.PushMessageResponse;
import com.dravilix.probuf.Message.ReportTerminalInfoRequest;
import com.dravilix.probuf.Message.ReportTerminalInfoResponse;
import com.dravilix.probuf.Message.SendChatMessageRequest;
import com.dravilix.probuf.Message.SendChatMessageResponse;
import com.dravilix.probuf.Message.TerminateLoginRequest;
import com.dravilix.probuf.Message.TerminateLoginResponse;
import com.dravilix.rpc.model.RpcControllerState;
import com.dravilix.rpc.api.ResponseCallback;
import com.dravilix.rpc.api.RpcClient;
import com.dravilix.rpc.service.SendCallback;
import com.dravilix.topvideo.core.im.callback.ChatStateListener;
import com.dravilix.topvideo.core.im.callback.ImProtoCallback;
import com.dravilix.topvideo.core.im.parser.ChatStringUtils;
import com.dravilix.topvideo.core.im.protocol.SendChatMessage;

public class MessageSender implements ImProtoCallback {

    private static final String TAG = "MessageSender";

    private RpcClient rpcClient;

    public MessageSender(RpcClient rpcClient) {
        this.rpcClient = rpcClient;
    }

    /**
     * Device-level login: sends uid, Android platform, app and system version, channel, device
     * type and name, and package name, with no user id.
     */
    @Override
    public void terminateLogin(String uid, String appVersion, String sysVerison, String channel, String appName, ResponseCallback<TerminateLoginResponse> callback) {
        TerminateLoginRequest.Builder builder = TerminateLoginRequest.newBuilder();
        builder.setUid(uid);
        builder.setPlatform(PlatformType.PlatformAndroid);
        builder.setAppver(appVersion);
        builder.setSysver(sysVerison);
        builder.setChannle(channel);
        builder.setDtype(DisplayUtils.getDeviceType());
        builder.setDname(DisplayUtils.getDeviceName());
        builder.setAppname(appName);
        SendCallback protoCallback = new SendCallback(11, callback, TerminateLoginResponse.class, TerminateLoginResponse.getDefaultInstance());
        rpcClient.sendMessage(11, builder.build(), protoCallback);
    }

    /**
     * userId is converted with ChatStringUtils.stringToInt; a null passwd becomes an empty string
     * because protobuf builder setters reject null.
     */
    @Override
    public void loginVerify(String uid, String userId, String passwd, ResponseCallback<LoginVerifyResponse> callback) {
        LoginVerifyRequest.Builder builder = LoginVerifyRequest.newBuilder();
        builder.setUid(uid);
        builder.setUserid(ChatStringUtils.stringToInt(userId));
        builder.setPasswd(passwd == null ? "" : passwd);
        SendCallback protoCallback = new SendCallback(13, callback, LoginVerifyResponse.class, LoginVerifyResponse.getDefaultInstance());
        rpcClient.sendMessage(13, builder.build(), protoCallback);
    }

    /**
     * Uses the same userId conversion as loginVerify and sends only uid and user id.
     */
    @Override
    public void logout(String uid, String userId, ResponseCallback<LogoutResponse> callback) {
        LogoutRequest.Builder builder = LogoutRequest.newBuilder();
        builder.setUid(uid);
        builder.setUserid(ChatStringUtils.stringToInt(userId));
        SendCallback protoCallback = new SendCallback(15, callback, LogoutResponse.class, LogoutResponse.getDefaultInstance());
        rpcClient.sendMessage(15, builder.build(), protoCallback);
    }

    /**
     * A null request is ignored and the callback is never called.
     */
    @Override
    public void reportTerminalInfo(ReportTerminalInfoRequest request, ResponseCallback<ReportTerminalInfoResponse> callback) {
        if (request != null) {
            SendCallback protoCallback = new SendCallback(1005, callback, ReportTerminalInfoResponse.class, ReportTerminalInfoResponse.getDefaultInstance());
            rpcClient.sendMessage(1005, request, protoCallback);
        }
    }

    /**
     * Unlike the other senders it has no null check and takes a raw ResponseCallback.
     */
    @Override
    public void pushMessage(PushMessageRequest request, ResponseCallback callback) {
        SendCallback protoCallback = new SendCallback(103, callback, PushMessageResponse.class,
                PushMessageResponse.getDefaultInstance());
        rpcClient.sendMessage(103, request, protoCallback);
    }

    /**
     * A null request is dropped silently, so the callback never hears back.
     */
    @Override
    public void sendChatMessage(SendChatMessageRequest request, ResponseCallback<SendChatMessageResponse> callback) {
        if (request != null) {
            SendCallback sendCallBack = new SendCallback(1003, callback, SendChatMessageResponse.class, SendChatMessageResponse.getDefaultInstance());
            rpcClient.sendMessage(1003, request, sendCallBack);
        }
    }

    /**
     * Does nothing, and never calls listener, when sendChatMessage is null or messageUuid is
     * empty. The chat object is serialized to JSON as the message body and sent to one recipient
     * with resend flag 0.
     */
    @Override
    public void sendChatWithListener(String uid, String userId, String receiveId, String messageUuid, SendChatMessage sendChatMessage,final ChatStateListener listener) {
        if (sendChatMessage != null && !TextUtils.isEmpty(messageUuid)) {
            try {
                SendChatMessageRequest.Userinfo.Builder userInfoBuilder = SendChatMessageRequest.Userinfo.newBuilder();
                userInfoBuilder.setAcceptUserid(ChatStringUtils.stringToInt(receiveId));
                final String messageUUID = messageUuid;
                String requestbody = JacksonUtils.shareJacksonUtils().parseObj2Json(sendChatMessage);
                Log.i(TAG, "sendBody : " + requestbody);
                SendChatMessageRequest.Builder builder = SendChatMessageRequest.newBuilder();
                builder.setUid(uid);
                builder.setUserid(ChatStringUtils.stringToInt(userId));
                builder.setMessage(requestbody);
                builder.setMessageUuid(messageUUID);
                builder.setResendFlag(0);
                builder.addUserList(userInfoBuilder);
                // The reply counts only when it is not failed, has success 1 and echoes the same
                // messageUuid; the listener then gets the server message id and creation time,
                // otherwise the RPC error code and text, and a null listener ignores the reply.
                this.sendChatMessage(builder.build(), new ResponseCallback<SendChatMessageResponse>() {

                    @Override
                    public void deliver(int seq, RpcControllerState error, SendChatMessageResponse responseMessage) {
                        if (listener != null) {
                            if (!error.isFailed() && responseMessage.getSuccess() == 1 && messageUUID.equals(responseMessage.getMessageUuid())) {
                                listener.onStateChanged(responseMessage.getMessageid(), responseMessage.getCreateTime());
                            } else {
                                Log.i(TAG, "sendChatMessage onCallback:" + error.getErrorCode());
                                listener.onError(error.getErrorCode(), error.getErrorText());
                            }
                        }
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
                // Any exception while serializing, building or sending is reported to the listener
                // with code -1.
                if (listener != null) {
                    listener.onError(-1, "Befor send has exception.");
                }
            }
        }
    }
}
