/*
 * Holds a page's share settings filled from JSON, plus a visibility flag that starts at the hidden
 * value.
 */
package com.dravilix.topvideo.core.web;

import com.dravilix.base.utils.json.BaseJsonData;

public class WebShareConfig implements BaseJsonData {

    public static final int WEB_SHARE_CLIENT_VISIBILITY_GONE = 0;
    public static final int WEB_SHARE_CLIENT_VISIBILITY_VISIBLE = 1;

    public String title;
    public String imgUrl;
    public String targetUrl;
    public String content;

    public int visibility = WEB_SHARE_CLIENT_VISIBILITY_GONE;

    /**
     * True only when visibility equals 1; 0 or any other number counts as hidden.
     */
    public boolean isVisible() {
        return visibility == WEB_SHARE_CLIENT_VISIBILITY_VISIBLE;
    }
}
