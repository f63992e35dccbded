package com.dravilix.topvideo.core.web;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * Holds the title, image, target link and text of a page share filled from JSON.
 */
public class WebShareContent implements BaseJsonData {
    public String title;
    public String imgUrl;
    public String targetUrl;
    public String content;
}
