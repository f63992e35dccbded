/*
 * Request parameter holding one public string field, md.
 */
package com.dravilix.topvideo.core.video.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class TopVideoInfoParam implements BaseJsonData {

    /**视频md**/
    public String md;
    
}
