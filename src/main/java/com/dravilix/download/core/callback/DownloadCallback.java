package com.dravilix.download.core.callback;

/**
 * 任务回调接口<p>
 */
public interface DownloadCallback {
    
    /**
     * 设置完成监听器
     */
    public void setListener(CompletionListener listener);
    
    /**
     * Signals that the callback is ready to use.
     */
    public void onReady();
    
    /**
     * 合并完成
     */
    public void onMergeComplete(String ref,String local);

}
