/*
 * Parameters for posting a live chat message: text content, stream id, and the sender's name and
 * photo.
 */
package com.dravilix.topvideo.core.live.api.param;

import com.dravilix.topvideo.base.http.entity.BasePostParams2;

public class LiveSendMsgParam extends BasePostParams2 {
    public String content;
    public String live_id;
    public String user_name;
    public String user_photo;
}
