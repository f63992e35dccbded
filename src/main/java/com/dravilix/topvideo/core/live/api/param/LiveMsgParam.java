/*
 * Paging parameters for live messages: stream id, a page size defaulting to 20, and an _id.
 */
package com.dravilix.topvideo.core.live.api.param;

import com.dravilix.topvideo.base.http.entity.BasePostParams2;

public class LiveMsgParam extends BasePostParams2 {
    public String live_id;
    public int pagesize = 20;
    public String _id;
}
