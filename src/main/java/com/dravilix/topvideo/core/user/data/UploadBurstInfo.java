package com.dravilix.topvideo.core.user.data;

import com.dravilix.topvideo.core.user.storage.UploadBean;

import java.util.HashMap;

/**
 * A row of the older upload table: the upload bean plus the class and parameters of what runs
 * after the upload finished.
 */
public class UploadBurstInfo extends UploadBean {

    public String uploadedExcuteClass;// 上传完成后执行的类
    public HashMap<String, String> excuteParams;// 其执行参数
}
