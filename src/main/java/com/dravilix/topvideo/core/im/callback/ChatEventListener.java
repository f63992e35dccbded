package com.dravilix.topvideo.core.im.callback;

/** 捕获会话事件 */
public interface ChatEventListener {

    /** 事件和code捕获 */
    void notifyCode( String code );

    /** 事件、code和详情捕获 */
    void notifyDetail( String code, String detail );
}
