package com.dravilix.topvideo.core.im.callback;

import com.dravilix.topvideo.core.im.data.MessageData;
import com.dravilix.topvideo.core.im.protocol.BaseBody;

import java.util.List;

/** 消息列表回调接口 */
public interface MessageListCallback<T extends BaseBody> {
    /** 会话消息列表
     * @param msgType 消息类型
     * @param messageList 对应消息列表 */
    void onMessageListLoaded( int msgType, List<MessageData<T>> messageList );
}
