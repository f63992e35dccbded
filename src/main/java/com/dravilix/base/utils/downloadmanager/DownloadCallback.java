package com.dravilix.base.utils.downloadmanager;

/**
 * download task callback interface 接口类,回调
 */
public interface DownloadCallback {

    /**
     * notify the callback
     */
    public void onChanged();

}
