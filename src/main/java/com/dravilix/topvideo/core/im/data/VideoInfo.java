/*
 * JSON data describing a video: picture, title, url, plus md and vd strings.
 */
package com.dravilix.topvideo.core.im.data;

import com.dravilix.base.utils.json.BaseJsonData;

public class VideoInfo implements BaseJsonData {
    public String pic;
    public String title;
    public String url;
    public String md;
    public String vd;
}
