package com.dravilix.topvideo.core.user.data;

/**
 * The server's answer to one uploaded file, kept per upload task.
 */
public class UploadResultItem {

    public String taskId;
    public String uploadResult;
    public String userId;
    public String videoId;
}
