package com.dravilix.topvideo.core.update;

/**
 * Receives download and verification progress for showing to the user.
 */
public interface UpdateEventListener
{
    /**
     * Failure codes passed to onDownloadFailed.
     */
    public static final int CODE_DOWNLOAD_FAILED = 1;
    public static final int CODE_VERIFY_FAILED = 2;

    /**
     * 无网络
     */
    public void onNoNetwork();

    /**
     * 下载进度变化
     * @param progress 当前进度
     */
    public void onProgress(int progress);

    /**
     * 下载失败
     * @param failCode 错误码
     * @param url 文件地址
     * @param md5 文件md5
     */
    public void onDownloadFailed(int failCode, String url, String md5);

    /**
     * 等待下载
     */
    public void onWaiting();

    /**
     * 下载成功，开始验证
     */
    public void onVerifying();

    /**
     * 验证成功，文件已就绪
     */
    public void onReady();

    /**
     * 行为结束
     */
    public void onRelease();
}
