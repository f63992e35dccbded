/*
 * Plain holder of everything FileUploader needs to post one local file to a URL.
 */
package com.dravilix.topvideo.core.web.upload;

import java.util.Map;

/**
 * A file to upload: the address it goes to, the local path and the request headers.
 */
public class FileInfo {
    public String url;
    public String filePath;
    public Map<String, String> headers;
}
