package com.dravilix.download.core.callback;

/**
 * 任务回调接口<p>
 */
public interface CompletionListener {
    
    /**
     * Reports that the task identified by ref finished.
     */
    public void onComplete(String ref, String name, boolean check);

}
