/*
 * One feed source as received from the server and as BurstSourceDao stores it, with one table row
 * per instance holding the same three string fields.
 */
package com.dravilix.topvideo.core.burst.model;

import com.dravilix.base.utils.json.BaseJsonData;

/**
 * A source (tab) of the burst feed. url is the yftv link whose "type", "flid" and "title" query
 * parameters select and name the feed; type "1" needs a login.
 */
public class BurstSourceModel implements BaseJsonData {
    public String type;
    public String flid;
    public String url;

    @Override
    public String toString() {
        return "BurstSourceModel{type='" + type + "', flid='" + flid + "', url='" + url + "'}";
    }
}
