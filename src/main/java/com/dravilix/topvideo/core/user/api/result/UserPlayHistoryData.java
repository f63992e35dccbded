package com.dravilix.topvideo.core.user.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * One play history record on the server.
 */
public class UserPlayHistoryData implements BaseJsonData {
    public String md;
    public String title;
    public String pic;
    public String url;
    public String nick;
    public int duration;
    public int pubtime;
    public int view_time; // 观看时间(秒)
    public int anonymity;
    public int destroy_time;
}
