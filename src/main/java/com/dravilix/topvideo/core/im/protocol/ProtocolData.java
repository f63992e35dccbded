package com.dravilix.topvideo.core.im.protocol;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * Header fields for a protocol message; createTime is an int.
 */
public class ProtocolData implements BaseJsonData {
    public int createTime;
    public String messageid;
    public String sendUserId;
}
