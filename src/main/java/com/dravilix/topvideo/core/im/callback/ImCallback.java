package com.dravilix.topvideo.core.im.callback;

import com.dravilix.topvideo.core.im.data.MessageData;
import com.dravilix.topvideo.core.im.protocol.BaseBody;

import java.util.List;

/** im的操作回调方法 */
public interface ImCallback<T extends BaseBody> {
    
    /** 取得当前操作的名字 */
    String getName();
    
    /** 释放时调用 */
    void onRelease();

    /** 设置收到消息时是否显示通知 */
    void setShowNotification( boolean showNotification );

    /** 批量查询消息后调用
     * @param msgType 消息类型
     * @param messageList 对应消息列表 */
    void onMessagesLoaded( int msgType, List<MessageData<T>> messageList );

    /** 根据类型和内容构造消息体 */
    T buildBody( int tag, String body );
}
