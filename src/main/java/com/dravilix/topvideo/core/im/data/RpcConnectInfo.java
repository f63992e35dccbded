/*
 * JSON data for a connection: timestamp, user id, IP address, port and tempid.
 */
package com.dravilix.topvideo.core.im.data;

import com.dravilix.base.utils.json.BaseJsonData;

public class RpcConnectInfo implements BaseJsonData {
    public long timestamp;
    public int userid;
    public String ip;
    public int tempid;
    public int port;
}
