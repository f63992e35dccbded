package com.dravilix.topvideo.core.im.callback;

/** 捕获会话事件 */
public interface ChatEventListener {

    /** 设备终端登录成功 */
    void onLoginForTerminate( String uid );

    /** 用户登录验证成功 */
    void onLoginForUser( String uid, String userId );
}
