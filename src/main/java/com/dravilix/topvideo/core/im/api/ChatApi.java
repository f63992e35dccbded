/*
 * Sends the chat module's HTTP POST requests: the recent chat list, message history, history
 * filtered by type, batch user info, and read notices. Each method checks its arguments and builds
 * a Request for a URL from ApiConfig. It tags the request with one of the TYPE_ constants,
 * attaches the caller's listener and a parser, and adds the common URI parameters. It then passes
 * the request, with the param object converted by ApiRequestHelper.toPostData, to the shared
 * HttpConnectManager. The first four responses are decrypted by EncryptJsonParser with
 * CryptConfig.secretKey1002, while the read notice expects a plain BaseResult.
 */
package com.dravilix.topvideo.core.im.api;

import android.content.Context;

import com.dravilix.base.utils.http.HttpConnectManager;
import com.dravilix.base.utils.http.HttpResponseListener;
import com.dravilix.base.utils.http.Request;
import com.dravilix.topvideo.config.ApiConfig;
import com.dravilix.topvideo.config.CryptConfig;
import com.dravilix.topvideo.core.api.ApiRequestHelper;
import com.dravilix.base.utils.json.BaseResult;
import com.dravilix.topvideo.core.api.json.BaseResultParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptJsonParser;
import com.dravilix.topvideo.core.api.json.encrypt.EncryptKeyProvider;
import com.dravilix.topvideo.core.im.api.param.ChatHistoryByTypeParam;
import com.dravilix.topvideo.core.im.api.param.ChatHistoryParam;
import com.dravilix.topvideo.core.im.api.param.ChatListParam;
import com.dravilix.topvideo.core.im.api.param.ChatReadMsgParam;
import com.dravilix.topvideo.core.im.api.param.ChatUserListParam;
import com.dravilix.topvideo.core.im.api.result.ChatHistoryData;
import com.dravilix.topvideo.core.im.api.result.ChatListData;
import com.dravilix.topvideo.core.im.data.ChatUser;

/** 聊天模块的Server接口定义类 */
public class ChatApi {

    public static final String API_NAME = "MessageApi";
    
    /**
     * Request type tags, one per method below, stored on each Request through setRequestType; the
     * five values 1 through 5 are all distinct.
     */
    public static final int TYPE_CHAT_LIST = 1;
    public static final int TYPE_CHAT_HISTORY = 2;
    public static final int TYPE_CHAT_HISTORY_BY_TYPE = 3;
    public static final int TYPE_CHAT_USER_LIST = 4;
    public static final int TYPE_CHAT_READ_MSG = 5;

    /** 获取最近聊天消息列表 */
    public static void requestChatList( Context context, ChatListParam param, HttpResponseListener listener ) {
        // Any null argument drops the call silently: no request is sent and the listener is never
        // called.
        if( context == null || param == null || listener == null ) {
            return;
        }
        final Request request = new Request( ApiConfig.CHAT_LIST_URL );
        request.setRequestType( TYPE_CHAT_LIST );
        request.setOnRequestMoreListener( listener );
        // TargetType.OBJECT makes the parser build one ChatListData object from the decrypted
        // body.
        request.setParser( new EncryptJsonParser<ChatListData>( ChatListData.class, EncryptJsonParser.TargetType.OBJECT, false, 
                new EncryptKeyProvider(CryptConfig.secretKey1002 ) ) );
        // The common URI parameters are attached before doPost so they go out with this request.
        request.setUriParam( ApiRequestHelper.getUriParam( context ) );
        HttpConnectManager.getInstance( context ).doPost( request, ApiRequestHelper.toPostData( param ) );
    }
    
    /** 获取聊天消息记录 */
    public static void requestChatHistory( Context context, ChatHistoryParam param, HttpResponseListener listener ) {
        if( context == null || param == null || listener == null ) {
            return;
        }
        final Request request = new Request( ApiConfig.CHAT_HISTORY_URL );
        request.setRequestType( TYPE_CHAT_HISTORY );
        request.setOnRequestMoreListener( listener );
        // Same decryption and key as the chat list, but the result type is ChatHistoryData.
        request.setParser( new EncryptJsonParser<ChatHistoryData>( ChatHistoryData.class, EncryptJsonParser.TargetType.OBJECT, false,
                new EncryptKeyProvider(CryptConfig.secretKey1002 ) ) );
        request.setUriParam( ApiRequestHelper.getUriParam( context ) );
        HttpConnectManager.getInstance( context ).doPost( request, ApiRequestHelper.toPostData( param ) );
    }
    
    /** 获取聊天消息记录（分类型） */
    public static void requestChatHistoryByType( Context context, ChatHistoryByTypeParam param, HttpResponseListener listener ) {
        if( context == null || param == null || listener == null ) {
            return;
        }
        final Request request = new Request( ApiConfig.CHAT_HISTORY_BY_TYPE_URL );
        request.setRequestType( TYPE_CHAT_HISTORY_BY_TYPE );
        request.setOnRequestMoreListener( listener );
        // Parses into the same ChatHistoryData as requestChatHistory, so only the URL and the
        // request type (3 instead of 2) tell the two history calls apart.
        request.setParser( new EncryptJsonParser<ChatHistoryData>( ChatHistoryData.class, EncryptJsonParser.TargetType.OBJECT, false,
                new EncryptKeyProvider(CryptConfig.secretKey1002 ) ) );
        request.setUriParam( ApiRequestHelper.getUriParam( context ) );
        HttpConnectManager.getInstance( context ).doPost( request, ApiRequestHelper.toPostData( param ) );
    }
    
    /** 根据用户id和类型批量获取用户信息 */
    public static void requestChatUserList( Context context, ChatUserListParam param, HttpResponseListener listener ) {
        if( context == null || param == null || listener == null ) {
            return;
        }
        final Request request = new Request( ApiConfig.CHAT_USER_LIST_URL );
        request.setRequestType( TYPE_CHAT_USER_LIST );
        request.setOnRequestMoreListener( listener );
        // TargetType.LIST makes the parser expect an array of ChatUser entries rather than a
        // single object.
        request.setParser( new EncryptJsonParser<ChatUser>( ChatUser.class, EncryptJsonParser.TargetType.LIST, false,
                new EncryptKeyProvider(CryptConfig.secretKey1002 ) ) );
        request.setUriParam( ApiRequestHelper.getUriParam( context ) );
        HttpConnectManager.getInstance( context ).doPost( request, ApiRequestHelper.toPostData( param ) );
    }
    
    /** 每条消息被用户读取后通知服务器 */
    public static void requestChatReadMsg( Context context, ChatReadMsgParam param, HttpResponseListener listener ) {
        // Unlike the other four methods, a null listener does not stop the call here, so the read
        // notice is still posted with nothing set to handle the reply.
        if( context == null || param == null ) {
            return;
        }
        final Request request = new Request( ApiConfig.CHAT_READ_MSG_URL );
        request.setRequestType( TYPE_CHAT_READ_MSG );
        request.setOnRequestMoreListener( listener );
        // The reply goes through BaseResultParser into a BaseResult, with no EncryptJsonParser
        // layer and no key.
        request.setParser( new BaseResultParser( BaseResult.class ) );
        request.setUriParam( ApiRequestHelper.getUriParam( context ) );
        HttpConnectManager.getInstance( context ).doPost( request, ApiRequestHelper.toPostData( param ) );
    }

}
