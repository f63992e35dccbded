package com.dravilix.topvideo.core.im.protocol;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * Connection details for the RPC link; toString lists every field for logging.
 */
public class RpcConnectInfo implements BaseJsonData {
    public int userid;
    public String ip;
    public int port;
    public long timestamp;
    public int tempid;

    @Override
    public String toString() {
        return "["
                + "userid=" + userid
                + ", ip=" + ip
                + ", port=" + port
                + ", timestamp=" + timestamp
                + ", tempid=" + tempid
                + ']';
    }
}
