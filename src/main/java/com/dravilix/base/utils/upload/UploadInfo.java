/*
 * Fields of one upload task: target URL, source file, allowed network mode, form parameters and
 * headers.
 */
package com.dravilix.base.utils.upload;

import java.util.Map;

public class UploadInfo{
    public String taskId;
    public String uploadUrl; //上传地址
    public String filePath; //上传文件的路径
    public String networkType;
    public long maxFileSize;
    public long startOffset;

    public Map<String, String> formParams;
    public Map<String, String> headers;
}
