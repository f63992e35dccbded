/*
 * Reply parsed by both TopVideoApi task requests: a group, a tm value and the returned items.
 */
package com.dravilix.topvideo.core.video.api.result;

import com.dravilix.base.utils.json.BaseJsonData;

import java.util.List;

/**
 * TopVideoApi返回的结果类
 */
public class TopVideoData implements BaseJsonData {
    public int group;
    public long tm;
    public List<TopVideoItem> list;
}
