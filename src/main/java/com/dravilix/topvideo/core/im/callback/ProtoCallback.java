package com.dravilix.topvideo.core.im.callback;

import com.google.protobuf.Message;
import com.dravilix.rpc.model.RpcControllerState;

/** protobuf接口调用的回调 */
public interface ProtoCallback<T extends Message> {

    /** 接口调用时 */
    void onStart();

    /** 接口回复时
     * @param state 返回状态
     * @param rpcState rpc内部状态
     * @param response 收到的返回信息 */
    void onResponse( int state, RpcControllerState rpcState, T response );

}
