package com.dravilix.topvideo.core.im.callback;

import com.dravilix.probuf.Message;
import com.dravilix.rpc.api.ResponseCallback;
import com.dravilix.topvideo.core.im.protocol.SendChatMessage;

/** im协议api */
public interface ImProtoCallback {

    /** 登录校验
     * @param uid 登录的uid
     * @param accessToken 登录的token
     * @param callback 回调 */
    void loginVerify( String uid, String accessToken, String sdkInfo, ResponseCallback<Message.LoginVerifyResponse> callback );

    /** 发送消息 */
    void sendChatMessage( Message.SendChatMessageRequest request, ResponseCallback<Message.SendChatMessageResponse> callback );

    /** 登出 */
    void logout( String uid, String accessToken, ResponseCallback<Message.LogoutResponse> callback );

    /** 上报终端信息 */
    void reportTerminalInfo( Message.ReportTerminalInfoRequest request, ResponseCallback<Message.ReportTerminalInfoResponse> callback );

    /** 发送聊天消息并回调发送状态 */
    void sendChatWithListener( String uid, String accessToken, String messageId, String toUserId, SendChatMessage body, ChatStateListener listener );

    /** 推送消息 */
    void pushMessage( Message.PushMessageRequest request, ResponseCallback callback );

    /** 设备终止登录 */
    void terminateLogin( String uid, String accessToken, String deviceType, String errorCode, String errorMsg, ResponseCallback<Message.TerminateLoginResponse> callback );
}
