/*
 * JSON body for both auto-task requests, holding the item count and the device UUID.
 */
package com.dravilix.topvideo.core.video.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * 自动任务请求的参数
 */
public class AutoTaskParam implements BaseJsonData {
    public int cnt; //请求的数量
    public String uid;
}
