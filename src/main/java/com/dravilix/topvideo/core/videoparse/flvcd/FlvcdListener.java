package com.dravilix.topvideo.core.videoparse.flvcd;

import com.dravilix.topvideo.core.videoparse.parser.ParseState;

/**
 * Flvcd javascript回调监听
 * @see FlvcdJavaScriptBridge
 */
public interface FlvcdListener {

    /**
     * 获取js版本
     * @param version
     */
    void onJsVersion(String version);

    /**
     * 启动解析
     * @param seq
     * @param type
     */
    void onStartParse(String seq, int type);

    /**
     * 解析结束，成功时state为Success
     * @param state
     * @param data 解析出来的播放数据，失败时为错误标识
     * @param seq sequence id
     */
    void onParseFinished(ParseState state, String data, String seq);

    /**
     * 调用javascript callback接口
     * @param seq sequence id
     * @param script javascript脚本
     */
    void onCallbackScript(String seq, String script);
}
