/*
 * One item of a TopVideoData reply; its public fields use the reply's own key names, so they bind
 * without annotations.
 */
package com.dravilix.topvideo.core.video.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * TopVideoData结果中的item类
 */
public class TopVideoItem implements BaseJsonData {
    public String md;
    /**
     * Starts at -1, so an item whose reply has no download key can be told apart from one that
     * sends 0.
     */
    public int download = -1;
    public int ch;
    public int op;
    public int hid;
    public String url;
    public String title;
    public int duration;
    public String pic;
    public int playtimes;
    public String ly;
    public long posttime;
    public String desc;
    public int tagtype;
    public String tagurl;
    public int zan;
    public int zanbyme;
    public int cq;
    public String fl;
    public String icon;
}
