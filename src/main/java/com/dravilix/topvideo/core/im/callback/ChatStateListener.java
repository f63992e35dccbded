package com.dravilix.topvideo.core.im.callback;

/** 和session交互的回调 */
public interface ChatStateListener {

    /** 状态变化 */
    void onStateChanged( String state, long requestCode );

    /** 错误码和错误信息 */
    void onError( int errorCode, String errorMsg );

}
