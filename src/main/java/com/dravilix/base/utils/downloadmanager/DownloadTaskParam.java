/*
 * Plain public-field holder for a download's source, target folder and name, file type and retry
 * count.
 */
package com.dravilix.base.utils.downloadmanager;

/**
 * What to download and where to put it.
 */
public class DownloadTaskParam {
    public String uri;
    public String fileName;
    public String saveFolder;
    public int fileType;
    public int retryCount;
}
