package com.dravilix.base.utils.upload;

/**
 * Every method gets the taskId from UploadInfo. onStart runs on the thread that called start; the
 * other calls come from upload pool threads.
 */
public interface UploadCallback {
    /**
     * 上传开始
     * @param task 请求的信息
     */
    void onStart(String task);

    /**
     * 上传成功
     * @param task 请求的信息
     * @param code 响应码
     * @param msg 响应信息
     */
    void onComplete(String task, int code, String msg);

    /**
     * 上传进度
     * @param curr 已上传大小
     * @param total 总大小
     */
    void onProgress(String task, long curr, long total);

    /**
     * 上传取消
     */
    void onCancel(String task);

    /**
     * 上传失败
     */
    void onFailure(String task, int code, String msg);
}
