/*
 * JSON result of a picture upload handed back to the page: a success flag, a reason and a data
 * string.
 */
package com.dravilix.topvideo.core.web.model;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * The result of a picture upload handed back to the web page.
 */
public class ImgUploadResult implements BaseJsonData {
    public boolean ok;
    public String reason;
    public String data;
}
