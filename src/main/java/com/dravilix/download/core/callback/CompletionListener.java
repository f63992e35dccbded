package com.dravilix.download.core.callback;

/**
 * 任务回调接口<p>
 */
public interface CompletionListener {
    
    /**
     * Reports the parse result for the task identified by md.
     */
    public void onComplete(String md, String playUrl, boolean success);

}
