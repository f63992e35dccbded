package com.dravilix.recorder.core.transcode;

/**
 * 功 能：转码信息回调接口
 * 
 */
public interface TranscodeListener {

    /**
     * 转码完毕
     */
    void onComplete();

    /**
     * 转码出错
     *
     * @param error 错误码
     */
    void onError(int error);

    /**
     * 转码进度
     *
     * @param progress 进度
     */
    void onProgress(int progress);
}
