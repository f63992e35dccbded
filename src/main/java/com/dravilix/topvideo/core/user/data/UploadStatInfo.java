/*
 * Upload statistics carried as a BaseUploadExtra subtype: timestamps, result, zone, network type
 * and a re-upload marker for one upload.
 */
package com.dravilix.topvideo.core.user.data;

public class UploadStatInfo extends BaseUploadExtra {

    public static final String KEY = "UPLOAD_VIDEO_STAT";

    public long startTime;//开始上传时间戳
    public long resultTime;//结束上传时间戳
    public int result;//上传结果
    public int zone;//上传时所处分区
    public int net; //上传时网络类型
    public int reupload;//是否重新上传过
}
