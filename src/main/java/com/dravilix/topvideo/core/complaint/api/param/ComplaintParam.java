/*
 * Plain data holder for a complaint request, marked as BaseJsonData, with public fields that
 * callers set directly.
 */
package com.dravilix.topvideo.core.complaint.api.param;

import com.dravilix.base.utils.json.BaseJsonData;

public class ComplaintParam implements BaseJsonData {
    public String md;
    public String cmid;
    public String uid;
    public String user_id;
    public int type;
    public String reason;
    public String content;
}
