/*
 * Plain public fields as parsed: create_time is an int while destroy_time is a long, and anonymity
 * and subject_class are int codes whose values this class does not define.
 */
package com.dravilix.topvideo.core.burst.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * A topic as the server sends it; times are in seconds.
 */
public class BurstTopicItem implements BaseJsonData {
    public int id;
    public String title;
    public String content;
    public String img;
    public String avatar;
    public int anonymity;
    public int create_time;
    public long destroy_time;
    public int member;
    public int reply_count;
    public int video_count;
    public String share_url;
    public int subject_class;
    public String act_url;
}
