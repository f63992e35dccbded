/*
 * Holds one parse outcome for video caching: request headers, a video format and a URL. toString
 * renders the header map as JSON through the shared Jackson helper and the other fields as plain
 * text.
 */
package com.dravilix.topvideo.core.videocache.parse;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.base.utils.json.JacksonUtils;
import com.dravilix.topvideo.core.videoparse.video.VideoFormat;

import java.util.Map;

public class ParseResult implements BaseJsonData{
    public Map<String,String> header;
    public VideoFormat videoFormat;
    public String url;

    @Override
    public String toString() {
        return "header : "+ JacksonUtils.shareJacksonUtils().parseObj2Json(header)+
                " videoFormat : "+videoFormat+
                " url : "+url;
    }
}
