/*
 * Public-field holder for one queued file: the source url, the save path and an opaque caller tag.
 */
package com.dravilix.base.utils.http.download;

/**
 * One file for {@link DownloadTaskManager}: where from, where to, and the caller's own tag.
 */
public class DownloadBean {

    public String downloadUrl;
    public String savePath;
    public Object tag;
}
