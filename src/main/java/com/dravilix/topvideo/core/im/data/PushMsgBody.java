/*
 * Holds a pushed message as a protocol body: id, time, sender, friend value, text, title, url and
 * attached video.
 */
package com.dravilix.topvideo.core.im.data;

import com.dravilix.topvideo.core.im.protocol.BaseBody;

public class PushMsgBody extends BaseBody {
    public String id;
    public long time;
    public UserInfo from;
    public int friend;
    public String content;
    public String title;
    public String url;
    public VideoInfo video;

}
