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
     * Releases the parser.
     */
    public void release();
    
    /**
     * Resolves refUrl; the result reaches the listener keyed by md.
     */
    public void parse(String refUrl,String md);

}
